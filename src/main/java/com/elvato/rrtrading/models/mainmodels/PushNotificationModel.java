/*
 * Maps one row of the PushNotification table through ORMLite. A notification holds raw title and
 * message columns, and separately offers localized title and message read from the current
 * localization the base class selects. It also carries a beacon action as an enum type plus a data
 * string, and a content action as an int type plus a data string. Every notification reports
 * itself as visible, regardless of its content.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.PushNotificationsLocalization;

@DatabaseTable(tableName = PushNotificationModel.TABLE_NAME)
public class PushNotificationModel extends BaseLocalizableModel<PushNotificationsLocalization> {

    public static final String TABLE_NAME = "PushNotification";
    public static final String TIMESTAMP_COLUMN = "push_timestamp";
    public static final String SHA1_COLUMN = "push_sha1";
    public static final String TITLE_COLUMN = "title";
    public static final String MESSAGE_COLUMN = "message";
    public static final String METADATA_COLUMN = "metadata";
    public static final String IS_NEW_COLUMN = "is_new";
    public static final String IS_IN_EVENT_COLUMN = "isInEvent";
    public static final String EVENT_ID_COLUMN = "eventId";
    public static final String BEACON_ACTION_TYPE_COLUMN = "type";
    public static final String BEACON_ACTION_DATA_COLUMN  = "data";
    public static final String CONTENT_ACTION_TYPE_COLUMN  = "content_type";
    public static final String CONTENT_ACTION_DATA_COLUMN  = "content_data";
    public static final String IS_FOR_USER_COLUMN = "is_for_user";

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    /**
     * Returns the raw title column; getLocalizedTitle below returns the current localization's
     * title instead.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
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

    public ActionModel.ActionType getBeaconActionType() {
        return beaconActionType;
    }

    public void setBeaconActionType(ActionModel.ActionType beaconActionType) {
        this.beaconActionType = beaconActionType;
    }

    public String getBeaconData() {
        return beaconData;
    }

    public void setBeaconData(String beaconData) {
        this.beaconData = beaconData;
    }

    public String getContentData() {
        return contentData;
    }

    public void setContentData(String contentData) {
        this.contentData = contentData;
    }

    public int getContentActionType() {
        return contentActionType;
    }

    public void setContentActionType(int contentActionType) {
        this.contentActionType = contentActionType;
    }

    public boolean isForUser() {
        return isForUser;
    }

    public void setForUser(boolean forUser) {
        isForUser = forUser;
    }

    /**
     * The getters and setters above read and write these annotated fields, and each field maps to
     * the column its constant names.
     */
    @DatabaseField(columnName = TIMESTAMP_COLUMN)
    private long timeStamp;

    @DatabaseField(columnName = SHA1_COLUMN)
    private String sha1;

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    @DatabaseField(columnName = MESSAGE_COLUMN)
    private String message;

    @DatabaseField(columnName = METADATA_COLUMN)
    private String metadata;

    @DatabaseField(columnName = IS_NEW_COLUMN)
    private boolean isNew;

    @DatabaseField(columnName = IS_IN_EVENT_COLUMN )
    private boolean isInEvent;

    @DatabaseField(columnName = EVENT_ID_COLUMN )
    private int eventId;

    /**
     * An enum column, which ORMLite stores by default as the constant's name.
     */
    @DatabaseField(columnName = BEACON_ACTION_TYPE_COLUMN )
    private ActionModel.ActionType beaconActionType;

    @DatabaseField(columnName = BEACON_ACTION_DATA_COLUMN )
    private String beaconData;

    @DatabaseField(columnName = CONTENT_ACTION_DATA_COLUMN )
    private String contentData;

    /**
     * Kept as a plain int rather than an enum, so no range check is applied when the value is
     * stored or read.
     */
    @DatabaseField(columnName = CONTENT_ACTION_TYPE_COLUMN )
    private int contentActionType;

    @DatabaseField(columnName = IS_FOR_USER_COLUMN)
    private boolean isForUser;

    /**
     * No foreign column name is given here, so ORMLite links the localization rows through their
     * foreign field of this type. getLocalizationFields exposes the collection.
     */
    @ForeignCollectionField
    private ForeignCollection<PushNotificationsLocalization> localizations;

    @Override
    public ForeignCollection<PushNotificationsLocalization> getLocalizationFields() {
        return localizations;
    }

    /**
     * Both localized getters call checkCurrentLocalization first, and they return an empty string
     * rather than null when no localization is current.
     */
    public String getLocalizedTitle() {
        checkCurrentLocalization();
        return this.currentLocalization == null ? "" : this.currentLocalization.getTitle();
    }

    public String getLocalizedMessage() {
        checkCurrentLocalization();
        return this.currentLocalization == null ? "" : this.currentLocalization.getMessage();
    }

    /**
     * Unlike the other models, visibility here does not depend on any localized text.
     */
    @Override
    public boolean isVisible() {
        return true;
    }
}
