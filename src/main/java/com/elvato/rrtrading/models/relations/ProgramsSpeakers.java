/*
 * Maps a join row linking a program to a SpeakerModel in the ProgramSpeakers table, with an int
 * sequence number. Both links are ORMLite foreign fields on _id, set from bare ids through setters
 * that create fresh id-only models.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;

@DatabaseTable(tableName = ProgramsSpeakers.TABLE_NAME)
public class ProgramsSpeakers extends ManyToManyRelation
{
    public static final String TABLE_NAME = "ProgramSpeakers";
    public static final String PROGRAM_COLUMN = "program";
    /**
     * The speaker side is stored in the column sponsor while its field and accessors are named
     * person, so queries must use SPONSOR_COLUMN to filter by it.
     */
    public static final String SPONSOR_COLUMN = "sponsor";
    public static final String ORDER_COLUMN = "order_column";

    @DatabaseField(columnName = PROGRAM_COLUMN, foreign = true, foreignColumnName = "_id")
    private ProgramModel program;

    @DatabaseField(columnName = SPONSOR_COLUMN, foreign = true, foreignColumnName = "_id")
    private SpeakerModel person;

    /**
     * Stored under order_column, so sort by ORDER_COLUMN rather than the field name.
     */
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

    public SpeakerModel getPerson()
    {
        return person;
    }

    public void setPerson(int personId)
    {
        this.person = new SpeakerModel();
        this.person.setId(personId);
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
