/*
 * Maps a content page to the ContentPages table through ORMLite. Contact links, a location,
 * ordering, colors and event times are columns, while titles and text live in
 * ContentPageLocalization rows gathered in a foreign collection. getTitle and getContent first
 * call checkCurrentLocalization from the base class and then read currentLocalization, falling
 * back to an empty string when none is set. isVisible builds on getTitle, so a page shows only
 * when its localized title is non-empty. getDate formats startTime and endTime into one display
 * string in a time zone the caller supplies.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.ContentPageLocalization;
import com.elvato.rrtrading.utils.DateUtils;

import java.util.Date;

/**
 * A content page: a free page shown from a module button or a content list, or the page of a
 * public event (eventId). Title and content come from the current localization.
 */
@DatabaseTable(tableName = ContentPageModel.TABLE_NAME)
public class ContentPageModel extends BaseLocalizableModel<ContentPageLocalization> {

    public static final String TABLE_NAME = "ContentPages";
    /**
     * Module action type (as text) of the screen whose info page this is.
     */
    public static final String CODE_COLUMN = "code";
    public static final String LINKEDIN_COLUMN = "linkedIn";
    public static final String TWITTER_COLUMN = "twitter";
    public static final String FACEBOOK_COLUMN = "facebook";
    public static final String PHONE_COLUMN = "phone";
    public static final String EMAIL_COLUMN = "email";
    public static final String WEBSITE_COLUMN = "webSite";
    public static final String PDF_URL_COLUMN = "pdfUrl";
    public static final String YOUTUBE_COLUMN = "youtube";
    public static final String LOCATION_COLUMN = "location";
    public static final String LONGITUDE_COLUMN = "longitude";
    public static final String LATITUDE_COLUMN = "latitude";
    /**
     * Not named order, which is a reserved word in SQL and would need quoting in every query.
     */
    public static final String ORDER_COLUMN = "order_column";
    public static final String ACTION_TYPE_COLUMN = "actionType";
    /**
     * Public event (account) the page belongs to, 0 for pages of the main event.
     */
    public static final String EVENT_ID_COLUMN = "eventId";
    public static final String PRICE_COLUMN = "price";
    public static final String CONTACT_PERSON_COLUMN = "contactPerson";
    public static final String ACTION_BAR_COLUMN = "actionBarColor";
    public static final String BUTTONS_COLUMN = "buttonColor";
    public static final String START_TIME_COLUMN = "startTime";
    public static final String END_TIME_COLUMN = "endTime";
    public static final String ADDRESS_COLUMN = "address";

    @DatabaseField(columnName = CODE_COLUMN)
    private String code;
    @DatabaseField(columnName = LINKEDIN_COLUMN)
    private String linkedIn;
    @DatabaseField(columnName = TWITTER_COLUMN)
    private String twitter;
    @DatabaseField(columnName = FACEBOOK_COLUMN)
    private String facebook;
    @DatabaseField(columnName = PHONE_COLUMN)
    private String phone;
    @DatabaseField(columnName = EMAIL_COLUMN)
    private String email;
    @DatabaseField(columnName = WEBSITE_COLUMN)
    private String webSite;
    @DatabaseField(columnName = PDF_URL_COLUMN)
    private String pdfUrl;
    @DatabaseField(columnName = YOUTUBE_COLUMN)
    private String youtube;
    /**
     * ORMLite stores only the location's _id in this column; on a query it fills in a
     * LocationModel with just that id set unless the location is refreshed separately.
     */
    @DatabaseField(columnName = LOCATION_COLUMN, foreign = true, foreignColumnName = "_id")
    private LocationModel location;
    /**
     * Floats defaulting to 0, so a page whose coordinates were never set reads as 0, 0 rather than
     * as missing.
     */
    @DatabaseField(columnName = LONGITUDE_COLUMN)
    private float longitude;
    @DatabaseField(columnName = LATITUDE_COLUMN)
    private float latitude;
    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;
    @DatabaseField(columnName = ACTION_TYPE_COLUMN)
    private int actionType;
    @DatabaseField(columnName = EVENT_ID_COLUMN)
    private int eventId;
    @DatabaseField(columnName = PRICE_COLUMN)
    private String price;
    @DatabaseField(columnName = CONTACT_PERSON_COLUMN)
    private String contactPerson;
    /**
     * Hex colors an event page gives the action bar and the buttons.
     */
    @DatabaseField(columnName = ACTION_BAR_COLUMN)
    private String actionBarColor;
    @DatabaseField(columnName = BUTTONS_COLUMN)
    private String buttonsColor;
    /**
     * Null when the server gives no time.
     */
    @DatabaseField(columnName = START_TIME_COLUMN)
    private Date startTime;
    @DatabaseField(columnName = END_TIME_COLUMN)
    private Date endTime;
    @DatabaseField(columnName = ADDRESS_COLUMN)
    private String address;
    /**
     * ORMLite fills this from ContentPageLocalization rows whose foreign owner field points at
     * this page, when the page is read through a DAO; on an instance made with new it stays null.
     * It is handed out only through getLocalizationFields.
     */
    @ForeignCollectionField
    private ForeignCollection<ContentPageLocalization> localizationFields;

