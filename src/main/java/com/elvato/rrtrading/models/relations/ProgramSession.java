/*
 * Maps a row of ProgramSession linking two ProgramModel records, one in the program column and one
 * in the session column, both foreign keys on _id. The setters take ids and create fresh id-only
 * ProgramModel instances, so ORMLite writes the two ids and a row read back holds unrefreshed
 * models.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;

@DatabaseTable(tableName = ProgramSession.TABLE_NAME)
public class ProgramSession extends ManyToManyRelation
{
    public static final String TABLE_NAME = "ProgramSession";
    public static final String PROGRAM_COLUMN = "program";
    public static final String SESSION_COLUMN = "session";

    @DatabaseField(columnName = PROGRAM_COLUMN, foreign = true, foreignColumnName = "_id")
    private ProgramModel program;

    /**
     * Both fields share the type ProgramModel, so only the column name tells the two ends apart in
     * queries.
     */
    @DatabaseField(columnName = SESSION_COLUMN, foreign = true, foreignColumnName = "_id")
    private ProgramModel session;

    public ProgramModel getProgram()
    {
        return program;
    }

    public void setProgram(int programId)
    {
        this.program = new ProgramModel();
        this.program.setId(programId);
    }

    public ProgramModel getSession()
    {
        return session;
    }

    public void setSession(int sessionId)
    {
        this.session = new ProgramModel();
        this.session.setId(sessionId);
    }
}
