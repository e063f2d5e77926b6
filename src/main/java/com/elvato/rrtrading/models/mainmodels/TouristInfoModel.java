/*
 * Maps one TouristInfo row to an ORMLite entity. It holds contact and web fields, a position, two
 * foreign ids (map icon and category), list-display flags, a crowd status and a set of
 * localizations. Foreign objects carry only an id; setMapIcon and setCategory build those
 * placeholders from plain ints. Title and both descriptions are read from the current localization
 * after checkCurrentLocalization, falling back to an empty string, and isVisible depends on that
 * title. Order, altitude and the POI-list flag have setters only, so this class writes them but
 * exposes no getter for them.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.TouristicInfoLocalization;

/**
 * A point of touristic information (module A) or of the second list (module B, isTouristInfoA
 * false). Title and descriptions come from the current localization; favorite is kept on the
 * device only.
 */
@DatabaseTable(tableName = TouristInfoModel.TABLE_NAME)
public class TouristInfoModel extends BaseLocalizableModel<TouristicInfoLocalization> {

    public static final String TABLE_NAME = "TouristInfo";
    public static final String ORDER_COLUMN = "sequence";
    public static final String MAP_ICON_COLUMN = "mapIcon";
    public static final String WEBSITE_COLUMN = "website";
    public static final String EMAIL_COLUMN = "email";
    public static final String PHONE_COLUMN = "phone";
    public static final String ADDRESS_COLUMN = "address";
    public static final String LATITUDE_COLUMN = "latitude";
    public static final String LONGITUDE_COLUMN = "longitude";
    public static final String YOUTUBE_COLUMN = "youtube";
    public static final String PDF_URL_COLUMN = "pdfUrl";
    public static final String CATEGORY_COLUMN = "category";
    public static final String ALTITUDE_COLUMN = "altitude";
    public static final String DISPLAY_IN_INFO_LIST_COLUMN = "displayInInfoList";
    public static final String DISPLAY_IN_POI_LIST_COLUMN = "displayInPoiList";
    /**
     * Crowd status: 1 free, 2 busy, 3 full, 0 unknown.
     */
    public static final String STATUS_COLUMN = "status";
    public static final String IS_TOURIST_INFO_A_COLUMN = "isTouristInfoA";
    public static final String FAVORITE_COLUMN = "favorite";

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    /**
     * Foreign column: only the icon's _id is stored. The MapIconModel read back has just that id
     * filled in until ORMLite refreshes it.
     */
    @DatabaseField(columnName = MAP_ICON_COLUMN, foreign = true, foreignColumnName = "_id")
    private MapIconModel mapIcon;

    @DatabaseField(columnName = WEBSITE_COLUMN)
    private String webSite;

    @DatabaseField(columnName = EMAIL_COLUMN)
    private String eMail;

    @DatabaseField(columnName = PHONE_COLUMN)
    private String phone;

    @DatabaseField(columnName = ADDRESS_COLUMN)
    private String address;

    /**
     * Latitude and longitude are primitive doubles, so a new instance holds 0.0 for both until
     * they are set.
     */
    @DatabaseField(columnName = LATITUDE_COLUMN)
    private double latitude;

    @DatabaseField(columnName = LONGITUDE_COLUMN)
    private double longitude;

    @DatabaseField(columnName = YOUTUBE_COLUMN)
    private String youtube;

    @DatabaseField(columnName = PDF_URL_COLUMN)
    private String pdfUrl;

    /**
     * Works like mapIcon: only the category's _id goes into the category column.
     */
    @DatabaseField(columnName = CATEGORY_COLUMN, foreign = true, foreignColumnName = "_id")
    private CategoryModel category;

    /**
     * Stored as an int, so any fractional value must be converted by the caller before
     * setAltitude.
     */
    @DatabaseField(columnName = ALTITUDE_COLUMN)
    private int altitude;

    /**
     * The two display flags are independent: a row can appear in the info list, the POI list, both
     * or neither.
     */
    @DatabaseField(columnName = DISPLAY_IN_INFO_LIST_COLUMN)
    private boolean displayInInfoList;

    @DatabaseField(columnName = DISPLAY_IN_POI_LIST_COLUMN)
    private boolean displayInPoiList;

    /**
     * Plain int with no range check here; a value outside 0 to 3 is stored as given.
     */
    @DatabaseField(columnName = STATUS_COLUMN)
    private int status;

    @DatabaseField(columnName = IS_TOURIST_INFO_A_COLUMN)
    private boolean isTouristInfoA;

    @DatabaseField(columnName = FAVORITE_COLUMN)
    private boolean favorite;

    @ForeignCollectionField
    private ForeignCollection<TouristicInfoLocalization> localizationFields;

    public void setOrder(int order) {
        this.order = order;
    }

    public MapIconModel getMapIcon() {
        return mapIcon;
    }

    /**
     * Builds a map icon holding only the id; ORMLite writes just that id. An existing instance is
     * changed in place.
     */
    public void setMapIcon(int mapIconId) {
        // The first call creates the placeholder and later calls only overwrite its id. A
        // MapIconModel obtained earlier from getMapIcon therefore sees the new id as well.
        if (mapIcon == null) {
            mapIcon = new MapIconModel();
        }
        mapIcon.setId(mapIconId);
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getEMail() {
        return eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public CategoryModel getCategory() {
        return category;
    }

    /**
     * Same placeholder approach as setMapIcon, for the category column.
     */
    public void setCategory(int categoryId) {
        // Same lazy pattern: later calls change the id of the CategoryModel already returned by
        // getCategory.
        if (category == null) {
            category = new CategoryModel();
        }
        category.setId(categoryId);
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public boolean isDisplayInInfoList() {
        return displayInInfoList;
    }

    public void setDisplayInInfoList(boolean displayInInfoList) {
        this.displayInInfoList = displayInInfoList;
    }

    public void setDisplayInPoiList(boolean displayInPoiList) {
        this.displayInPoiList = displayInPoiList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isTouristInfoA() {
        return isTouristInfoA;
    }

    public void setIsTouristInfoA(boolean isTouristInfoA) {
        this.isTouristInfoA = isTouristInfoA;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public String getTitle() {
        // checkCurrentLocalization runs before every read of currentLocalization. A missing
        // localization yields "" instead of a null dereference.
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    public String getBriefDescription() {
        checkCurrentLocalization();
        // Brief and full descriptions come from the same localization as the title, so all three
        // texts switch language together.
        return currentLocalization == null ? "" : currentLocalization.getBriefDescription();
    }

    public String getFullDescription() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getFullDescription();
    }

    @Override
    public boolean isVisible() {
        // A point whose current title is empty, or that has no localization at all, is hidden.
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<TouristicInfoLocalization> getLocalizationFields() {
        return localizationFields;
    }
}
