/*
 * Holds one row of the Buildings table: display order, title, coordinates, brief and full
 * descriptions, a map URL, and an indoor building id with its map link. Each accessor passes its
 * value straight through without conversion or checks. The public constants name the columns, and
 * several differ from the Java field names, so queries must use the constants rather than the
 * field names.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

@DatabaseTable(tableName = BuildingModel.TABLE_NAME)
public class BuildingModel extends BaseDBModel {

    public static final String TABLE_NAME = "Buildings";

    public static final String TITLE_COLUMN = "title";

    public static final String LATITUDE_COLUMN = "latitude";

    public static final String LONGITUDE_COLUMN = "longitude";

    public static final String BRIEF_DESCRIPTION_COLUMN = "briefDescription";

    public static final String FULL_DESCRIPTION_COLUMN = "fullDescription";

    public static final String MAP_URL_COLUMN = "mapUrl";

    public static final String INDOORS_BUILDING_ID_COLUMN = "indoors_building_id";

    public static final String INDOORS_BUILDING_MAP_COLUMN = "indoors_building_map";

    /**
     * The column is named order_column rather than order. Queries that sort by this field must use
     * this constant.
     */
    public static final String ORDER_COLUMN = "order_column";

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    /**
     * Latitude and longitude are stored and returned as long. The setters and getters do no
     * rounding or scaling.
     */
    @DatabaseField(columnName = LATITUDE_COLUMN)
    private long latitude;

    @DatabaseField(columnName = LONGITUDE_COLUMN)
    private long longitude;

    /**
     * briefInfo and fullInfo are stored in the columns briefDescription and fullDescription.
     */
    @DatabaseField(columnName = BRIEF_DESCRIPTION_COLUMN)
    private String briefInfo;

    @DatabaseField(columnName = FULL_DESCRIPTION_COLUMN)
    private String fullInfo;

    @DatabaseField(columnName = MAP_URL_COLUMN)
    private String mapUrl;

    /**
     * An int column, so a building that was never assigned an indoor id reads back as 0.
     */
    @DatabaseField(columnName = INDOORS_BUILDING_ID_COLUMN)
    private int indoorsBuildingId;

    /**
     * Stored as a plain string. It is kept separate from mapUrl, and neither one falls back to the
     * other.
     */
    @DatabaseField(columnName = INDOORS_BUILDING_MAP_COLUMN)
    private String indoorsBuildingMapLink;

    public BuildingModel() {

    }

    public long getLatitude() {
        return latitude;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public long getLongitude() {
        return longitude;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getFullInfo() {
        return fullInfo;
    }

    public void setFullInfo(String fullInfo) {
        this.fullInfo = fullInfo;
    }

    public String getBriefInfo() {
        return briefInfo;
    }

    public void setBriefInfo(String briefInfo) {
        this.briefInfo = briefInfo;
    }

    public int getIndoorsBuildingId() {
        return indoorsBuildingId;
    }

    public void setIndoorsBuildingId(int indoorsBuildingId) {
        this.indoorsBuildingId = indoorsBuildingId;
    }

    public String getIndoorsBuildingMapLink() {
        return indoorsBuildingMapLink;
    }

    public void setIndoorsBuildingMapLink(String indoorsBuildingMapLink) {
        this.indoorsBuildingMapLink = indoorsBuildingMapLink;
    }

}
