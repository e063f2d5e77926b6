/*
 * Maps one row of the ExhibitorsSpeakers join table, pairing an exhibitor with a speaker by their
 * _id values and storing a sequence number in order_column. Both sides are set only from ids. Each
 * setter builds a fresh placeholder model that carries nothing but the id, which is all ORMLite
 * writes to the foreign column.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;

@DatabaseTable(tableName = ExhibitorsSpeakers.TABLE_NAME)
public class ExhibitorsSpeakers extends ManyToManyRelation {

    public static final String TABLE_NAME = "ExhibitorsSpeakers";

    public static final String EXHIBITOR_COLUMN = "exhibitor";

    public static final String SPEAKER_COLUMN = "speaker";

    public static final String ORDER_COLUMN = "order_column";

    @DatabaseField(columnName = EXHIBITOR_COLUMN, foreign = true, foreignColumnName = "_id")
    private ExhibitorModel exhibitor;

    @DatabaseField(columnName = SPEAKER_COLUMN, foreign = true, foreignColumnName = "_id")
    private SpeakerModel speaker;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int sequenceNumber;

    public ExhibitorModel getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(int id) {
        // Always a new object, so references returned earlier by getExhibitor are left untouched.
        exhibitor = new ExhibitorModel();
        exhibitor.setId(id);
    }

    public SpeakerModel getSpeaker() {
        return speaker;
    }

    public void setSpeaker(int id) {
        speaker = new SpeakerModel();
        speaker.setId(id);
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

}
