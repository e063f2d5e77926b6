/*
 * Holds one row of the Config table through ORMLite. Each field marked with @DatabaseField becomes
 * a column named after that field, and ORMLite creates an instance with the no-argument
 * constructor and fills it by reflection when it reads a row. The values are plain data: strings
 * for endpoints, keys and per-language texts, ints for orders, ids and counters, boolean feature
 * flags, float map coordinates and two Date bounds. Every accessor reads or writes exactly one
 * field. Only getParticipantsContact and getSpeakersContact do more: they parse their stored
 * strings into ints. The class keeps no rule between fields, so its calls may come in any order.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

import java.util.Date;

/**
 * ORMLite maps the class to the table named by TABLE_NAME. Using the constant rather than a
 * literal keeps the annotation in step with any code that builds queries by table name. It
 * compiles because a static final String set from a literal is a compile-time constant, which
 * annotation attributes require.
 */
@DatabaseTable(tableName = ConfigModel.TABLE_NAME)
public class ConfigModel extends BaseDBModel {

    /**
     * Changing this value renames the table that ORMLite reads and writes, so rows stored under
     * the old name are no longer reached through this class.
     */
    public static final String TABLE_NAME = "Config";

    @DatabaseField
    private String lookAndFeelURL;

    /**
     * Key strings like this one are plain text columns. The class applies no transformation, so
     * whatever a setter receives is what is persisted and later returned.
     */
    @DatabaseField
    private String facebookKey;

    @DatabaseField
    private String facebookSecret;

    @DatabaseField
    private String twitterKey;

    @DatabaseField
    private String twitterSecret;

    /**
     * Java initializes int fields to 0, so a model built with the no-argument constructor reports
     * 0 here until setCurVersion is called or the ORM fills it from a row.
     */
    @DatabaseField
    private int curVersion;

    @DatabaseField
    private String mbUserRegisterUrl;

    @DatabaseField
    private String mbUserEditUrl;

    /**
     * syncPeriod has no unit attached in this class; it is stored and returned exactly as set, so
     * any conversion belongs to the code that reads it.
     */
    @DatabaseField
    private int syncPeriod;

    /**
     * Boolean flags start as false in a new instance, so each switch here reads as off until a
     * stored row or a setter turns it on.
     */
    @DatabaseField
    private boolean chatsTabEnabled;

    /**
     * defaultFloorId is a primitive int, not an Integer, so a missing value cannot be told apart
     * from an id of 0.
     */
    @DatabaseField
    private int defaultFloorId;

    @DatabaseField
    private boolean sharingEnabled;

    @DatabaseField
    private boolean scoreEnabled;

    @DatabaseField
    private String hashTag;

    @DatabaseField
    private String shareUrl;

    @DatabaseField
    private String staticUrl;

    @DatabaseField
    private String mbUserUpdatePassword;

    @DatabaseField
    private String mbUserCreate;

    @DatabaseField
    private String mbUserUpdateImage;

    @DatabaseField
    private String mbUserRecoverPassword;

    /**
     * One annotation on a declaration with several variables applies to each of them, so
     * loginMessageFR and loginErrorFR are separate columns, each named after its own field.
     */
    @DatabaseField
    private String loginMessageFR, loginErrorFR;

    @DatabaseField
    private String loginMessageEN, loginErrorEN;

    /**
     * The four currentVersion counters share one declaration and so one annotation; each still
     * maps to its own int column and has its own getter and setter further down.
     */
    @DatabaseField
    private int currentVersionParticipants,
            currentVersionNetworkingUsers,
            currentVersionNotifications,
            currentVersionNotificationsForUser;

    /**
     * These counters and last-message ids are only stored here. Nothing in this class increments
     * them or ties an unread count to its last id, so a caller that changes one has to set the
     * other itself.
     */
    @DatabaseField
    private int connectUnreadMessages, connectLastMessageId,
            connectUnreadPrivateMessages, connectLastPrivateMessageId;

    /**
     * Sort-order values are raw ints with no range or uniqueness check; a negative or duplicate
     * value is stored as given, and its meaning is left to the code that reads it.
     */
    @DatabaseField
    private int facilitySortOrder, connectSortOrder, speakersSortOrder, noveltySortOrder;

    @DatabaseField
    private String loginErrorDE,loginMessageDE;

    @DatabaseField
    private String linkedinKey;

    @DatabaseField
    private String linkedinSecret;

    @DatabaseField
    private int eventCode;

    /**
     * Six URL columns come from one declaration. diffUpdateUrl is declared on its own further
     * down, and ORMLite picks up both because it scans every annotated field of the class wherever
     * it is declared.
     */
    @DatabaseField
    private String twitterUrl,notificationsUnregisterUrl,
            notificationsRegisterLink,twitterOfficialUrl, diffUpdateInfoUrl,lastVerUrl;

    /**
     * These two are the only Date fields. Their getters return the stored Date instance itself, so
     * changing a returned Date also changes this model.
     */
    @DatabaseField
    private Date eventDateStart, eventDateEnd;

    @DatabaseField
    private String mbUserRegisterSocialURL;

    /**
     * Fifteen default image ids share one annotation; each is an int column, and 0 is both what a
     * fresh instance holds and a value a row could store.
     */
    @DatabaseField
    private int imagesDefaultNoveltiesId,imagesDefaultSponsorsId,imagesDefaultNewsId,
            imagesDefaultSpeakersId,imagesDefaultParticipantsId,imagesDefaultExhibitorsId,
            imagesDefaultAuctionsId,imagesDefaultFacilitiesId,imagesDefaultDevicesId,imagesDefaultHorecaId,
            imagesDefaultSchedulesId, imagesDefaultTouristicInfoId, imagesDefaultTouristicInfoBId,
            imagesDefaultContentPageId, imagesDefaultContentListId;

    /**
     * Login texts are kept per language code in separate columns: FR, EN, DE and NL. The class has
     * no lookup by language, so choosing which text to show is left to its callers.
     */
    @DatabaseField
    private String loginMessageNL,loginErrorNL;

    /**
     * appPassword is stored and returned exactly as passed to setAppPassword, with no
     * transformation in this class.
     */
    @DatabaseField
    private String appPassword;

    @DatabaseField
    private String participantsCode;

    /**
     * speakersContact and participantsContact are Strings in the database but exposed as ints by
     * their getters, which parse the text on every call.
     */
    @DatabaseField
    private String speakersContact;

    @DatabaseField
    private  String participantsContact;

    @DatabaseField
    private String defaultLanguage;

    @DatabaseField
    private String mbUserLinkedinUrl;

    @DatabaseField
    private String mbUserTwitterUrl;

    @DatabaseField
    private String mbUserFacebookUrl;

    @DatabaseField
    private String mbUserGoogleUrl;

    @DatabaseField
    private String mbUserFriendsUrl;

    @DatabaseField
    private String mbUserFavoritesUrl;

    @DatabaseField
    private String mbUserPassword;

    /**
     * callNumber and the three webContainer strings are stored verbatim; a null set here comes
     * back as null from the matching getter.
     */
    @DatabaseField
    private String callNumber, webContainer1, webContainer2, webContainer3;

    /**
     * Map coordinates and their deltas are floats, whose 24-bit significand limits precision. Near
     * 50 degrees the gap between neighbouring floats is 2^-18, about 0.0000038 degrees, so finer
     * values are rounded when they are assigned.
     */
    @DatabaseField
    private float mapLatitude, mapLongitude, mapLatitudeDelta, mapLongitudeDelta;

    @DatabaseField
    private String indoorsApiKey;

    @DatabaseField
    private int twitterUpdateInterval;

