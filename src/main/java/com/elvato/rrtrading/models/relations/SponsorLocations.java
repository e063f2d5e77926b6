/*
 * Maps a join row linking a sponsor to a location in SponsorLocations, with no ordering column.
 * Each side has an object setter and an int setter; ORMLite stores only the _id of the held
 * object, and reading a row back gives id-only models unless they are refreshed.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.LocationModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;

@DatabaseTable(tableName = SponsorLocations.TABLE_NAME)
public class SponsorLocations extends ManyToManyRelation
{
    public static final String TABLE_NAME = "SponsorLocations";
    public static final String SPONSOR_COLUMN = "sponsor";
    public static final String LOCATION_COLUMN = "location";

    @DatabaseField(columnName = SPONSOR_COLUMN, foreign = true, foreignColumnName = "_id")
    private SponsorModel sponsor;

    @DatabaseField(columnName = LOCATION_COLUMN, foreign = true, foreignColumnName = "_id")
    private LocationModel location;

    public SponsorModel getSponsor()
    {
        return sponsor;
    }

    public void setSponsor(SponsorModel sponsor)
    {
        this.sponsor = sponsor;
    }

    public LocationModel getLocation()
    {
        return location;
    }

    public void setLocation(LocationModel location)
    {
        this.location = location;
    }

    public void setLocation(int locationId)
    {
        if (location == null)
        {
            location = new LocationModel();
        }
        location.setId(locationId);
    }

    /**
     * An existing SponsorModel is reused and its id overwritten, so an instance given earlier to
     * setSponsor(SponsorModel) changes for every holder; only a null field gets a new object.
     */
    public void setSponsor(int sponsorId)
    {
        if (sponsor == null)
        {
            sponsor = new SponsorModel();
        }
        sponsor.setId(sponsorId);
    }
}
