/*
 * Maps a join row linking a novelty to an exhibitor in NoveltiesExhibitors, with an ordering
 * number. Both links are ORMLite foreign fields, so only the referenced object's _id is written,
 * and the setters take a bare id and build a placeholder model holding just that id.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;

@DatabaseTable(tableName = NoveltiesExhibitors.TABLE_NAME)
public class NoveltiesExhibitors extends ManyToManyRelation
{
    public static final String TABLE_NAME = "NoveltiesExhibitors";
    public static final String NOVELTY_COLUMN = "novelty";
    public static final String EXHIBITOR_COLUMN = "exhibitor";
    public static final String ORDER_COLUMN = "order_column";

    /**
     * Without foreignAutoRefresh, a novelty read back from the database carries only its id until
     * the caller refreshes it.
     */
    @DatabaseField(columnName = NOVELTY_COLUMN, foreign = true, foreignColumnName = "_id")
    private NoveltiesModel novelty;

    @DatabaseField(columnName = EXHIBITOR_COLUMN, foreign = true, foreignColumnName = "_id")
    private ExhibitorModel exhibitor;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int sequenceNumber;

    public NoveltiesModel getNovelty()
    {
        return novelty;
    }

    /**
     * Each call replaces the novelty with a fresh object, so an instance returned earlier by
     * getNovelty keeps its old id.
     */
    public void setNovelty(int noveltyId)
    {
        this.novelty = new NoveltiesModel();
        this.novelty.setId(noveltyId);
    }

    public ExhibitorModel getExhibitor()
    {
        return exhibitor;
    }

    public void setExhibitor(int exhibitorId)
    {
        this.exhibitor = new ExhibitorModel();
        this.exhibitor.setId(exhibitorId);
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