    /**
     * The route destination uses the same float storage, and so the same rounding, as the map
     * coordinates above.
     */
    @DatabaseField
    private float routeDestLatitude, routeDestLongitude;

    @DatabaseField
    private int programSortOrder;

    @DatabaseField
    private String updateDeviceLocalizationUrl;

    @DatabaseField
    private String userMeetingsTimesURL;

    @DatabaseField
    private String mbMessagesListUrl;

    @DatabaseField
    private String twitterSharingCallback;

    @DatabaseField
    private String facebookSharingCallback;

    @DatabaseField
    private String linkedinSharingCallback;

    @DatabaseField
    private String sendEmail;

    @DatabaseField
    private String googleClientId;

    @DatabaseField
    private String externalLoginUrl;

    @DatabaseField
    private boolean displayExternalLoginOnStartUp;

    @DatabaseField
    private boolean externalSocialLoginEnabled;

    @DatabaseField
    private boolean externalSkipButtonEnabled;

    @DatabaseField
    private boolean externalRegisterButtonEnabled;

    /**
     * The four external login messages come from one declaration. The FR, EN and NL accessors
     * appear in the middle of the class, and the DE pair sits near the end.
     */
    @DatabaseField
    private String externalLoginMessageEN,externalLoginMessageFR,externalLoginMessageNL, externalLoginMessageDE;

    /**
     * The external login error texts follow the same layout: one column per language, with no
     * fallback from one language to another.
     */
    @DatabaseField
    private String externalLoginErrorEN,externalLoginErrorFR,externalLoginErrorNL, externalLoginErrorDE;

    @DatabaseField
    private String inBeaconClientId;

    @DatabaseField
    private String inBeaconClientSecret;

    @DatabaseField
    private boolean externalFavoritesEnabled;

    @DatabaseField
    private boolean newsHtmlDescriptionEnabled;

    @DatabaseField
    private boolean exhibitorsNavigationButtonEnabled;

    @DatabaseField
    private String publicEventsUrl;

    @DatabaseField
    private String mbPrivateMessagesListUrl;

    @DatabaseField
    private String mbAttachInBeaconDevice;

    @DatabaseField
    private String mbMessagePostUrl;

    @DatabaseField
    private String apiImageProviderEx;

    @DatabaseField
    private int userGroupSelectorPageId;

    @DatabaseField
    private String pollVoteUrl;

    @DatabaseField
    private String pollIsVotedUrl;

    @DatabaseField
    private String eventsTimeZone;

    @DatabaseField
    private String userFavoriteSchedulesUrl;

    @DatabaseField
    private String inBeaconAuthorizationToken;

    @DatabaseField
    private String sendScheduleRatingUrl;

    @DatabaseField
    private boolean scheduleRatingEnabled;

    @DatabaseField
    private boolean scheduleTimelineLocationEnabled;

    @DatabaseField
    private int calendarInitialTimeScale;

    /**
     * The two calendar view values are separate int columns, so each can be set independently;
     * neither setter reads the other.
     */
    @DatabaseField
    private int scheduleCalendarView, myScheduleCalendarView;

    @DatabaseField
    private int rateScheduleHoursLimit;

    @DatabaseField
    private String apiSwipeUserList;

    @DatabaseField
    private String apiSwipeUserRate;

    @DatabaseField
    private String apiSwipeMatchedUsers;

    @DatabaseField
    private boolean usersContactEnabled;

    @DatabaseField
    private String networkingInvitationsUrl;

    @DatabaseField
    private String networkingInvitationsReview;

    @DatabaseField
    private String networkingEditableFields;

    @DatabaseField
    private boolean networkingInvitationsEnabled;

    @DatabaseField
    private boolean networkingShowAllUsersEnabled;

    @DatabaseField
    private String networkingMeetingsUrl;

    /**
     * Seven floor order values share one declaration; like the sort orders above, they are stored
     * with no check that they are distinct.
     */
    @DatabaseField
    private int floorNoveltiesOrder, floorExhibitorsOrder, floorHorecasOrder, floorFacilityOrder,
            floorScheduleOrder, floorSponsorsOrder, floorUsersOrder;

    /**
     * Each bucket-list getter returns its stored string unchanged, so any joining of paths or
     * parameters is done by the caller.
     */
    @DatabaseField
    private String bucketListGetGoalsUrl, bucketListCreateGoalUrl,
            bucketListDeleteGoalUrl;

    /**
     * Seven timeline URLs share this declaration. Each column takes its field name exactly,
     * timeLineCreateReactieUrl included, so renaming a field changes the column it maps to.
     */
    @DatabaseField
    private String timeLineMessageDetailsUrl, timeLineMessagesUrl, timeLineCreateReactieUrl,
            timeLineLikeUrl, timeLineFlagMessageUrl, timeLineFlagReactionUrl,
            timeLineDeleteReactionUrl;

    /**
     * The column is named isBucketListButtonEnabled after this field, whatever the accessors are
     * called. The accessors are isBucketListButtonEnabled and setIsBucketListEnabled.
     */
    @DatabaseField
    private boolean isBucketListButtonEnabled;

    @DatabaseField
    private boolean timeLineTagsEnabled, userProfileTagsEnabled;

    /**
     * Six flags whose field names begin with "is" share this declaration. Each has an is-getter
     * and a setter without the prefix. ORMLite reaches the fields directly, by default, not
     * through these accessors.
     */
    @DatabaseField
    private boolean isExhibitorsNearByTabEnabled, isFacilityNearByTabEnabled, isVisitedNoveltyFunctionalityEnabled,
            isShowNextNovelty, isBucketDueRequired, isBucketPrivateEnabled;

    /**
     * ORMLite needs a no-argument constructor to create instances for the rows it reads. This one
     * leaves every field at its Java default (null, 0, false, 0.0f) until the ORM or a setter
     * fills it.
     */
    public ConfigModel() {
    }

    /**
     * Accessor pairs like this one read or write a single field with no checks; null is accepted
     * and returned as is.
     */
    public String getLookAndFeelURL() {
        return lookAndFeelURL;
    }

    public void setLookAndFeelURL(String lookAndFeelURL) {
        this.lookAndFeelURL = lookAndFeelURL;
    }

    public String getFacebookKey() {
        return facebookKey;
    }

    public void setFacebookKey(String facebookKey) {
        this.facebookKey = facebookKey;
    }

    public String getFacebookSecret() {
        return facebookSecret;
    }

    public void setFacebookSecret(String facebookSecret) {
        this.facebookSecret = facebookSecret;
    }

    public String getTwitterKey() {
        return twitterKey;
    }

    public void setTwitterKey(String twitterKey) {
        this.twitterKey = twitterKey;
    }

    public String getTwitterSecret() {
        return twitterSecret;
    }

    public void setTwitterSecret(String twitterSecret) {
        this.twitterSecret = twitterSecret;
    }

    /**
     * Returns the stored curVersion as is. The class never compares it with the other version
     * fields, so any such comparison is up to the caller.
     */
    public int getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(int curVersion) {
        this.curVersion = curVersion;
    }

    public String getMbUserRegisterUrl() {
        return mbUserRegisterUrl;
    }

    public void setMbUserRegisterUrl(String mbUserRegisterUrl) {
        this.mbUserRegisterUrl = mbUserRegisterUrl;
    }

    public String getMbUserEditUrl() {
        return mbUserEditUrl;
    }

    public void setMbUserEditUrl(String mbUserEditUrl) {
        this.mbUserEditUrl = mbUserEditUrl;
    }

    /**
     * Returns syncPeriod as set, which is 0 for an instance that was never loaded or given a
     * value.
     */
    public int getSyncPeriod() {
        return syncPeriod;
    }

