package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.FloorLocalization;

/**
 * A floor of a building with its map. The title comes from the current localization.
 */
@DatabaseTable(tableName = FloorModel.TABLE_NAME)
public class FloorModel extends BaseLocalizableModel<FloorLocalization> implements Comparable<FloorModel> {

    public static final String TABLE_NAME = "Floors";
    public static final String BUILDING_COLUMN = "building";
    public static final String ORDER_COLUMN = "order_column";
    public static final String CODE_COLUMN = "code";
    public static final String MAP_COLUMN = "map";
    public static final String OVERVIEW_COLUMN = "overview";
    public static final String MAP_SCALE_COLUMN = "mapScale";
    public static final String INDOORS_FLOOR_LEVEL_COLUMN = "indoorsFloorLevel";

    @DatabaseField(columnName = BUILDING_COLUMN, foreign = true, foreignColumnName = "_id")
    private BuildingModel building;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @DatabaseField(columnName = CODE_COLUMN)
    private String code;

    /**
     * Address of the map XML, which names the floor image and the location shapes.
     */
    @DatabaseField(columnName = MAP_COLUMN)
    private String map;

    /**
     * On an overview floor each location stands for another floor (see LocationModel code).
     */
    @DatabaseField(columnName = OVERVIEW_COLUMN)
    private boolean overview;

    @DatabaseField(columnName = MAP_SCALE_COLUMN)
    private float mapScale;

    /**
     * Integer.MIN_VALUE when the server gives no level.
     */
    @DatabaseField(columnName = INDOORS_FLOOR_LEVEL_COLUMN)
    private int indoorsFloorLevel;

    @ForeignCollectionField
    private ForeignCollection<FloorLocalization> localizationFields;

    public BuildingModel getBuilding() {
        return building;
    }

    /**
     * Builds a building holding only the id; ORMLite writes just that id to the building column.
     * An existing instance is changed in place.
     */
    public void setBuilding(int buildingId) {
        if (building == null) {
            building = new BuildingModel();
        }
        building.setId(buildingId);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public boolean isOverview() {
        return overview;
    }

    public void setOverview(boolean overview) {
        this.overview = overview;
    }

    public void setMapScale(float mapScale) {
        this.mapScale = mapScale;
    }

    public void setIndoorsFloorLevel(int indoorsFloorLevel) {
        this.indoorsFloorLevel = indoorsFloorLevel;
    }

    @Override
    public String getTitle() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<FloorLocalization> getLocalizationFields() {
        return localizationFields;
    }

    /**
     * Floors sort by order, then by title ignoring case, as the floor queries order them.
     */
    @Override
    public int compareTo(FloorModel another) {
        int result = order < another.order ? -1 : (order == another.order ? 0 : 1);
        return result != 0 ? result : getTitle().compareToIgnoreCase(another.getTitle());
    }
}
