/*
 * Maps a join row linking a program to a TouristInfoModel in ProgramsTourists, ordered by an int
 * sequence number. Both links are ORMLite foreign fields on _id, so only the two ids are written,
 * and each setter builds a new model holding just the given id.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.TouristInfoModel;

@DatabaseTable(tableName = ProgramsTourists.TABLE_NAME)
public class ProgramsTourists extends ManyToManyRelation
{
    public static final String TABLE_NAME = "ProgramsTourists";
    public static final String PROGRAM_COLUMN = "program";
    public static final String TOURIST_COLUMN = "tourist";
    public static final String ORDER_COLUMN = "order_column";

    @DatabaseField(columnName = PROGRAM_COLUMN, foreign = true, foreignColumnName = "_id")
    private ProgramModel program;

    @DatabaseField(columnName = TOURIST_COLUMN, foreign = true, foreignColumnName = "_id")
    private TouristInfoModel tourist;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int sequenceNumber;

    public ProgramModel getProgram()
    {
        return program;
    }

    public void setProgram(int programId)
    {
        this.program = new ProgramModel();
        this.program.setId(programId);
    }

    public TouristInfoModel getTourist()
    {
        return tourist;
    }

    /**
     * This is the setter for the tourist side: it replaces the tourist field with a new
     * TouristInfoModel carrying touristId, which getTourist then returns.
     */
    public void setPerson(int touristId)
    {
        this.tourist = new TouristInfoModel();
        this.tourist.setId(touristId);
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