    public void setSyncPeriod(int syncPeriod) {
        this.syncPeriod = syncPeriod;
    }

    /**
     * lastVerUrl is one of the six fields from the shared URL declaration; its getter returns the
     * string unchanged.
     */
    public String getLastVerUrl() {
        return lastVerUrl;
    }

    public void setLastVerUrl(String lastVerUrl) {
        this.lastVerUrl = lastVerUrl;
    }

    public String getDiffUpdateInfoUrl() {
        return diffUpdateInfoUrl;
    }

    public void setDiffUpdateInfoUrl(String diffUpdateInfoUrl) {
        this.diffUpdateInfoUrl = diffUpdateInfoUrl;
    }

    public int getRateScheduleHoursLimit() {
        return rateScheduleHoursLimit;
    }

    public void setRateScheduleHoursLimit(int rateScheduleHoursLimit) {
        this.rateScheduleHoursLimit = rateScheduleHoursLimit;
    }

    public String getNetworkingMeetingsUrl() {
        return networkingMeetingsUrl;
    }

    public void setNetworkingMeetingsUrl(String networkingMeetingsUrl) {
        this.networkingMeetingsUrl = networkingMeetingsUrl;
    }

    public String getNetworkingEditableFields() {
        return networkingEditableFields;
    }

    public void setNetworkingEditableFields(String networkingEditableFields) {
        this.networkingEditableFields = networkingEditableFields;
    }

    public String getNetworkingInvitationsUrl() {
        return networkingInvitationsUrl;
    }

    public void setNetworkingInvitationsUrl(String networkingInvitationsUrl) {
        this.networkingInvitationsUrl = networkingInvitationsUrl;
    }

    /**
     * networkingInvitationsEnabled and networkingInvitationsUrl are separate columns; setting the
     * flag to true does not require a URL to be present.
     */
    public boolean isNetworkingInvitationsEnabled() {
        return networkingInvitationsEnabled;
    }

    public void setNetworkingInvitationsEnabled(boolean networkingInvitationsEnabled) {
        this.networkingInvitationsEnabled = networkingInvitationsEnabled;
    }

    public String getNetworkingInvitationsReview() {
        return networkingInvitationsReview;
    }

    public void setNetworkingInvitationsReview(String networkingInvitationsReview) {
        this.networkingInvitationsReview = networkingInvitationsReview;
    }

    public boolean isNetworkingShowAllUsersEnabled() {
        return networkingShowAllUsersEnabled;
    }

    public void setNetworkingShowAllUsersEnabled(boolean networkingShowAllUsersEnabled) {
        this.networkingShowAllUsersEnabled = networkingShowAllUsersEnabled;
    }

    public boolean isScoreEnabled() {
        return scoreEnabled;
    }

    public void setScoreEnabled(boolean scoreEnabled) {
        this.scoreEnabled = scoreEnabled;
    }

    public int getCalendarInitialTimeScale() {
        return calendarInitialTimeScale;
    }

    public void setCalendarInitialTimeScale(int calendarInitialTimeScale) {
        this.calendarInitialTimeScale = calendarInitialTimeScale;
    }

    public int getScheduleCalendarView() {
        return scheduleCalendarView;
    }

    public void setScheduleCalendarView(int scheduleCalendarView) {
        this.scheduleCalendarView = scheduleCalendarView;
    }

    public int getMyScheduleCalendarView() {
        return myScheduleCalendarView;
    }

    public void setMyScheduleCalendarView(int myScheduleCalendarView) {
        this.myScheduleCalendarView = myScheduleCalendarView;
    }

    public boolean isScheduleTimelineLocationEnabled() {
        return scheduleTimelineLocationEnabled;
    }

    public void setScheduleTimelineLocationEnabled(boolean scheduleTimelineLocationEnabled) {
        this.scheduleTimelineLocationEnabled = scheduleTimelineLocationEnabled;
    }

    public boolean isScheduleRatingEnabled() {
        return scheduleRatingEnabled;
    }

    public void setScheduleRatingEnabled(boolean scheduleRatingEnabled) {
        this.scheduleRatingEnabled = scheduleRatingEnabled;
    }

    /**
     * sendScheduleRatingUrl is independent of scheduleRatingEnabled and rateScheduleHoursLimit.
     * They are separate columns, and setting one leaves the others as they were.
     */
    public String getSendScheduleRatingUrl() {
        return sendScheduleRatingUrl;
    }

    public void setSendScheduleRatingUrl(String sendScheduleRatingUrl) {
        this.sendScheduleRatingUrl = sendScheduleRatingUrl;
    }

    /**
     * diffUpdateUrl and diffUpdateInfoUrl are two distinct columns with their own accessors, so
     * writing one leaves the other untouched.
     */
    public String getDiffUpdateUrl() {
        return diffUpdateUrl;
    }

    public void setDiffUpdateUrl(String diffUpdateUrl) {
        this.diffUpdateUrl = diffUpdateUrl;
    }

    /**
     * Java allows a field to be declared after the methods that use it, and ORMLite still maps it
     * because it finds annotated fields by reflection over the whole class, not by position.
     */
    @DatabaseField
    private String diffUpdateUrl;

    public int getDefaultFloorId() {
        return defaultFloorId;
    }

    public void setDefaultFloorId(int defaultFloorId) {
        this.defaultFloorId = defaultFloorId;
    }

    public int getProgramSortOrder() {
        return programSortOrder;
    }

    public void setProgramSortOrder(int programSortOrder) {
        this.programSortOrder = programSortOrder;
    }

    public String getFacebookSharingCallback() {
        return facebookSharingCallback;
    }

    public void setFacebookSharingCallback(String facebookSharingCallback) {
        this.facebookSharingCallback = facebookSharingCallback;
    }

    public String getTwitterSharingCallback() {
        return twitterSharingCallback;
    }

    public void setTwitterSharingCallback(String twitterSharingCallback) {
        this.twitterSharingCallback = twitterSharingCallback;
    }

    public String getLinkedinSharingCallback() {
        return linkedinSharingCallback;
    }

    public void setLinkedinSharingCallback(String linkedinSharingCallback) {
        this.linkedinSharingCallback = linkedinSharingCallback;
    }

    public int getTwitterUpdateInterval() {
        return twitterUpdateInterval;
    }

    public void setTwitterUpdateInterval(int twitterUpdateInterval) {
        this.twitterUpdateInterval = twitterUpdateInterval;
    }

    /**
     * exhibSortOrder and the six sort-order fields after it are declared below their accessors,
     * but they behave like every other int column.
     */
    public int getExhibSortOrder() {
        return exhibSortOrder;
    }

    public void setExhibSortOrder(int exhibSortOrder) {
        this.exhibSortOrder = exhibSortOrder;
    }

    public int getSponsorSortOrder() {
        return sponsorSortOrder;
    }

    public void setSponsorSortOrder(int sponsorSortOrder) {
        this.sponsorSortOrder = sponsorSortOrder;
    }

    public int getNewsSortOrder() {
        return newsSortOrder;
    }

    public void setNewsSortOrder(int newsSortOrder) {
        this.newsSortOrder = newsSortOrder;
    }

    public int getHorecasSortOrder() {
        return horecasSortOrder;
    }

    public void setHorecasSortOrder(int horecasSortOrder) {
        this.horecasSortOrder = horecasSortOrder;
    }

    public int getTouristSortOrder() {
        return touristSortOrder;
    }

    public void setTouristSortOrder(int touristSortOrder) {
        this.touristSortOrder = touristSortOrder;
    }

