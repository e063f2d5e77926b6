package com.elvato.rrtrading.models.mainmodels;

import android.graphics.PointF;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * The outline of a location on a floor map, as read from the floor's map XML.
 */
@DatabaseTable(tableName = LocationMapShape.TABLE_NAME)
public class LocationMapShape extends ManyToManyRelation {

    public static final String TABLE_NAME = "LocationMapShapes";
    /**
     * Plain Floors id; the shapes of a floor are looked up and deleted by it.
     */
    public static final String FLOOR_COLUMN = "floor";
    public static final String LOCATION_ID_COLUMN = "locationId";
    /**
     * Shape kind as the map names it: 5, 10 or 20.
     */
    public static final String TYPE_COLUMN = "type";
    public static final String COORDINATES_COLUMN = "coordinates";

    @DatabaseField(columnName = FLOOR_COLUMN)
    private int floor;

    @DatabaseField(columnName = LOCATION_ID_COLUMN)
    private int locationId;

    @DatabaseField(columnName = TYPE_COLUMN)
    private int type;

    /**
     * The map's coordinate list as text: numbers separated by commas or white space, taken in
     * pairs as x and y, for example "10,20 30,20 30,40".
     */
    @DatabaseField(columnName = COORDINATES_COLUMN)
    private String coordinates;

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Reads the coordinate text into points, a new list of new points on every call (callers
     * scale them in place). "10,20 30,40" gives (10, 20) and (30, 40). A trailing odd number is
     * ignored; null or empty text gives an empty list.
     */
    public List<PointF> getParsedCoordinates() {
        List<PointF> points = new ArrayList<PointF>();
        if (coordinates == null) {
            return points;
        }
        String trimmed = coordinates.trim();
        if (trimmed.isEmpty()) {
            return points;
        }
        String[] values = trimmed.split("[,;\\s]+");
        for (int i = 0; i + 1 < values.length; i += 2) {
            points.add(new PointF(Float.parseFloat(values[i]), Float.parseFloat(values[i + 1])));
        }
        return points;
    }
}
