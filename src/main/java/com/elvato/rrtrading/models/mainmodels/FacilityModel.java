/*
 * Maps a row of the Facilities table through ORMLite, linking each facility to a category and a
 * location by foreign id, with its texts in a localization collection. Two orderings are offered:
 * the natural compareTo and the static BY_ORDER_COMPARATOR both sort by the sequence column first
 * but treat ties differently. getAuction reads the first row of the auctions collection, which
 * ORMLite sets only on instances loaded through a DAO.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.FacilityLocalization;

import java.util.Comparator;

@SuppressWarnings("unused")
@DatabaseTable(tableName = FacilityModel.TABLE_NAME)
public class FacilityModel extends BaseLocalizableModel<FacilityLocalization>
        implements Comparable<FacilityModel> {
    public static final String CATEGORY_COLUMN = "category";
    public static final String ORDER_COLUMN = "sequence";
    public static final String URL_COLUMN = "url";
    public static final String TABLE_NAME = "Facilities";
    public static final String LOCATION_COLUMN = "location";

    /**
     * A single shared comparator instance; it keeps no state, so reusing it across sorts is fine.
     */
    public static final ByOrderComparator BY_ORDER_COMPARATOR = new ByOrderComparator();
    public static class ByOrderComparator implements Comparator<FacilityModel>{

        @Override
        public int compare(FacilityModel lhs, FacilityModel rhs) {
            // The orders are compared with > and < rather than subtracted, so extreme values such
            // as Integer.MIN_VALUE cannot overflow into the wrong sign.
            int lhsOrder = lhs.getOrder();
            int rhsOrder = rhs.getOrder();

            int compareResult = 0;

            if(lhsOrder > rhsOrder){
                compareResult = 1;
            } else if(lhsOrder < rhsOrder){
                compareResult = -1;
            }

            // Ties on order fall back to a case-insensitive title comparison, even when a title is
            // empty: with equal order 3, "beta" against "Alpha" gives a positive result, so
            // "Alpha" sorts first.
            return compareResult != 0 ? compareResult : lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        }
    }

    /**
     * Only the referenced row's _id is stored in the category column; the attached CategoryModel
     * may carry nothing but that id.
     */
    @DatabaseField(columnName = CATEGORY_COLUMN, foreign = true, foreignColumnName = "_id")
    private CategoryModel category;

    @DatabaseField(columnName = LOCATION_COLUMN, foreign = true, foreignColumnName = "_id")
    private LocationModel location;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @DatabaseField(columnName = URL_COLUMN)
    private String url;

    public FacilityModel(){}

    public CategoryModel getCategory() {
        return category;
    }

    /**
     * Builds a placeholder CategoryModel holding only the id when none is attached; if a category
     * object is already attached, its id is changed in place and its other fields are left as they
     * were.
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
     * Same placeholder pattern as setCategory, for the location reference.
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @ForeignCollectionField
    private ForeignCollection<FacilityLocalization> localizationFields;

    @Override
    public ForeignCollection<FacilityLocalization> getLocalizationFields() {
        return localizationFields;
    }

    @Override
    public boolean isVisible() {
        // An empty title, from a missing localization or an empty or null title, makes the
        // facility invisible.
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public String getTitle(){
        // checkCurrentLocalization must run before currentLocalization is read; a null
        // localization yields an empty string instead of null.
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    /**
     * Same pattern as getTitle, reading the brief description.
     */
    public String getBriefInfo(){
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getBriefDescription();
    }

    /**
     * Same pattern as getTitle, reading the full description.
     */
    public String getFullInfo(){
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getFullDescription();
    }

    @Override
    public int compareTo(FacilityModel another) {
        int order = this.getOrder();
        int anotherOrder = another.getOrder();

        int compareResult = 0;
        if(order < anotherOrder){
            compareResult = -1;
        } else if(order == anotherOrder){
            compareResult = 0;
        } else {
            compareResult = 1;
        }
        // Unlike BY_ORDER_COMPARATOR, titles break a tie only when both are non-empty; with equal
        // order, "" against "Gym" compares as 0.
        if(compareResult == 0 && !TextUtils.isEmpty(getTitle()) && !TextUtils.isEmpty(another.getTitle())){
            compareResult = getTitle().compareToIgnoreCase(another.getTitle());
        }
        return compareResult;
    }

    @ForeignCollectionField
    private ForeignCollection<AuctionModel> auctions;

    public AuctionModel getAuction(){
        // Returns null without opening an iterator when there are no auctions.
        if (auctions.isEmpty()){
            return null;
        }
        // The finally block closes the iterator's cursor on every return path; only the first
        // auction in iteration order is returned.
        CloseableIterator<AuctionModel> iterator = auctions.closeableIterator();
        try {
            if (iterator.hasNext()){
                return iterator.next();
            }
            return null;
        } finally {
            iterator.closeQuietly();
        }
    }
}
