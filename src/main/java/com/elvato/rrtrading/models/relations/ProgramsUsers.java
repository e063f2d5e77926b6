/*
 * Maps a join row linking a program to an MMUserModel in the ProgramUsers table, with an int
 * sequence number in order_column. Both links are ORMLite foreign fields on _id; the id setters
 * create new placeholder models, so saving writes just the ids and a loaded row holds id-only
 * objects until refreshed.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;

@DatabaseTable(tableName = ProgramsUsers.TABLE_NAME)
public class ProgramsUsers extends ManyToManyRelation
{
    public static final String TABLE_NAME = "ProgramUsers";
    public static final String PROGRAM_COLUMN = "program";
    public static final String USER_COLUMN = "user";
    public static final String ORDER_COLUMN = "order_column";

    @DatabaseField(columnName = PROGRAM_COLUMN, foreign = true, foreignColumnName = "_id")
    private ProgramModel program;

    @DatabaseField(columnName = USER_COLUMN, foreign = true, foreignColumnName = "_id")
    private MMUserModel user;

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

    public MMUserModel getUser()
    {
        return user;
    }

    /**
     * Each call swaps in a new MMUserModel; getUser returns null until this has been called or a
     * row is loaded.
     */
    public void setUser(int userId)
    {
        this.user = new MMUserModel();
        this.user.setId(userId);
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
