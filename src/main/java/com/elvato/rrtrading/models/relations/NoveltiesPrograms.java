/*
 * Maps a join row linking a novelty to a program, stored in the table NoveltiesProgram, with an
 * int sequence number for ordering. Both links are ORMLite foreign fields on the _id column, so
 * saving writes just the two ids, and the setters take ids and create id-only placeholder models.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;

@DatabaseTable(tableName = NoveltiesPrograms.TABLE_NAME)
public class NoveltiesPrograms extends ManyToManyRelation
{
    public static final String TABLE_NAME = "NoveltiesProgram";
    public static final String NOVELTY_COLUMN = "novelty";
    public static final String PROGRAM_COLUMN = "program";
    public static final String ORDER_COLUMN = "order_column";

    @DatabaseField(columnName = NOVELTY_COLUMN, foreign = true, foreignColumnName = "_id")
    private NoveltiesModel novelty;

    @DatabaseField(columnName = PROGRAM_COLUMN, foreign = true, foreignColumnName = "_id")
    private ProgramModel program;

    /**
     * The field is named sequenceNumber but the column is order_column, so ordered queries must
     * name ORDER_COLUMN.
     */
    @DatabaseField(columnName = ORDER_COLUMN)
    private int sequenceNumber;

    public NoveltiesModel getNovelty()
    {
        return novelty;
    }

    /**
     * A new NoveltiesModel is created on each call rather than reused.
     */
    public void setNovelty(int noveltyId)
    {
        this.novelty = new NoveltiesModel();
        this.novelty.setId(noveltyId);
    }

    public ProgramModel getProgram()
    {
        return program;
    }

    public void setProgram(int programId)
    {
        this.program = new ProgramModel();
        this.program.setId(programId);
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
