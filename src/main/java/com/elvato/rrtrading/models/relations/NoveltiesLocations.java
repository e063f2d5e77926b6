/*
 * Maps a join row linking a novelty to a location in NoveltiesLocations, with no ordering column.
 * Each link can be set from a full model or from a bare id; both paths fill the same foreign
 * field, of which ORMLite writes only the _id.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.LocationModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;

@DatabaseTable(tableName = NoveltiesLocations.TABLE_NAME)
public class NoveltiesLocations extends ManyToManyRelation
{
    public static final String TABLE_NAME = "NoveltiesLocations";
    public static final String NOVELTY_COLUMN = "novelty";
    public static final String LOCATION_COLUMN = "location";

    @DatabaseField(columnName = NOVELTY_COLUMN, foreign = true, foreignColumnName = "_id")
    private NoveltiesModel novelty;
    @DatabaseField(columnName = LOCATION_COLUMN, foreign = true, foreignColumnName = "_id")
    private LocationModel location;

    public NoveltiesModel getNovelty()
    {
        return novelty;
    }

    public void setNovelty(NoveltiesModel novelty)
    {
        this.novelty = novelty;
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
     * Unlike the object setter, this keeps any existing LocationModel and overwrites its id, so an
     * instance passed earlier to setLocation(LocationModel) is changed for every holder of it.
     */
    public void setLocation(int locationId)
    {
        if (location == null)
        {
            location = new LocationModel();
        }
        location.setId(locationId);
    }

    /**
     * Same reuse rule as setLocation(int): an already assigned NoveltiesModel has its id changed
     * in place.
     */
    public void setNovelty(int noveltyId)
    {
        if (novelty == null)
        {
            novelty = new NoveltiesModel();
        }
        novelty.setId(noveltyId);
    }
}
