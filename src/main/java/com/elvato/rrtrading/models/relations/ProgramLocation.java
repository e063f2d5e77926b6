/*
 * Maps a join row linking a program to a location in the ProgramLocations table, without an
 * ordering column. Each side offers an object setter and an int setter; the int form fills or
 * creates an id-only model, and ORMLite writes just the _id of whichever object is held.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.LocationModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;

@DatabaseTable(tableName = ProgramLocation.TABLE_NAME)
public class ProgramLocation extends ManyToManyRelation
{
    public static final String TABLE_NAME = "ProgramLocations";
    public static final String LOCATION_COLUMN = "location";
    public static final String PROGRAM_COLUMN = "program";

    @DatabaseField(columnName = PROGRAM_COLUMN, foreign = true, foreignColumnName = "_id")
    private ProgramModel program;

    @DatabaseField(columnName = LOCATION_COLUMN, foreign = true, foreignColumnName = "_id")
    private LocationModel location;

    public ProgramModel getProgram()
    {
        return program;
    }

    public void setProgram(ProgramModel program)
    {
        this.program = program;
    }

    public LocationModel getLocation()
    {
        return location;
    }

    public void setLocation(LocationModel location)
    {
        this.location = location;
    }

    /**
     * If a ProgramModel is already set, its id is overwritten in place, so an object handed in
     * through setProgram(ProgramModel) is altered for all code holding it.
     */
    public void setProgram(int programId)
    {
        if (program == null)
        {
            program = new ProgramModel();
        }
        program.setId(programId);
    }

    public void setLocation(int locationId)
    {
        if (location == null)
        {
            location = new LocationModel();
        }
        location.setId(locationId);
    }
}
