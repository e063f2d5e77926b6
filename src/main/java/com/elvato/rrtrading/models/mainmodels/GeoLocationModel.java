/*
 * Holds one geofence row for ORMLite; the class declares only setters, so its values are read back
 * through queries on the column names below.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

/**
 * A circle on the map (center and radius in meters) that triggers the beacon action actionId when
 * the device enters it.
 */
@DatabaseTable(tableName = GeoLocationModel.TABLE_NAME)
public class GeoLocationModel extends BaseDBModel {

    public static final String TABLE_NAME = "GeoLocations";
    public static final String LATITUDE_COLUMN = "latitude";
    public static final String LONGITUDE_COLUMN = "longitude";
    public static final String RADIUS_COLUMN = "radius";
    /**
     * Joined to BeaconActions._id.
     */
    public static final String ACTION_ID_COLUMN = "actionId";

    /**
     * A float keeps about seven significant digits, so a stored coordinate such as 52.370216 can
     * come back a few millionths of a degree off.
     */
    @DatabaseField(columnName = LATITUDE_COLUMN)
    private float latitude;

    @DatabaseField(columnName = LONGITUDE_COLUMN)
    private float longitude;

    /**
     * Whole meters only; a fractional radius would have to be rounded before setRadius.
     */
    @DatabaseField(columnName = RADIUS_COLUMN)
    private int radius;

    /**
     * A plain int, not an ORMLite foreign field, so loading a row does not load its action.
     */
    @DatabaseField(columnName = ACTION_ID_COLUMN)
    private int actionId;

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }
}
