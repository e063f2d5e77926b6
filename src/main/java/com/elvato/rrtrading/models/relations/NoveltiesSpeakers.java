/*
 * Maps a join row linking a novelty to a speaker in NoveltiesSpeakers, ordered by an int sequence
 * number. The two foreign fields point at the _id column of their tables; ORMLite stores only
 * those ids, and the int setters build fresh models carrying nothing but the id.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;

@DatabaseTable(tableName = NoveltiesSpeakers.TABLE_NAME)
public class NoveltiesSpeakers extends ManyToManyRelation
{
    public static final String TABLE_NAME = "NoveltiesSpeakers";
    public static final String NOVELTY_COLUMN = "novelty";
    public static final String SPEAKER_COLUMN = "speaker";
    public static final String ORDER_COLUMN = "order_column";

    @DatabaseField(columnName = NOVELTY_COLUMN, foreign = true, foreignColumnName = "_id")
    private NoveltiesModel novelty;

    /**
     * A speaker loaded with this row is an id-only object until the caller refreshes it.
     */
    @DatabaseField(columnName = SPEAKER_COLUMN, foreign = true, foreignColumnName = "_id")
    private SpeakerModel speaker;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int sequenceNumber;

    public NoveltiesModel getNovelty()
    {
        return novelty;
    }

    public void setNovelty(int noveltyId)
    {
        this.novelty = new NoveltiesModel();
        this.novelty.setId(noveltyId);
    }

    public SpeakerModel getSpeaker()
    {
        return speaker;
    }

    /**
     * getSpeaker returns null until this is called or a row is loaded, since nothing else
     * initialises the field.
     */
    public void setSpeaker(int speakerId)
    {
        this.speaker = new SpeakerModel();
        this.speaker.setId(speakerId);
    }

    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }
}
