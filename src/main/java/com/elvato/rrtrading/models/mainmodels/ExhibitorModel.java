/*
 * Maps a row of the Exhibitors table through ORMLite, holding contact details, web links, map
 * coordinates and flags as columns, with localized texts, auctions and location links kept in
 * foreign collections. Title, brief info and full info come from currentLocalization after
 * checkCurrentLocalization runs, and the title decides visibility. getWebSites and getAuction
 * derive values from the stored fields and collections, while the static getLocations runs a
 * prepared database query without needing an instance and joins the location titles into one
 * string. That static method acquires and releases the shared SQLiteDataHelper itself, so callers
 * supply only a Context and an exhibitor id.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.ExhibitorLocalization;
import com.elvato.rrtrading.models.relations.ExhibitorLocations;

import java.util.ArrayList;

/**
 * Model for describing exhibitor entity
 */
@SuppressWarnings("unused")
@DatabaseTable(tableName = ExhibitorModel.TABLE_NAME)
public class ExhibitorModel extends BaseLocalizableModel<ExhibitorLocalization> {
    /**
     * Each column constant is the columnName of one DatabaseField below, so its value must match
     * the stored schema.
     */
    public static final String LATITUDE_COLUMN = "latitude";
    public static final String LONGITUDE_COLUMN = "longitude";
    public static final String WEBSITE_COLUMN = "website";
    public static final String WEBSITE1_COLUMN = "website1";
    public static final String WEBSITE2_COLUMN = "website2";
    public static final String EMAIL_COLUMN = "email";
    public static final String PHONE_COLUMN = "phone";
    public static final String ADDRESS_COLUMN = "address";
    public static final String ORDER_COLUMN = "order";
    public static final String BROCHURE_COLUMN = "brochure";
    public static final String FAVORITE_COLUMN = "favorite";
    public static final String IS_IN_EVENT_COLUMN = "isInEvent";
    public static final String EVENT_ID_COLUMN = "eventId";
    public static final String CONTACT_PERSON_COLUMN = "contactPerson";
    public static final String TABLE_NAME = "Exhibitors";
    public static final String FAX_COLUMN = "fax";
    public static final String FACEBOOK_COLUMN = "facebook";
    public static final String TWITTER_COLUMN = "twitter";
    public static final String LINKEDIN_COLUMN = "linkedin";
    public static final String CELL_PHONE = "cellPhone";
    public static final String YOUTUBE_COLUMN = "youtube";

    @DatabaseField(columnName = WEBSITE_COLUMN)
    private String website;

    /**
     * Column names and field names are offset by one here: the column website1 holds the field
     * website2, and the column website2 holds website3.
     */
    @DatabaseField(columnName = WEBSITE1_COLUMN)
    private String website2;

    @DatabaseField(columnName = WEBSITE2_COLUMN)
    private String website3;

    @DatabaseField(columnName = EMAIL_COLUMN)
    private String email;

    @DatabaseField(columnName = PHONE_COLUMN)
    private String phone;

    @DatabaseField(columnName = ADDRESS_COLUMN)
    private String address;

    /**
     * Stored in the column named order and exposed as getSqNumber/setSqNumber.
     */
    @DatabaseField(columnName = ORDER_COLUMN)
    private int sqNumber;

    @DatabaseField(columnName = BROCHURE_COLUMN)
    private String brochureLink;

    @DatabaseField(columnName = IS_IN_EVENT_COLUMN)
    private boolean isInEvent;

    /**
     * Kept as a plain int rather than a foreign reference, so ORMLite neither loads nor checks a
     * matching event row.
     */
    @DatabaseField(columnName = EVENT_ID_COLUMN)
    private int eventId;

    @DatabaseField(columnName = FAVORITE_COLUMN)
    private boolean favorite;

    @DatabaseField(columnName = CONTACT_PERSON_COLUMN)
    private String contactPerson;

    /**
     * Both coordinates default to 0.0 when never set, which is also a valid coordinate value.
     */
    @DatabaseField(columnName = LATITUDE_COLUMN)
    private double latitude;

    @DatabaseField(columnName = LONGITUDE_COLUMN)
    private double longitude;

    @DatabaseField(columnName = FAX_COLUMN)
    private String faxNumber;

    @DatabaseField(columnName = FACEBOOK_COLUMN)
    private String facebook;

    @DatabaseField(columnName = TWITTER_COLUMN)
    private String twitter;

    @DatabaseField(columnName = LINKEDIN_COLUMN)
    private String linkedInUrl;

    @DatabaseField(columnName = CELL_PHONE)
    private String cellPhone;

    @DatabaseField(columnName = YOUTUBE_COLUMN)
    private String youtube;

    /**
     * Filled by ORMLite only for instances read through a DAO; getAuction dereferences it
     * directly, so it must be called on such an instance.
     */
    @ForeignCollectionField
    private ForeignCollection<AuctionModel> auctions;

    public String getWebSite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWebsite2() {
        return website2;
    }

    public void setWebsite2(String website2) {
        this.website2 = website2;
    }

    public String getWebsite3() {
        return website3;
    }