    public int getTouristBSortOrder() {
        return touristBSortOrder;
    }

    public void setTouristBSortOrder(int touristBSortOrder) {
        this.touristBSortOrder = touristBSortOrder;
    }

    public int getParticipantsUsersSortOrder() {
        return participantsUsersSortOrder;
    }

    public void setParticipantsUsersSortOrder(int participantsUsersSortOrder) {
        this.participantsUsersSortOrder = participantsUsersSortOrder;
    }

    /**
     * These seven sort-order columns follow the same defaults as the rest: int type, 0 before
     * loading, and no range check.
     */
    @DatabaseField
    private int exhibSortOrder;

    @DatabaseField
    private int sponsorSortOrder;

    @DatabaseField
    private int newsSortOrder;

    @DatabaseField
    private int horecasSortOrder;

    @DatabaseField
    private int touristSortOrder;

    @DatabaseField
    private int touristBSortOrder;

    /**
     * participantsUsersSortOrder ends this group; its accessor pair sits just above.
     */
    @DatabaseField
    private int participantsUsersSortOrder;

    /**
     * defaultLanguage is a free-form string; it is not checked against the FR, EN, DE and NL
     * suffixes used by the login text fields.
     */
    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public int getSpeakersSortOrder() {
        return speakersSortOrder;
    }

    public void setSpeakersSortOrder(int speakersSortOrder) {
        this.speakersSortOrder = speakersSortOrder;
    }

    public int getConnectSortOrder() {
        return connectSortOrder;
    }

    public void setConnectSortOrder(int connectSortOrder) {
        this.connectSortOrder = connectSortOrder;
    }

    public int getFacilitySortOrder() {
        return facilitySortOrder;
    }

    public void setFacilitySortOrder(int facilitySortOrder) {
        this.facilitySortOrder = facilitySortOrder;
    }

    public int getNoveltySortOrder() {
        return noveltySortOrder;
    }

    public void setNoveltySortOrder(int noveltySortOrder) {
        this.noveltySortOrder = noveltySortOrder;
    }

    /**
     * Each default image id is read on its own with no shared fallback, so an unset news id
     * returns 0 even when the other image ids hold values.
     */
    public int getImagesDefaultNewsId() {
        return imagesDefaultNewsId;
    }

    public void setImagesDefaultNewsId(int imagesDefaultNewsId) {
        this.imagesDefaultNewsId = imagesDefaultNewsId;
    }

    public int getImagesDefaultSchedulesId() {
        return imagesDefaultSchedulesId;
    }

    public void setImagesDefaultSchedulesId(int imagesDefaultSchedulesId) {
        this.imagesDefaultSchedulesId = imagesDefaultSchedulesId;
    }
    public int getImagesDefaultFacilitiesId() {
        return imagesDefaultFacilitiesId;
    }

    public void setImagesDefaultFacilitiesId(int imagesDefaultFacilitiesId) {
        this.imagesDefaultFacilitiesId = imagesDefaultFacilitiesId;
    }

    public int getImagesDefaultHorecaId() {
        return imagesDefaultHorecaId;
    }

    public void setImagesDefaultHorecaId(int imagesDefaultHorecaId) {
        this.imagesDefaultHorecaId = imagesDefaultHorecaId;
    }

    public int getImagesDefaultNoveltiesId() {
        return imagesDefaultNoveltiesId;
    }

    public void setImagesDefaultNoveltiesId(int imagesDefaultNoveltiesId) {
        this.imagesDefaultNoveltiesId = imagesDefaultNoveltiesId;
    }

    public int getImagesDefaultSponsorsId() {
        return imagesDefaultSponsorsId;
    }

    public void setImagesDefaultSponsorsId(int imagesDefaultSponsorsId) {
        this.imagesDefaultSponsorsId = imagesDefaultSponsorsId;
    }

    public int getImagesDefaultSpeakersId() {
        return imagesDefaultSpeakersId;
    }

    public void setImagesDefaultSpeakersId(int imagesDefaultSpeakersId) {
        this.imagesDefaultSpeakersId = imagesDefaultSpeakersId;
    }

    public int getImagesDefaultParticipantsId() {
        return imagesDefaultParticipantsId;
    }

    public void setImagesDefaultParticipantsId(int imagesDefaultParticipantsId) {
        this.imagesDefaultParticipantsId = imagesDefaultParticipantsId;
    }

    public int getImagesDefaultExhibitorsId() {
        return imagesDefaultExhibitorsId;
    }

    public void setImagesDefaultExhibitorsId(int imagesDefaultExhibitorsId) {
        this.imagesDefaultExhibitorsId = imagesDefaultExhibitorsId;
    }

    public int getImagesDefaultAuctionsId() {
        return imagesDefaultAuctionsId;
    }

    public void setImagesDefaultAuctionsId(int imagesDefaultAuctionsId) {
        this.imagesDefaultAuctionsId = imagesDefaultAuctionsId;
    }

    public int getImagesDefaultDevicesId() {
        return imagesDefaultDevicesId;
    }

    public void setImagesDefaultDevicesId(int imagesDefaultDevicesId) {
        this.imagesDefaultDevicesId = imagesDefaultDevicesId;
    }

    /**
     * notificationsRegisterLink and notificationsUnregisterUrl come from the same declaration of
     * plain strings, and each has its own accessor pair.
     */
    public String getNotificationsRegisterLink() {
        return notificationsRegisterLink;
    }

    public void setNotificationsRegisterLink(String notificationsRegisterLink) {
        this.notificationsRegisterLink = notificationsRegisterLink;
    }

    public String getNotificationsUnregisterUrl() {
        return notificationsUnregisterUrl;
    }

    public void setNotificationsUnregisterUrl(String notificationsUnregisterUrl) {
        this.notificationsUnregisterUrl = notificationsUnregisterUrl;
    }

    public int getImagesDefaultTouristicInfoId() {
        return imagesDefaultTouristicInfoId;
    }

    public void setImagesDefaultTouristicInfoId(int imagesDefaultTouristicInfoId) {
        this.imagesDefaultTouristicInfoId = imagesDefaultTouristicInfoId;
    }

    public int getImagesDefaultTouristicInfoBId() {
        return imagesDefaultTouristicInfoBId;
    }

    public void setImagesDefaultTouristicInfoBId(int imagesDefaultTouristicInfoBId) {
        this.imagesDefaultTouristicInfoBId = imagesDefaultTouristicInfoBId;
    }

    public String getSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(String sendEmail) {
        this.sendEmail = sendEmail;
    }

    public String getParticipantsCode() {
        return participantsCode;
    }

    /**
     * This setter and the appPassword accessors use a different brace layout, but each is still a
     * single field access.
     */
    public void setParticipantsCode(String participantsCode)
    {
        this.participantsCode = participantsCode;
    }

    public String getAppPassword()
    {
        return appPassword;
    }
    public void setAppPassword(String appPassword)
    {
        this.appPassword = appPassword;
    }

    public String getLoginMessageNL() {
        return loginMessageNL;
    }

    public void setLoginMessageNL(String loginMessageNL) {
        this.loginMessageNL = loginMessageNL;
    }

    public String getLoginErrorNL() {
        return loginErrorNL;
    }

    public void setLoginErrorNL(String loginErrorNL) {
        this.loginErrorNL = loginErrorNL;
    }

    public String getLoginErrorEN() {
        return loginErrorEN;
    }

    public void setLoginErrorEN(String loginErrorEN) {
        this.loginErrorEN = loginErrorEN;
    }

    public String getLoginMessageFR() {
        return loginMessageFR;
    }

    public void setLoginMessageFR(String loginMessageFR) {
        this.loginMessageFR = loginMessageFR;
    }