    public void setCode(String code) {
        this.code = code;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public LocationModel getLocation() {
        return location;
    }

    /**
     * Builds a location holding only the id; ORMLite writes just that id. An existing instance is
     * changed in place.
     */
    public void setLocation(int locationId) {
        if (location == null) {
            location = new LocationModel();
        }
        location.setId(locationId);
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getActionBarColor() {
        return actionBarColor;
    }

    /**
     * Colors are kept as the text received; nothing here parses or checks the hex value.
     */
    public void setActionBarColor(String actionBarColor) {
        this.actionBarColor = actionBarColor;
    }

    public String getButtonsColor() {
        return buttonsColor;
    }

    public void setButtonsColor(String buttonsColor) {
        this.buttonsColor = buttonsColor;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Nothing checks that startTime precedes endTime; getDate prints them in the order they are
     * stored.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * "<date>, <start time>" plus " - <end time>" when an end is set, in the given time zone and
     * the current language, for example "12 sep 2016, 09:00 - 17:00". The date part is lowercased
     * and its dots removed. "" when the page has no start time.
     */
    public String getDate(String eventsTimeZone) {
        // The builder stays empty and "" is returned when startTime is null, even if endTime is
        // set, because the end time is only appended inside the start branch.
        StringBuilder builder = new StringBuilder();
        if (startTime != null) {
            // The date formatter comes from DateUtils on each call, set to the given zone and
            // Global.currentLanguage, so the text follows the app's current language. replaceAll
            // takes a regular expression, hence the escaped dot: an unescaped "." would match
            // every character and leave nothing. A formatted "Sep." becomes "sep".
            builder.append(DateUtils.getEventsWithTimeZone(eventsTimeZone, Global.currentLanguage).format(startTime)
                    .toLowerCase().replaceAll("\\.", ""));
            builder.append(", ");
            // The same DateUtils formatter and zone are used for start and end. Only the start is
            // preceded by the date, so the end never gets a date of its own.
            builder.append(DateUtils.getContentPagesToTimeWithTimeZone(eventsTimeZone).format(startTime));
            if (endTime != null) {
                builder.append(" - ");
                builder.append(DateUtils.getContentPagesToTimeWithTimeZone(eventsTimeZone).format(endTime));
            }
        }
        return builder.toString();
    }

    @Override
    public String getTitle() {
        // checkCurrentLocalization must run before currentLocalization is read, since that field
        // is inherited and set by the base class rather than here. A null localization gives "",
        // while a localization's own null title is passed through unchanged.
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    public String getContent() {
        checkCurrentLocalization();
        // Same pattern as getTitle: the body text of the current localization, or "" when there is
        // none.
        return currentLocalization == null ? "" : currentLocalization.getContent();
    }

    @Override
    public boolean isVisible() {
        // TextUtils.isEmpty is true for both null and "", so a page with no current localization,
        // or one whose title is null or empty, is not visible.
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<ContentPageLocalization> getLocalizationFields() {
        return localizationFields;
    }
}