    public void setWebsite3(String website3) {
        this.website3 = website3;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getLinkedInUrl() {
        return linkedInUrl;
    }

    public void setLinkedInUrl(String linkedInUrl) {
        this.linkedInUrl = linkedInUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSqNumber() {
        return sqNumber;
    }

    public void setSqNumber(int sqNumber) {
        this.sqNumber = sqNumber;
    }

    /**
     * Localization rows for this exhibitor, returned by getLocalizationFields for the base class.
     */
    @ForeignCollectionField(columnName = "owner")
    private ForeignCollection<ExhibitorLocalization> localizationFields;

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    /**
     * Relation rows linking this exhibitor to locations; the collection is returned as is, without
     * filtering.
     */
    @ForeignCollectionField
    private ForeignCollection<ExhibitorLocations> foreignLocations;

    public ForeignCollection<ExhibitorLocations> getForeignLocations() {
        return foreignLocations;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getBrochureLink() {
        return brochureLink;
    }

    public void setBrochureLink(String brochureLink) {
        this.brochureLink = brochureLink;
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

    /**
     * Collects the three website fields in fixed order, skipping null or empty ones; for website
     * "a", website2 "" and website3 "c" the result is ["a", "c"]. A new list is built on every
     * call and is empty, never null, when no site is set.
     */
    public ArrayList<String> getWebSites(){
        ArrayList<String> websites = new ArrayList<String>();

        if(!TextUtils.isEmpty(website)){
            websites.add(website);
        }
        if(!TextUtils.isEmpty(website2)){
            websites.add(website2);
        }
        if(!TextUtils.isEmpty(website3)){
            websites.add(website3);
        }

        return websites;
    }

    public AuctionModel getAuction(){
        // Checking isEmpty first returns null without opening an iterator over the collection.
        if (auctions.isEmpty()){
            return null;
        }
        // The closeable iterator holds a database cursor; the finally block closes it on every
        // return path, and closeQuietly ignores errors raised while closing.
        CloseableIterator<AuctionModel> iterator = auctions.closeableIterator();
        try {
            if (iterator.hasNext()){
                // Only the first auction in the collection's iteration order is returned; any
                // others are ignored.
                return iterator.next();
            }
            return null;
        } finally {
            iterator.closeQuietly();
        }
    }

    @Override
    public boolean isVisible() {
        // An empty title, from a missing localization or an empty or null title, makes the
        // exhibitor invisible.
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<ExhibitorLocalization> getLocalizationFields() {
        return localizationFields;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public String getTitle(){
        // checkCurrentLocalization must run before currentLocalization is read; a null
        // localization yields an empty string instead of null.
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    /**
     * Same pattern as getTitle, reading the brief description of the current localization.
     */
    public String getBriefInfo(){
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getBriefDescription();
    }

    /**
     * Same pattern as getTitle, reading the full description of the current localization.
     */
    public String getFullInfo(){
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getFullDescription();
    }

    public boolean isInEvent() {
        return isInEvent;
    }

    public void setIsInEvent(boolean isInEvent) {
        this.isInEvent = isInEvent;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    /**
     * Returns the localized location titles of the exhibitor, joined with ", ".
     */
    public static String getLocations(Context context, int exhibitorId){
        // Accumulates the result; it stays empty when the query returns no rows or fails before
        // the first row.
        StringBuilder sb = new StringBuilder();

        // Four columns are requested by table alias, and the aliases must match those used in the
        // prepared query; only localizedLocationTitle is read below.
        String[] projection = new String[]{String.format("ELOC.%s", "title"),
                String.format("L.%s", "_id"),
                String.format("LLOC.%s", "localizedLocationTitle"),
                String.format("FLOC.%s", "localizedFloorTitle"),
        };

        // Each OpenHelperManager.getHelper call is paired with releaseHelper in the finally block,
        // since ORMLite counts the references to the shared helper.
        SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        Cursor cursor = null;
        try{
            // The language is read from Global.currentLanguage at call time, so the titles follow
            // whatever language is set when the method runs; the -1 and false arguments are passed
            // through unchanged.
            cursor = dataHelper.getPreparedQueries().getLocationsForExhibitor(Global.currentLanguage, exhibitorId,
                    -1, false, projection);

            // moveToFirst returns false for an empty cursor, which skips the loop and leaves the
            // result as "".
            if(cursor.moveToFirst()){
                // The column index is looked up once and reused for every row.
                int columnIndex = cursor.getColumnIndex("localizedLocationTitle");

                do{
                    // The separator goes only between entries: rows "Hall A" and "Hall B" give
                    // "Hall A, Hall B".
                    if(sb.length() > 0){
                        sb.append(", ");
                    }

                    sb.append(cursor.getString(columnIndex));
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            // Exceptions are printed and swallowed, so a failing query returns whatever text was
            // built before the failure, possibly "".
            e.printStackTrace();
        } finally {
            // The cursor is closed before the helper is released, and only if it was opened and is
            // still open.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            if(dataHelper != null){
                OpenHelperManager.releaseHelper();
            }
        }

        return sb.toString();
    }
}