    public String getLoginErrorFR() {
        return loginErrorFR;
    }

    public void setLoginErrorFR(String loginErrorFR) {
        this.loginErrorFR = loginErrorFR;
    }

    public String getLoginMessageEN() {
        return loginMessageEN;
    }

    public void setLoginMessageEN(String loginMessageEN) {
        this.loginMessageEN = loginMessageEN;
    }

    /**
     * The getter returns an int while the setter takes a String, so a value written through
     * setParticipantsContact is only checked for being a number when it is read back here.
     */
    public int getParticipantsContact() {
        // TextUtils.isEmpty treats both null and "" as empty and yields 0; otherwise
        // Integer.valueOf parses the text and unboxing gives the int. For example "42" gives 42,
        // null or "" gives 0, and "abc", " 42" or "3000000000" (above Integer.MAX_VALUE) throw
        // NumberFormatException to the caller.
        return TextUtils.isEmpty(participantsContact) ? 0 : Integer.valueOf(participantsContact);
    }

    /**
     * No parsing happens here. Any string is accepted and stored, and a non-numeric one fails only
     * later, inside getParticipantsContact.
     */
    public void setParticipantsContact(String participantsContact) {
        this.participantsContact = participantsContact;
    }

    /**
     * Follows getParticipantsContact for the speakersContact column: a String column is returned
     * as an int.
     */
    public int getSpeakersContact() {

        // The parsing rules match the participants version. Null or "" gives 0 and "7" gives 7.
        // "-3" gives -3 because Integer.valueOf accepts a leading minus sign, while "7.5" throws
        // NumberFormatException.
        return TextUtils.isEmpty(speakersContact) ? 0 : Integer.valueOf(speakersContact);
    }

    /**
     * Stores the raw text. Checking is left to getSpeakersContact, which parses on every call and
     * does not cache the int.
     */
    public void setSpeakersContact(String speakersContact) {
        this.speakersContact = speakersContact;
    }

    public String getMbUserLinkedinUrl() {
        return mbUserLinkedinUrl;
    }

    public void setMbUserLinkedinUrl(String mbUserLinkedinUrl) {
        this.mbUserLinkedinUrl = mbUserLinkedinUrl;
    }

    /**
     * Returns the Date object held by this model, not a copy, so a caller that modifies it changes
     * what a later save would persist.
     */
    public Date getEventDateStart() {
        return eventDateStart;
    }

    /**
     * Stores the reference as given, and null is accepted. A caller that keeps and later changes
     * the Date it passed in also changes this model.
     */
    public void setEventDateStart(Date eventDateStart) {
        this.eventDateStart = eventDateStart;
    }

    /**
     * The same sharing applies to the end date: the returned Date is the model's own instance.
     */
    public Date getEventDateEnd() {
        return eventDateEnd;
    }

    /**
     * No check ties eventDateEnd to eventDateStart, so an end earlier than the start is stored as
     * given.
     */
    public void setEventDateEnd(Date eventDateEnd) {
        this.eventDateEnd = eventDateEnd;
    }

    /**
     * eventCode is an int column, while participantsCode is a String column with plain String
     * accessors.
     */
    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public String getMbUserTwitterUrl() {
        return mbUserTwitterUrl;
    }

    public void setMbUserTwitterUrl(String mbUserTwitterUrl) {
        this.mbUserTwitterUrl = mbUserTwitterUrl;
    }

    public String getMbUserFacebookUrl() {
        return mbUserFacebookUrl;
    }

    public void setMbUserFacebookUrl(String mbUserFacebookUrl) {
        this.mbUserFacebookUrl = mbUserFacebookUrl;
    }

    public String getMbUserGoogleUrl() {
        return mbUserGoogleUrl;
    }

    public void setMbUserGoogleUrl(String mbUserGoogleUrl) {
        this.mbUserGoogleUrl = mbUserGoogleUrl;
    }

    public String getMbUserFriendsUrl() {
        return mbUserFriendsUrl;
    }

    public void setMbUserFriendsUrl(String mbUserFriendsUrl) {
        this.mbUserFriendsUrl = mbUserFriendsUrl;
    }
    public String getMbUserFavoritesUrl() {
        return mbUserFavoritesUrl;
    }

    public void setMbUserFavoritesUrl(String mbUserFavoritesUrl) {
        this.mbUserFavoritesUrl = mbUserFavoritesUrl;
    }

    public String getMbUserPassword() {
        return mbUserPassword;
    }

    public void setMbUserPassword(String mbUserPassword) {
        this.mbUserPassword = mbUserPassword;
    }

    public String getMbUserUpdatePassword() {
        return mbUserUpdatePassword;
    }

    public void setMbUserUpdatePassword(String mbUserUpdatePassword) {
        this.mbUserUpdatePassword = mbUserUpdatePassword;
    }

    public String getMbUserCreate() {
        return mbUserCreate;
    }

    public void setMbUserCreate(String mbUserCreate) {
        this.mbUserCreate = mbUserCreate;
    }

    public String getMbUserUpdateImage() {
        return mbUserUpdateImage;
    }

    public void setMbUserUpdateImage(String mbUserUpdateImage) {
        this.mbUserUpdateImage = mbUserUpdateImage;
    }

    public String getMbUserRecoverPassword() {
        return mbUserRecoverPassword;
    }

    public void setMbUserRecoverPassword(String mbUserRecoverPassword) {
        this.mbUserRecoverPassword = mbUserRecoverPassword;
    }

    /**
     * The four current-version counters are read and written one at a time; no method updates them
     * together.
     */
    public int getCurrentVersionParticipants() {
        return currentVersionParticipants;
    }

    public void setCurrentVersionParticipants(int currentVersionParticipants) {
        this.currentVersionParticipants = currentVersionParticipants;
    }

    public int getCurrentVersionNetworkingUsers() {
        return currentVersionNetworkingUsers;
    }

    public void setCurrentVersionNetworkingUsers(int currentVersionNetworkingUsers) {
        this.currentVersionNetworkingUsers = currentVersionNetworkingUsers;
    }

    public int getCurrentVersionNotifications() {
        return currentVersionNotifications;
    }

    public void setCurrentVersionNotifications(int currentVersionNotifications) {
        this.currentVersionNotifications = currentVersionNotifications;
    }

    public int getCurrentVersionNotificationsForUser() {
        return currentVersionNotificationsForUser;
    }

    public void setCurrentVersionNotificationsForUser(int currentVersionNotificationsForUser) {
        this.currentVersionNotificationsForUser = currentVersionNotificationsForUser;
    }

    /**
     * Unread counts are stored values, not computed ones. They change only when a setter is called
     * or a row is loaded.
     */
    public int getConnectUnreadMessages() {
        return connectUnreadMessages;
    }

    public void setConnectUnreadMessages(int connectUnreadMessages) {
        this.connectUnreadMessages = connectUnreadMessages;
    }

    public int getConnectLastMessageId() {
        return connectLastMessageId;
    }

    public void setConnectLastMessageId(int connectLastMessageId) {
        this.connectLastMessageId = connectLastMessageId;
    }

    public int getConnectUnreadPrivateMessages() {
        return connectUnreadPrivateMessages;
    }

    public void setConnectUnreadPrivateMessages(int connectUnreadPrivateMessages) {
        this.connectUnreadPrivateMessages = connectUnreadPrivateMessages;
    }

    public int getConnectLastPrivateMessageId() {
        return connectLastPrivateMessageId;
    }

