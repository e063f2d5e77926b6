/*
 * Maps a join row linking a program to an exhibitor in ProgramsExhibitors, with an int sequence
 * number stored in order_column. Both links are ORMLite foreign fields on _id; the setters take
 * bare ids and build new placeholder models, so saving writes only the ids and reading back gives
 * objects carrying just the id.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;

@DatabaseTable(tableName =  ProgramsExhibitors.TABLE_NAME)
public class ProgramsExhibitors extends ManyToManyRelation
{
    public static final String TABLE_NAME = "ProgramsExhibitors";
    public static final String PROGRAM_COLUMN = "program";
    public static final String EXHIBITOR_COLUMN = "exhibitor";
    public static final String ORDER_COLUMN = "order_column";

    @DatabaseField(columnName = PROGRAM_COLUMN, foreign = true, foreignColumnName = "_id")
    private ProgramModel program;

    @DatabaseField(columnName = EXHIBITOR_COLUMN, foreign = true, foreignColumnName = "_id")
    private ExhibitorModel exhibitor;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int sequenceNumber;

    public ProgramModel getProgram()
    {
        return program;
    }

    /**
     * A fresh ProgramModel replaces any earlier one on each call; previously returned instances
     * keep their old id.
     */
    public void setProgram(int programId)
    {
        this.program = new ProgramModel();
        this.program.setId(programId);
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
