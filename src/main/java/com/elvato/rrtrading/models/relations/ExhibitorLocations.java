/*
 * Maps one row of the ExhibitorLocations join table, pairing an exhibitor with a location through
 * two foreign columns that hold their _id values. Each side can be set either from a loaded model
 * or from a bare id. The id setters attach a placeholder object that carries nothing but that id.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.LocationModel;

@DatabaseTable(tableName = ExhibitorLocations.TABLE_NAME)
public class ExhibitorLocations extends ManyToManyRelation {

    public static final String TABLE_NAME = "ExhibitorLocations";

    public static final String EXHIBITOR_COLUMN = "exhibitor";

    public static final String LOCATION_COLUMN = "location";

    /**
     * Named company in code but mapped to the exhibitor column.
     */
    @DatabaseField(columnName = EXHIBITOR_COLUMN, foreign = true, foreignColumnName = "_id")
    private ExhibitorModel company;

    @DatabaseField(columnName = LOCATION_COLUMN, foreign = true, foreignColumnName = "_id")
    private LocationModel location;

    public ExhibitorModel getCompany() {
        return company;
    }

    public void setCompany(ExhibitorModel company) {
        this.company = company;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public void setLocation(int id) {
        // Reuses an attached object and overwrites its id, so a LocationModel shared with other
        // holders would change for all of them.
        if (location == null) {
            location = new LocationModel();
        }
        location.setId(id);
    }

    public void setCompany(int id) {
        if (company == null) {
            company = new ExhibitorModel();
        }
        company.setId(id);
    }
}