    public void setConnectLastPrivateMessageId(int connectLastPrivateMessageId) {
        this.connectLastPrivateMessageId = connectLastPrivateMessageId;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getTwitterOfficialUrl() {
        return twitterOfficialUrl;
    }

    public void setTwitterOfficialUrl(String twitterOfficialUrl) {
        this.twitterOfficialUrl = twitterOfficialUrl;
    }

    public String getLinkedinKey() {
        return linkedinKey;
    }

    public void setLinkedinKey(String linkedinKey) {
        this.linkedinKey = linkedinKey;
    }

    public String getLinkedinSecret() {
        return linkedinSecret;
    }

    public void setLinkedinSecret(String linkedinSecret) {
        this.linkedinSecret = linkedinSecret;
    }

    public String getMbUserRegisterSocialURL() {
        return mbUserRegisterSocialURL;
    }

    public void setMbUserRegisterSocialURL(String mbUserRegisterSocialURL) {
        this.mbUserRegisterSocialURL = mbUserRegisterSocialURL;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    /**
     * The accessors are named DefaultShareUrl, but the field and its column are shareUrl, so code
     * that queries by column name must use shareUrl.
     */
    public String getDefaultShareUrl() {
        return shareUrl;
    }

    /**
     * Writes shareUrl, the same field that getDefaultShareUrl reads.
     */
    public void setDefaultShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getStaticUrl() {
        return staticUrl;
    }

    public void setStaticUrl(String staticUrl) {
        this.staticUrl = staticUrl;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getWebContainer1() {
        return webContainer1;
    }

    public void setWebContainer1(String webContainer1) {
        this.webContainer1 = webContainer1;
    }

    public String getWebContainer2() {
        return webContainer2;
    }

    public void setWebContainer2(String webContainer2) {
        this.webContainer2 = webContainer2;
    }

    public String getWebContainer3() {
        return webContainer3;
    }

    public void setWebContainer3(String webContainer3) {
        this.webContainer3 = webContainer3;
    }

    /**
     * Returns the float as stored. Widening it to double afterwards does not bring back the digits
     * lost when it was assigned as a float.
     */
    public float getMapLatitude() {
        return mapLatitude;
    }

    /**
     * A double value passed here needs an explicit cast to float, and that cast is where rounding
     * to float precision happens.
     */
    public void setMapLatitude(float mapLatitude) {
        this.mapLatitude = mapLatitude;
    }

    public float getMapLongitude() {
        return mapLongitude;
    }

    public void setMapLongitude(float mapLongitude) {
        this.mapLongitude = mapLongitude;
    }

    /**
     * Delta values are stored with no sign or range check, so a zero or negative span is kept as
     * given.
     */
    public float getMapLatitudeDelta() {
        return mapLatitudeDelta;
    }

    public void setMapLatitudeDelta(float mapLatitudeDelta) {
        this.mapLatitudeDelta = mapLatitudeDelta;
    }

    public float getMapLongitudeDelta() {
        return mapLongitudeDelta;
    }

    public void setMapLongitudeDelta(float mapLongitudeDelta) {
        this.mapLongitudeDelta = mapLongitudeDelta;
    }

    public String getIndoorsApiKey() {
        return indoorsApiKey;
    }

    public void setIndoorsApiKey(String indoorsApiKey) {
        this.indoorsApiKey = indoorsApiKey;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public String getExternalLoginUrl() {
        return externalLoginUrl;
    }

    public void setExternalLoginUrl(String externalLoginUrl) {
        this.externalLoginUrl = externalLoginUrl;
    }

    public boolean isDisplayExternalLoginOnStartUp() {
        return displayExternalLoginOnStartUp;
    }

    public void setDisplayExternalLoginOnStartUp(boolean displayExternalLoginOnStartUp) {
        this.displayExternalLoginOnStartUp = displayExternalLoginOnStartUp;
    }

    /**
     * This boolean accessor uses the get prefix rather than is; it still returns the field
     * directly, like the others.
     */
    public boolean getExternalSocialLoginEnabled() {
        return externalSocialLoginEnabled;
    }

    public void setExternalSocialLoginEnabled(boolean externalSocialLoginEnabled) {
        this.externalSocialLoginEnabled = externalSocialLoginEnabled;
    }

    public boolean isExternalSkipButtonEnabled() {
        return externalSkipButtonEnabled;
    }

    public void setExternalSkipButtonEnabled(boolean externalSkipButtonEnabled) {
        this.externalSkipButtonEnabled = externalSkipButtonEnabled;
    }

    public boolean isExternalRegisterButtonEnabled() {
        return externalRegisterButtonEnabled;
    }

    public void setExternalRegisterButtonEnabled(boolean externalRegisterButtonEnabled) {
        this.externalRegisterButtonEnabled = externalRegisterButtonEnabled;
    }

    public String getExternalLoginMessageEN() {
        return externalLoginMessageEN;
    }

    public void setExternalLoginMessageEN(String externalLoginMessageEN) {
        this.externalLoginMessageEN = externalLoginMessageEN;
    }

    public String getExternalLoginMessageNL() {
        return externalLoginMessageNL;
    }

    public void setExternalLoginMessageNL(String externalLoginMessageNL) {
        this.externalLoginMessageNL = externalLoginMessageNL;
    }

    public String getExternalLoginErrorEN() {
        return externalLoginErrorEN;
    }

    public void setExternalLoginErrorEN(String externalLoginErrorEN) {
        this.externalLoginErrorEN = externalLoginErrorEN;
    }

    public String getExternalLoginErrorNL() {
        return externalLoginErrorNL;
    }

    public void setExternalLoginErrorNL(String externalLoginErrorNL) {
        this.externalLoginErrorNL = externalLoginErrorNL;
    }

    public String getExternalLoginMessageFR() {
        return externalLoginMessageFR;
    }

    public void setExternalLoginMessageFR(String externalLoginMessageFR) {
        this.externalLoginMessageFR = externalLoginMessageFR;
    }

    public String getExternalLoginErrorFR() {
        return externalLoginErrorFR;
    }

    public void setExternalLoginErrorFR(String externalLoginErrorFR) {
        this.externalLoginErrorFR = externalLoginErrorFR;
    }

    /**
     * The inBeacon client id and secret are stored verbatim, like the other key strings, and
     * returned unchanged.
     */
    public String getInBeaconClientId() {
        return inBeaconClientId;
    }

    public void setInBeaconClientId(String inBeaconClientId) {
        this.inBeaconClientId = inBeaconClientId;
    }

    public String getInBeaconClientSecret() {
        return inBeaconClientSecret;
    }

    public void setInBeaconClientSecret(String inBeaconClientSecret) {
        this.inBeaconClientSecret = inBeaconClientSecret;
    }

    public boolean isExternalFavoritesEnabled() {
        return externalFavoritesEnabled;
    }

    public void setExternalFavoritesEnabled(boolean externalFavoritesEnabled) {
        this.externalFavoritesEnabled = externalFavoritesEnabled;
    }

    public boolean isNewsHtmlDescriptionEnabled() {
        return newsHtmlDescriptionEnabled;
    }

    public void setNewsHtmlDescriptionEnabled(boolean newsHtmlDescriptionEnabled) {
        this.newsHtmlDescriptionEnabled = newsHtmlDescriptionEnabled;
    }

    public boolean isExhibitorsNavigationButtonEnabled() {
        return exhibitorsNavigationButtonEnabled;
    }

    public void setExhibitorsNavigationButtonEnabled(boolean exhibitorsNavigationButtonEnabled) {
        this.exhibitorsNavigationButtonEnabled = exhibitorsNavigationButtonEnabled;
    }

    public String getMbMessagesListUrl() {
        return mbMessagesListUrl;
    }

    public void setMbMessagesListUrl(String mbMessagesListUrl) {
        this.mbMessagesListUrl = mbMessagesListUrl;
    }

    public String getMbPrivateMessagesListUrl() {
        return mbPrivateMessagesListUrl;
    }

    public void setMbPrivateMessagesListUrl(String mbPrivateMessagesListUrl) {
        this.mbPrivateMessagesListUrl = mbPrivateMessagesListUrl;
    }

    public String getPublicEventsUrl() {
        return publicEventsUrl;
    }

    public void setPublicEventsUrl(String publicEventsUrl) {
        this.publicEventsUrl = publicEventsUrl;
    }

    public String getMbAttachInBeaconDevice() {
        return mbAttachInBeaconDevice;
    }

    public void setMbAttachInBeaconDevice(String mbAttachInBeaconDevice) {
        this.mbAttachInBeaconDevice = mbAttachInBeaconDevice;
    }

    public String getMbMessagePostUrl() {
        return mbMessagePostUrl;
    }

    public void setMbMessagePostUrl(String mbMessagePostUrl) {
        this.mbMessagePostUrl = mbMessagePostUrl;
    }

    public String getApiImageProviderEx() {
        return apiImageProviderEx;
    }

    public void setApiImageProviderEx(String apiImageProviderEx) {
        this.apiImageProviderEx = apiImageProviderEx;
    }

    /**
     * userGroupSelectorPageId is an int id with the same 0 default as the other ids.
     */
    public int getUserGroupSelectorPageId() {
        return userGroupSelectorPageId;
    }

    public void setUserGroupSelectorPageId(int userGroupSelectorPageId) {
        this.userGroupSelectorPageId = userGroupSelectorPageId;
    }

    public String getPollVoteUrl() {
        return pollVoteUrl;
    }

    public void setPollVoteUrl(String pollVoteUrl) {
        this.pollVoteUrl = pollVoteUrl;
    }

    public String getPollIsVotedUrl() {
        return pollIsVotedUrl;
    }

    public void setPollIsVotedUrl(String pollIsVotedUrl) {
        this.pollIsVotedUrl = pollIsVotedUrl;
    }

    /**
     * eventsTimeZone is stored as a string and never parsed here, so an invalid zone id shows up
     * only in the code that converts it.
     */
    public String getEventsTimeZone() {
        return eventsTimeZone;
    }

    public void setEventsTimeZone(String eventsTimeZone) {
        this.eventsTimeZone = eventsTimeZone;
    }

    public String getUserFavoriteSchedulesUrl() {
        return userFavoriteSchedulesUrl;
    }

    public void setUserFavoriteSchedulesUrl(String userFavoriteSchedulesUrl) {
        this.userFavoriteSchedulesUrl = userFavoriteSchedulesUrl;
    }

    /**
     * The three swipe API strings are stored and returned unchanged, with null for any that were
     * never set or loaded.
     */
    public String getApiSwipeUserList() {
        return apiSwipeUserList;
    }

    public void setApiSwipeUserList(String apiSwipeUserList) {
        this.apiSwipeUserList = apiSwipeUserList;
    }

    public String getApiSwipeUserRate() {
        return apiSwipeUserRate;
    }

    public void setApiSwipeUserRate(String apiSwipeUserRate) {
        this.apiSwipeUserRate = apiSwipeUserRate;
    }

    public String getApiSwipeMatchedUsers() {
        return apiSwipeMatchedUsers;
    }

    public void setApiSwipeMatchedUsers(String apiSwipeMatchedUsers) {
        this.apiSwipeMatchedUsers = apiSwipeMatchedUsers;
    }

    /**
     * A destination that was never set reads as 0.0, the same value a real coordinate at 0 degrees
     * would have.
     */
    public float getRouteDestLatitude() {
        return routeDestLatitude;
    }

    public void setRouteDestLatitude(float routeDestLatitude) {
        this.routeDestLatitude = routeDestLatitude;
    }

    public float getRouteDestLongitude() {
        return routeDestLongitude;
    }

    public void setRouteDestLongitude(float routeDestLongitude) {
        this.routeDestLongitude = routeDestLongitude;
    }

    public boolean isUsersContactEnabled() {
        return usersContactEnabled;
    }

    public void setUsersContactEnabled(boolean usersContactEnabled) {
        this.usersContactEnabled = usersContactEnabled;
    }

    /**
     * Floor order getters return what was set with no normalization, so two entries given equal
     * values stay equal.
     */
    public int getFloorNoveltiesOrder() {
        return floorNoveltiesOrder;
    }

    public void setFloorNoveltiesOrder(int floorNoveltiesOrder) {
        this.floorNoveltiesOrder = floorNoveltiesOrder;
    }

    public int getFloorExhibitorsOrder() {
        return floorExhibitorsOrder;
    }

    public void setFloorExhibitorsOrder(int floorExhibitorsOrder) {
        this.floorExhibitorsOrder = floorExhibitorsOrder;
    }

    public int getFloorHorecasOrder() {
        return floorHorecasOrder;
    }

    public void setFloorHorecasOrder(int floorHorecasOrder) {
        this.floorHorecasOrder = floorHorecasOrder;
    }

    public int getFloorFacilityOrder() {
        return floorFacilityOrder;
    }

    public void setFloorFacilityOrder(int floorFacilityOrder) {
        this.floorFacilityOrder = floorFacilityOrder;
    }

    public int getFloorScheduleOrder() {
        return floorScheduleOrder;
    }

    public void setFloorScheduleOrder(int floorScheduleOrder) {
        this.floorScheduleOrder = floorScheduleOrder;
    }

    public int getFloorSponsorsOrder() {
        return floorSponsorsOrder;
    }

    public void setFloorSponsorsOrder(int floorSponsorsOrder) {
        this.floorSponsorsOrder = floorSponsorsOrder;
    }

    public int getFloorUsersOrder() {
        return floorUsersOrder;
    }

    public void setFloorUsersOrder(int floorUsersOrder) {
        this.floorUsersOrder = floorUsersOrder;
    }

    public int getImagesDefaultContentListId() {
        return imagesDefaultContentListId;
    }

    public void setImagesDefaultContentListId(int imagesDefaultContentListId) {
        this.imagesDefaultContentListId = imagesDefaultContentListId;
    }

    /**
     * Each bucket-list URL getter returns null until a value is stored or loaded.
     */
    public String getBucketListGetGoalsUrl() {
        return bucketListGetGoalsUrl;
    }

    public void setBucketListGetGoalsUrl(String bucketListGetGoalsUrl) {
        this.bucketListGetGoalsUrl = bucketListGetGoalsUrl;
    }

    public String getBucketListCreateGoalUrl() {
        return bucketListCreateGoalUrl;
    }

    public void setBucketListCreateGoalUrl(String bucketListCreateGoalUrl) {
        this.bucketListCreateGoalUrl = bucketListCreateGoalUrl;
    }

    public int getImagesDefaultContentPageId() {
        return imagesDefaultContentPageId;
    }

    public void setImagesDefaultContentPageId(int imagesDefaultContentPageId) {
        this.imagesDefaultContentPageId = imagesDefaultContentPageId;
    }

    public String getBucketListDeleteGoalUrl() {
        return bucketListDeleteGoalUrl;
    }

    public void setBucketListDeleteGoalUrl(String bucketListDeleteGoalUrl) {
        this.bucketListDeleteGoalUrl = bucketListDeleteGoalUrl;
    }

    /**
     * The timeline URL accessors are seven get/set pairs, one for each field of the shared
     * timeline declaration.
     */
    public String getTimeLineMessageDetailsUrl() {
        return timeLineMessageDetailsUrl;
    }

    public void setTimeLineMessageDetailsUrl(String timeLineMessageDetailsUrl) {
        this.timeLineMessageDetailsUrl = timeLineMessageDetailsUrl;
    }

    public String getTimeLineMessagesUrl() {
        return timeLineMessagesUrl;
    }

    public void setTimeLineMessagesUrl(String timeLineMessagesUrl) {
        this.timeLineMessagesUrl = timeLineMessagesUrl;
    }

    public String getTimeLineCreateReactieUrl() {
        return timeLineCreateReactieUrl;
    }

    public void setTimeLineCreateReactieUrl(String timeLineCreateReactieUrl) {
        this.timeLineCreateReactieUrl = timeLineCreateReactieUrl;
    }

    public String getTimeLineLikeUrl() {
        return timeLineLikeUrl;
    }

    public void setTimeLineLikeUrl(String timeLineLikeUrl) {
        this.timeLineLikeUrl = timeLineLikeUrl;
    }

    public String getTimeLineFlagMessageUrl() {
        return timeLineFlagMessageUrl;
    }

    public void setTimeLineFlagMessageUrl(String timeLineFlagMessageUrl) {
        this.timeLineFlagMessageUrl = timeLineFlagMessageUrl;
    }

    public String getTimeLineFlagReactionUrl() {
        return timeLineFlagReactionUrl;
    }

    public void setTimeLineFlagReactionUrl(String timeLineFlagReactionUrl) {
        this.timeLineFlagReactionUrl = timeLineFlagReactionUrl;
    }

    public String getTimeLineDeleteReactionUrl() {
        return timeLineDeleteReactionUrl;
    }

    public void setTimeLineDeleteReactionUrl(String timeLineDeleteReactionUrl) {
        this.timeLineDeleteReactionUrl = timeLineDeleteReactionUrl;
    }

    public boolean isTimeLineTagsEnabled() {
        return timeLineTagsEnabled;
    }

    public void setTimeLineTagsEnabled(boolean timeLineTagsEnabled) {
        this.timeLineTagsEnabled = timeLineTagsEnabled;
    }

    public boolean isUserProfileTagsEnabled() {
        return userProfileTagsEnabled;
    }

    public void setUserProfileTagsEnabled(boolean userProfileTagsEnabled) {
        this.userProfileTagsEnabled = userProfileTagsEnabled;
    }

    /**
     * Reads isBucketListButtonEnabled. The matching setter is named setIsBucketListEnabled, so
     * look for that name when tracing writes.
     */
    public boolean isBucketListButtonEnabled() {
        return isBucketListButtonEnabled;
    }

    /**
     * Writes the same field that isBucketListButtonEnabled reads. The assignment reaches the field
     * without "this." because the parameter has a different name and does not shadow it.
     */
    public void setIsBucketListEnabled(boolean bucketListEnabled) {
        isBucketListButtonEnabled = bucketListEnabled;
    }

    public boolean isBucketDueRequired() {
        return isBucketDueRequired;
    }

    /**
     * Uses the same unqualified assignment: the parameter bucketDueRequired differs from the field
     * isBucketDueRequired, so no shadowing occurs.
     */
    public void setBucketDueRequired(boolean bucketDueRequired) {
        isBucketDueRequired = bucketDueRequired;
    }

    public boolean isBucketPrivateEnabled() {
        return isBucketPrivateEnabled;
    }

    public void setBucketPrivateEnabled(boolean bucketPrivateEnabled) {
        isBucketPrivateEnabled = bucketPrivateEnabled;
    }

    /**
     * The DE login accessors sit apart from the FR, EN and NL ones but work the same way, mapping
     * to the loginMessageDE and loginErrorDE columns declared near the top.
     */
    public String getLoginMessageDE() {
        return loginMessageDE;
    }

    public void setLoginMessageDE(String loginMessageDE) {
        this.loginMessageDE = loginMessageDE;
    }

    public String getLoginErrorDE() {
        return loginErrorDE;
    }

    public void setLoginErrorDE(String loginErrorDE) {
        this.loginErrorDE = loginErrorDE;
    }

    public String getExternalLoginMessageDE() {
        return externalLoginMessageDE;
    }

    public void setExternalLoginMessageDE(String externalLoginMessageDE) {
        this.externalLoginMessageDE = externalLoginMessageDE;
    }

    public String getExternalLoginErrorDE() {
        return externalLoginErrorDE;
    }

    public void setExternalLoginErrorDE(String externalLoginErrorDE) {
        this.externalLoginErrorDE = externalLoginErrorDE;
    }

    /**
     * updateDeviceLocalizationUrl and userMeetingsTimesURL each come from a single-field
     * declaration and are returned unchanged.
     */
    public String getUpdateDeviceLocalizationUrl() {
        return updateDeviceLocalizationUrl;
    }

    public void setUpdateDeviceLocalizationUrl(String updateDeviceLocalizationUrl) {
        this.updateDeviceLocalizationUrl = updateDeviceLocalizationUrl;
    }

    public String getUserMeetingsTimesURL() {
        return userMeetingsTimesURL;
    }

    public void setUserMeetingsTimesURL(String userMeetingsTimesURL) {
        this.userMeetingsTimesURL = userMeetingsTimesURL;
    }

    public String getInBeaconAuthorizationToken() {
        return inBeaconAuthorizationToken;
    }

    public void setInBeaconAuthorizationToken(String inBeaconAuthorizationToken) {
        this.inBeaconAuthorizationToken = inBeaconAuthorizationToken;
    }

    /**
     * The getter and the field share the name isExhibitorsNearByTabEnabled. Java tells them apart
     * because the method is called with parentheses.
     */
    public boolean isExhibitorsNearByTabEnabled() {
        return isExhibitorsNearByTabEnabled;
    }

    /**
     * The "this." qualifier is optional here because the parameter name differs from the field;
     * the result is the same either way.
     */
    public void setExhibitorsNearByTabEnabled(boolean exhibitorsNearByTabEnabled) {
        this.isExhibitorsNearByTabEnabled = exhibitorsNearByTabEnabled;
    }

    public boolean isFacilityNearByTabEnabled() {
        return isFacilityNearByTabEnabled;
    }

    public void setFacilityNearByTabEnabled(boolean facilityNearByTabEnabled) {
        this.isFacilityNearByTabEnabled = facilityNearByTabEnabled;
    }

    public boolean isVisitedNoveltyFunctionalityEnabled() {
        return isVisitedNoveltyFunctionalityEnabled;
    }

    public void setVisitedNoveltyFunctionalityEnabled(boolean visitedNoveltyFunctionalityEnabled) {
        this.isVisitedNoveltyFunctionalityEnabled = visitedNoveltyFunctionalityEnabled;
    }

    /**
     * isShowNextNovelty reads a field of the same name, and its setter setShowNextNovelty drops
     * the prefix.
     */
    public boolean isShowNextNovelty() {
        return isShowNextNovelty;
    }

    public void setShowNextNovelty(boolean showNextNovelty) {
        this.isShowNextNovelty = showNextNovelty;
    }

    /**
     * chatsTabEnabled is declared near the top but gets its accessors here at the end; like every
     * flag it stays false until set or loaded.
     */
    public boolean isChatsTabEnabled() {
        return chatsTabEnabled;
    }

    public void setChatsTabEnabled(boolean chatsTabEnabled) {
        this.chatsTabEnabled = chatsTabEnabled;
    }

    /**
     * sharingEnabled is independent of scoreEnabled and of the sharing callback strings, so
     * turning it on does not check that any callback URL is set.
     */
    public boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public void setSharingEnabled(boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }



}
