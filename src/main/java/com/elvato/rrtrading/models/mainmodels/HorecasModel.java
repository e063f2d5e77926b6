package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.HorecasLocalization;

import java.util.Comparator;

/**
 * A horeca (bar, restaurant) item, laid out like FacilityModel. Title and descriptions come from
 * the current localization.
 */
@DatabaseTable(tableName = HorecasModel.TABLE_NAME)
public class HorecasModel extends BaseLocalizableModel<HorecasLocalization> {
    public static final String CATEGORY_COLUMN = "category";
    public static final String ORDER_COLUMN = "sequence";
    public static final String URL_COLUMN = "url";
    /**
     * A table of its own. SQLite table names ignore case, so "facilities" would be the
     * "Facilities" table of FacilityModel, and horecas and facilities with the same id would
     * overwrite each other.
     */
    public static final String TABLE_NAME = "Horecas";
    public static final String LOCATION_COLUMN = "location";

    public static final ByOrderComparator BY_ORDER_COMPARATOR = new ByOrderComparator();
    /**
     * Sorts by order ascending, then by title ignoring case, as FacilityModel.BY_ORDER_COMPARATOR.
     */
    public static class ByOrderComparator implements Comparator<HorecasModel>{

        @Override
        public int compare(HorecasModel lhs, HorecasModel rhs) {
            int lhsOrder = lhs.getOrder();
            int rhsOrder = rhs.getOrder();

            int compareResult = 0;

            if(lhsOrder > rhsOrder){
                compareResult = 1;
            } else if(lhsOrder < rhsOrder){
                compareResult = -1;
            }

            return compareResult != 0 ? compareResult : lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        }
    }

    @DatabaseField(columnName = CATEGORY_COLUMN, foreign = true, foreignColumnName = "_id")
    private CategoryModel category;

    @DatabaseField(columnName = LOCATION_COLUMN, foreign = true, foreignColumnName = "_id")
    private LocationModel location;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @DatabaseField(columnName = URL_COLUMN)
    private String url;

    @ForeignCollectionField
    private ForeignCollection<HorecasLocalization> localizationFields;

    public CategoryModel getCategory() {
        return category;
    }

    /**
     * Builds a placeholder that holds only the id. ORMLite writes just that id to the category
     * column. An existing instance is changed in place.
     */
    public void setCategory(int categoryId) {
        if(this.category == null){
            this.category = new CategoryModel();
        }
        this.category.setId(categoryId);
    }

    public LocationModel getLocation() {
        return location;
    }

    /**
     * Same placeholder approach as setCategory, for the location column.
     */
    public void setLocation(int locationId) {
        if(this.location == null){
            this.location = new LocationModel();
        }
        this.location.setId(locationId);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public ForeignCollection<HorecasLocalization> getLocalizationFields() {
        return localizationFields;
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public String getTitle(){
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    public String getFullInfo(){
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getFullDescription();
    }
}
