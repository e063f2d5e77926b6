/*
 * Maps one row of the PublicEvents table through ORMLite annotations: each annotated field is
 * stored in the column named by the matching constant, and the localized texts live in a separate
 * EventLocalization collection. Title and description are not columns here; they are read from
 * currentLocalization after the base class method checkCurrentLocalization has been called.
 * Visibility is derived from that title, so an event whose current localization is missing or has
 * an empty title reports itself as not visible. The remaining accessors only read and write the
 * mapped fields.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.EventLocalization;

import java.util.Date;

/**
 * Model for describing event entity
 */
@DatabaseTable(tableName = EventModel.TABLE_NAME)
@SuppressWarnings("unused")
public class EventModel extends BaseLocalizableModel<EventLocalization> {
    /**
     * Used as the value of the DatabaseTable annotation, so changing it changes which table
     * ORMLite reads and writes for this model.
     */
    public static final String TABLE_NAME = "PublicEvents";

    /**
     * Each column constant is used as the columnName of one DatabaseField below, so its value must
     * match the stored schema; changing one renames the column ORMLite expects.
     */
    public static final String ACTION_BAR_COLUMN = "actionBarColor";
    public static final String BUTTONS_COLUMN = "buttonColor";
    public static final String CODE_COLUMN = "code";
    public static final String PRICE_COLUMN = "price";

    public static final String START_TIME_COLUMN = "startTime";
    public static final String END_TIME_COLUMN = "endTime";

    public static final String IS_DOWNLOAD_COLUMN = "isDownload";
    public static final String IS_PUBLIC_COLUMN = "isPublic";
    public static final String FAVORITE_COLUMN = "favorite";

    public static final String REGISTRATION_URL_COLUMN = "registrationUrl";

    public static final String IS_CONNECTION_BETWEEN_EVENT_AND_PUSH_NOT_DELETED = "isConnectionBetweenEventAndPushNotDeleted";

    /**
     * Rows of EventLocalization that refer back to this event; ORMLite sets this when the event is
     * read through a DAO, while on an instance made with new it stays null.
     */
    @ForeignCollectionField
    private ForeignCollection<EventLocalization> localization;

    @DatabaseField(columnName = ACTION_BAR_COLUMN)
    private String actionBarColor;

    @DatabaseField(columnName = BUTTONS_COLUMN)
    private String buttonsColor;

    @DatabaseField(columnName = CODE_COLUMN)
    private String code;

    @DatabaseField(columnName = PRICE_COLUMN)
    private String price;

    @DatabaseField(columnName = START_TIME_COLUMN)
    private Date startTime;

    @DatabaseField(columnName = END_TIME_COLUMN)
    private Date endTime;

    @DatabaseField(columnName = IS_DOWNLOAD_COLUMN)
    private boolean isDownload;

    @DatabaseField(columnName = IS_PUBLIC_COLUMN)
    private boolean isPublic;

    @DatabaseField(columnName = FAVORITE_COLUMN)
    private boolean favorite;

    @DatabaseField(columnName = REGISTRATION_URL_COLUMN)
    private String registrationUrl;

    @DatabaseField(columnName = IS_CONNECTION_BETWEEN_EVENT_AND_PUSH_NOT_DELETED)
    private boolean isConnectionBetweenEventAndPushNotDeleted;

    public String getActionBarColor() {
        return actionBarColor;
    }

    public void setActionBarColor(String actionBarColor) {
        this.actionBarColor = actionBarColor;
    }

    public String getButtonsColor() {
        return buttonsColor;
    }

    public void setButtonsColor(String buttonsColor) {
        this.buttonsColor = buttonsColor;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    @Override
    public boolean isVisible() {
        // Any empty result from getTitle makes the event invisible, whether the localization is
        // missing or its title is empty or null, since TextUtils.isEmpty treats null as empty.
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<EventLocalization> getLocalizationFields() {
        // Overrides the base class hook with this model's own localization collection.
        return localization;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public String getTitle(){
        // checkCurrentLocalization must run before currentLocalization is read; if the field is
        // still null afterwards an empty string is returned instead of null, which isVisible
        // depends on.
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    public String getDescription(){
        // Same pattern as getTitle: a missing localization yields an empty string rather than
        // null.
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getDescription();
    }

    public boolean isConnectionBetweenEventAndPushNotDeleted() {
        return isConnectionBetweenEventAndPushNotDeleted;
    }

    public void setIsConnectionBetweenEventAndPushNotDeleted(boolean isConnectionBetweenEventAndPushNotDeleted) {
        this.isConnectionBetweenEventAndPushNotDeleted = isConnectionBetweenEventAndPushNotDeleted;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public void setRegistrationUrl(String registrationUrl) {
        this.registrationUrl = registrationUrl;
    }
}
