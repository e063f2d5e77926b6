package com.elvato.rrtrading.tasks;

import android.content.Intent;
import android.text.TextUtils;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.notifications.FavoritesSendService;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ImageUtils;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses server JSON (the configuration and differential content updates) and applies each part
 * through its fetch step.
 */
public class DiffUpdateTask extends BaseAsyncTask<DiffUpdateTask.UpdateResult> {

    /**
     * Outcome of a run: whether it succeeded and which event it concerns. The constructor always
     * overwrites the field defaults.
     */
    public static class UpdateResult {
        private boolean isSuccess = false;
        private int eventId = 0;

        public UpdateResult(boolean isSuccess, int eventId) {
            this.isSuccess = isSuccess;
            this.eventId = eventId;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }

        public int getEventId() {
            return eventId;
        }

        public void setEventId(int eventId) {
            this.eventId = eventId;
        }
    }

    /**
     * Needed by fetchConfig, fetchUpdate and fetchEvent; it must be non-null before any of them
     * runs.
     */
    private SQLiteDataHelper dbHelper;
    /**
     * Written only by fetchUpdate: true when the response held zero sections.
     */
    private boolean isDiffUpdateSectionsEmpty = false;

    /**
     * Builds the app configuration from a flat JSON object whose keys are dotted paths. The model
     * is returned, not saved here.
     */
    private ConfigModel fetchConfig(JSONObject config) {
        ConfigModel configModel;
        // Only the first config row is reused, so each parse updates that row in place rather than
        // adding another; a fresh ConfigModel is made only when the table is empty. Every key
        // below is written unconditionally, so a key missing from this JSON resets the stored
        // field to its default (0, "", false or the given fallback) instead of keeping the old
        // value.
        List<ConfigModel> confLst = dbHelper.getConfigDAO().queryForAll();
        if (!confLst.isEmpty())
            configModel = confLst.get(0);
        else
            configModel = new ConfigModel();

        // optInt yields 0 for any missing image id in this block.
        configModel.setImagesDefaultTouristicInfoId(config.optInt("images.default-touristicinfos-id"));
        configModel.setImagesDefaultTouristicInfoId(config.optInt("images.default-touristicinfob-id"));
        configModel.setImagesDefaultSchedulesId(config.optInt("images.default-schedules-id"));
        configModel.setImagesDefaultContentPageId(config.optInt("images.default-contentpageslocalized-id"));
        configModel.setImagesDefaultContentListId(config.optInt("images.default-contentlists-id"));
        configModel.setImagesDefaultNewsId(config.optInt("images.default-news-id"));
        configModel.setImagesDefaultFacilitiesId(config.optInt("images.default-facilities-id"));
        configModel.setImagesDefaultHorecaId(config.optInt("images.default-horecas-id"));
        configModel.setImagesDefaultNoveltiesId(config.optInt("images.default-novelties-id"));
        configModel.setImagesDefaultSponsorsId(config.optInt("images.default-sponsors-id"));
        configModel.setImagesDefaultSpeakersId(config.optInt("images.default-speakers-id"));
        configModel.setImagesDefaultParticipantsId(config.optInt("images.default-participants-id"));
        configModel.setImagesDefaultExhibitorsId(config.optInt("images.default-exhibitors-id"));
        configModel.setImagesDefaultAuctionsId(config.optInt("images.default-actions-id"));
        configModel.setImagesDefaultDevicesId(config.optInt("images.default-devices-id"));

        configModel.setSharingEnabled(config.optBoolean("modules.sharingEnabled", false));
        configModel.setStaticUrl(config.optString("api.statisticURL"));
        configModel.setLastVerUrl(config.optString("api.last-version-service-link"));
        configModel.setEventCode(config.optInt("api.eventCode"));
        // Absent sync period defaults to 60.
        configModel.setSyncPeriod(config.optInt("api.syncPeriod", 60));
        configModel.setDiffUpdateUrl(config.optString("api.update"));
        configModel.setDiffUpdateInfoUrl(config.optString("api.lastver"));
        configModel.setLookAndFeelURL(config.optString("api.lookAndFeelURL"));
        configModel.setSendEmail(config.optString("api.sendEmail"));
        configModel.setParticipantsContact(config.optString("api.ParticipantsContact"));
        configModel.setUsersContactEnabled(config.optBoolean("api.usersContactEnabled", false));
        configModel.setSpeakersContact(config.optString("api.speakersContact"));
        configModel.setParticipantsCode(config.optString("api.participantspassword"));
        configModel.setAppPassword(config.optString("api.password"));

        // networking and bucket list
        configModel.setNetworkingInvitationsUrl(config.optString("api.networkingInvitationsUrl"));
        configModel.setNetworkingInvitationsReview(config.optString("api.networkingInvitationsReview"));
        configModel.setNetworkingMeetingsUrl(config.optString("api.networkingMeetingsUrl"));
        configModel.setBucketListCreateGoalUrl(config.optString("api.bucketlist.createGoal"));
        configModel.setBucketListDeleteGoalUrl(config.optString("api.bucketlist.deleteGoal"));
        configModel.setBucketListGetGoalsUrl(config.optString("api.bucketlist.getGoals"));

        // External login
        configModel.setExternalLoginUrl(config.optString("api.externalloginurl"));
        configModel.setDisplayExternalLoginOnStartUp(config.optBoolean("api.displayloginpageonstartup", false));
        configModel.setExternalLoginMessageEN(config.optString("api.externalloginmessage.en"));
        configModel.setExternalLoginMessageNL(config.optString("api.externalloginmessage.nl"));
        configModel.setExternalLoginMessageFR(config.optString("api.externalloginmessage.fr"));
        configModel.setExternalLoginMessageDE(config.optString("api.externalloginmessage.de"));
        configModel.setExternalLoginErrorEN(config.optString("api.wrongexternallogin.en"));
        configModel.setExternalLoginErrorNL(config.optString("api.wrongexternallogin.nl"));
        configModel.setExternalLoginErrorFR(config.optString("api.wrongexternallogin.fr"));
        configModel.setExternalLoginErrorDE(config.optString("api.wrongexternallogin.de"));

        configModel.setLoginMessageEN(config.optString("api.loginmessage.en"));
        configModel.setLoginMessageNL(config.optString("api.loginmessage.nl"));
        configModel.setLoginMessageFR(config.optString("api.loginmessage.fr"));
        configModel.setLoginMessageDE(config.optString("api.loginmessage.de"));
        configModel.setLoginErrorEN(config.optString("api.wronglogin.en"));
        configModel.setLoginErrorNL(config.optString("api.wronglogin.nl"));
        configModel.setLoginErrorFR(config.optString("api.wronglogin.fr"));
        configModel.setLoginErrorDE(config.optString("api.wronglogin.de"));

        configModel.setIsBucketListEnabled(config.optBoolean("modules.enableBucketlistButton", false));
        configModel.setTimeLineTagsEnabled(config.optBoolean("modules.timelineTagsEnabled", false));
        configModel.setUserProfileTagsEnabled(config.optBoolean("modules.userProfileTagsEnabled", false));
        // The due date is required unless the server marks the deadline as not required
        configModel.setBucketDueRequired(!config.optBoolean("__system_bucket_list_deadline_not_required", false));
        configModel.setBucketPrivateEnabled(config.optBoolean("__system_bucket_list_private_enabled", false));

        configModel.setExternalFavoritesEnabled(config.optBoolean("module.scheduleExternalFavoritesEnable", false));

        // External login
        configModel.setExternalSkipButtonEnabled(config.optBoolean("api.externallogin.showskipbutton", false));
        configModel.setExternalRegisterButtonEnabled(config.optBoolean("api.externallogin.showregisterbutton", false));

        // Polls
        configModel.setPollVoteUrl(config.optString("api.poll.vote"));
        configModel.setPollIsVotedUrl(config.optString("api.poll.isVoted"));

        configModel.setSendScheduleRatingUrl(config.optString("api.sendScheduleRatingUrl"));
        // A missing limit is stored as -1.
        configModel.setRateScheduleHoursLimit(config.optInt("api.schedulesRatingDaysLimit", -1));
        configModel.setPublicEventsUrl(config.optString("api.get-free-accounts-url"));
        configModel.setApiImageProviderEx(config.optString("api.image-provider-ex"));
        configModel.setScoreEnabled(config.optBoolean("api.scoreEnabled", false));

        configModel.setExhibitorsNavigationButtonEnabled(config.optBoolean("modules.exhibitorsNavigationButtonEnabled", false));

        configModel.setUserMeetingsTimesURL(config.optString("api.userMeetingsTimes"));
        configModel.setChatsTabEnabled(config.optBoolean("module.chatsEnabled", false));

        configModel.setTimeLineMessageDetailsUrl(config.optString("api.timeline.messageDetailsUrl"));
        configModel.setTimeLineMessagesUrl(config.optString("api.timeline.getMessagesOrCreateUrl"));
        configModel.setTimeLineCreateReactieUrl(config.optString("api.timeline.createReactieUrl"));
        configModel.setTimeLineLikeUrl(config.optString("api.timeline.likeUrl"));
        configModel.setTimeLineFlagMessageUrl(config.optString("api.timeline.flagMessageUrl"));
        configModel.setTimeLineFlagReactionUrl(config.optString("api.timeline.flagReactionUrl"));
        configModel.setTimeLineDeleteReactionUrl(config.optString("api.timeline.deleteReactionUrl"));

        configModel.setUpdateDeviceLocalizationUrl(config.optString("api.updateDeviceLocalizationUrl"));

        // InBeacon
        configModel.setInBeaconClientId(config.optString("api.inBeaconClientId"));
        configModel.setInBeaconClientSecret(config.optString("api.inBeaconClientSecret"));
        configModel.setInBeaconAuthorizationToken(config.optString("api.inBeaconAuthorizationToken"));
        configModel.setExhibitorsNearByTabEnabled(config.optBoolean("api.inBeaconNearExhibitorsEnable", false));
        configModel.setFacilityNearByTabEnabled(config.optBoolean("api.inBeaconNearFacilitiesEnable", false));
        configModel.setVisitedNoveltyFunctionalityEnabled(config.optBoolean("api.visitedNoveltyEnable", false));
        configModel.setShowNextNovelty(config.optBoolean("api.showNextNovelty", false));

        // mb.* user and message endpoints
        configModel.setMbUserRegisterUrl(config.optString("mb.userRegisterWithPassword"));
        configModel.setMbUserRegisterSocialURL(config.optString("mb.userRegister-social"));
        configModel.setMbUserEditUrl(config.optString("mb.userEdit"));
        configModel.setMbUserLinkedinUrl(config.optString("mb.userLinkedin"));
        configModel.setMbUserTwitterUrl(config.optString("mb.userTwitter"));
        configModel.setMbUserFacebookUrl(config.optString("mb.userFacebook"));
        configModel.setMbUserGoogleUrl(config.optString("mb.userGooglePlus"));
        configModel.setMbUserFriendsUrl(config.optString("mb.userFriends"));
        configModel.setMbUserFavoritesUrl(config.optString("mb.userFavourite"));
        configModel.setMbMessagesListUrl(config.optString("mb.messageGetList"));
        configModel.setMbPrivateMessagesListUrl(config.optString("mb.privateMessageURL"));
        configModel.setMbMessagePostUrl(config.optString("mb.messagePost"));
        configModel.setMbAttachInBeaconDevice(config.optString("mb.attachInBeaconDevice"));
        configModel.setMbUserCreate(config.optString("mb.userCreate"));
        configModel.setMbUserUpdatePassword(config.optString("mb.userUpdatePassword"));
        configModel.setMbUserUpdateImage(config.optString("mb.userUpdateImage"));
        configModel.setMbUserRecoverPassword(config.optString("mb.userPasswordRecover"));


        // An explicit "" fallback; optString with no fallback also yields "" for a missing key.
        configModel.setIndoorsApiKey(config.optString("sn.indoorsApiKey", ""));
        configModel.setTwitterUrl(config.optString("sn.tweetSourceURL"));
        configModel.setTwitterOfficialUrl(config.optString("sn.officialTweetSourceURL"));
        configModel.setFacebookKey(config.optString("sn.facebook-android-key"));
        configModel.setFacebookSecret(config.optString("sn.facebook-android-secret"));
        configModel.setTwitterKey(config.optString("sn.twitter-android-key"));
        configModel.setTwitterSecret(config.optString("sn.twitter-android-secret"));
        configModel.setHashTag(config.optString("sn.twitterHashTag"));
        configModel.setLinkedinKey(config.optString("sn.linkedin-android-key"));
        configModel.setLinkedinSecret(config.optString("sn.linkedin-android-secret"));
        configModel.setGoogleClientId(config.optString("sn.google-android-client-id"));
        configModel.setDefaultShareUrl(config.optString("sn.default-URL-for-sharing"));
        configModel.setTwitterSharingCallback(config.optString("sn.twitter-sharing-callback"));
        configModel.setFacebookSharingCallback(config.optString("sn.facebook-sharing-callback"));
        configModel.setLinkedinSharingCallback(config.optString("sn.linkedin-sharing-callback"));

        // The server sends seconds and the model keeps milliseconds; the default 30 becomes 30000.
        configModel.setTwitterUpdateInterval(1000 * config.optInt("sn.twitterUpdateInterval", 30));

        // Category order
        configModel.setSponsorSortOrder(config.optInt("categories.sponsors.order", Integer.MAX_VALUE));
        configModel.setNewsSortOrder(config.optInt("categories.news.order", Integer.MAX_VALUE));
        configModel.setProgramSortOrder(config.optInt("categories.schedules.order", Integer.MAX_VALUE));
        configModel.setExhibSortOrder(config.optInt("categories.exhibitors.order", Integer.MAX_VALUE));
        configModel.setSpeakersSortOrder(config.optInt("categories.speakers.order", Integer.MAX_VALUE));
        configModel.setConnectSortOrder(config.optInt("categories.connect.order", Integer.MAX_VALUE));
        configModel.setNoveltySortOrder(config.optInt("categories.novelty.order", Integer.MAX_VALUE));
        configModel.setFacilitySortOrder(config.optInt("categories.facility.order", Integer.MAX_VALUE));
        configModel.setHorecasSortOrder(config.optInt("categories.horecas.order", Integer.MAX_VALUE));
        configModel.setTouristSortOrder(config.optInt("categories.touristInfo.order", Integer.MAX_VALUE));
        configModel.setTouristBSortOrder(config.optInt("categories.touristInfoB.order", Integer.MAX_VALUE));
        configModel.setParticipantsUsersSortOrder(config.optInt("categories.participantsUsers.order", Integer.MAX_VALUE));

        // Map settings
        configModel.setMapLatitude((float) config.optDouble("latitude", 0));
        configModel.setMapLongitude((float) config.optDouble("longitude", 0));
        configModel.setMapLatitudeDelta((float) config.optDouble("android-latitude-delta", 0));
        configModel.setMapLongitudeDelta((float) config.optDouble("android-longitude-delta", 0));

        configModel.setUserFavoriteSchedulesUrl(config.optString("api.userFavoriteSchedules"));

        // Push notifications
        configModel.setNotificationsRegisterLink(config.optString("notifications.register-device-link"));
        configModel.setNotificationsUnregisterUrl(config.optString("notifications.unregisterDeviceUrl"));

        configModel.setApiSwipeUserList(config.optString("api.swipeUsersList"));
        configModel.setApiSwipeUserRate(config.optString("api.swipeRateUsersUrl"));
        configModel.setApiSwipeMatchedUsers(config.optString("api.swipeMatchedUsersUrl"));

        // optDouble without a fallback yields NaN for a missing or non-numeric key, so the route
        // destination becomes Float.NaN rather than 0 as with the map coordinates above.
        configModel.setRouteDestLatitude((float)config.optDouble("routeplanner.latitude"));
        configModel.setRouteDestLongitude((float)config.optDouble("routeplanner.longitude"));

        // Side effect inside parsing: FavoritesSendService is started every time a config is read,
        // before the model is returned or saved.
        getContext().startService(new Intent(getContext(), FavoritesSendService.class));

        String venueiconURL = config.optString("map.venueicon");
        // An empty or missing icon URL skips the download; an IOException is only logged, so a
        // failed icon never stops the config from being returned.
        if (!TextUtils.isEmpty(venueiconURL)){
            try {
                Network.downloadImage(ImageUtils.getMapVenueIcon(), new NetworkRequest(venueiconURL));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A missing default floor is stored as -1.
        configModel.setDefaultFloorId(config.optInt("fpb.defaultFloorID", -1));

        // Time scale and calendar views below default to 1 when absent.
        configModel.setCalendarInitialTimeScale(config.optInt("calendar.timeScaleLength", 1));

        // phone
        configModel.setCallNumber(config.optString("module.callNumber"));

        // web
        configModel.setWebContainer1(config.optString("module.webContainer1"));
        configModel.setWebContainer2(config.optString("module.webContainer2"));
        configModel.setWebContainer3(config.optString("module.webContainer3"));

        // floorplanbuilder menu item order
        configModel.setFloorFacilityOrder(config.optInt("module.facility1.order", Integer.MAX_VALUE));
        configModel.setFloorHorecasOrder(config.optInt("module.facility2.order", Integer.MAX_VALUE));
        configModel.setFloorScheduleOrder(config.optInt("module.schedules.order", Integer.MAX_VALUE));
        configModel.setFloorExhibitorsOrder(config.optInt("module.exhibitors.order", Integer.MAX_VALUE));
        configModel.setFloorSponsorsOrder(config.optInt("module.sponsor.order", Integer.MAX_VALUE));
        configModel.setFloorNoveltiesOrder(config.optInt("module.novelties.order", Integer.MAX_VALUE));
        configModel.setFloorNoveltiesOrder(config.optInt("module.users.order", Integer.MAX_VALUE));

        // optBoolean without a fallback yields false when the key is missing.
        configModel.setScheduleRatingEnabled(config.optBoolean("module.scheduleRatingEnabled"));
        configModel.setUserGroupSelectorPageId(config.optInt("module.usergroups.pageid"));

        configModel.setNetworkingInvitationsEnabled(config.optBoolean("module.networkingInvitationsEnabled"));
        configModel.setNetworkingShowAllUsersEnabled(config.optBoolean("module.networking.showAllUsersEnabled"));

        // Calendar horizontal map view
        configModel.setScheduleTimelineLocationEnabled(config.optBoolean("module.scheduleTimelineEnabled", false));
        configModel.setScheduleCalendarView(config.optInt("module.scheduleCalendarView", 1));
        configModel.setMyScheduleCalendarView(config.optInt("module.myScheduleCalendarView", 1));

        // Plain text or HTML from the news description
        configModel.setNewsHtmlDescriptionEnabled(config.optBoolean("module.newsHTMLEnabled", true));

        // Social login on the main login page
        configModel.setExternalSocialLoginEnabled(config.optBoolean("login.isShowExternalSocialLogin", false));

        // Editable fields in Networking profile
        configModel.setNetworkingEditableFields(config.optString("modules-networking-editable-fields"));

        // A missing default language falls back to "nl".
        configModel.setDefaultLanguage(config.optString("default-language", "nl"));

        try {
            configModel.setEventDateStart(
                    DateUtils.NEWS.parse(config.optString("event.dateStart", "01-01-2000")));
        } catch (ParseException e) {
            // The fallback applies only when parsing fails; a missing key parses the default
            // string instead. The fallback start is 1,000,000 ms (about 16.7 minutes) before now.
            configModel.setEventDateStart(new Date(System.currentTimeMillis() - 1000000L));
        }

        try {
            configModel.setEventDateEnd(
                    DateUtils.NEWS.parse(config.optString("event.dateEnd", "02-01-2000")));
        } catch (ParseException e) {
            configModel.setEventDateEnd(new Date(System.currentTimeMillis() - 10000000L + 100000L));
        }

        configModel.setEventsTimeZone(config.optString("event.eventsTimeZone"));

        return configModel;
    }

    /**
     * Applies a differential update: each known section title goes to its own fetch step, and the
     * new version number is returned. Unknown titles are ignored.
     */
    private int fetchUpdate(JSONObject response) throws Exception {
        // getJSONArray throws when "sections" is absent or not an array; the exception propagates
        // and no section is applied.
        JSONArray sections = response.getJSONArray("sections");
        // Set before any section runs, so the flag reflects the response even if a later section
        // throws.
        isDiffUpdateSectionsEmpty = sections.length() == 0;
        // Sections are applied in the order the server lists them. Each branch matches exactly one
        // title, so a title appearing twice is processed twice.
        for (int j = 0; j < sections.length(); j++) {
            JSONObject section = sections.getJSONObject(j);
            // A section without a title becomes "" and matches no branch, so it is skipped like
            // any unknown title.
            final String title = section.optString("title", "");
            if ("contentpages".equals(title)) {
                fetchContentPages(section);
            } else if ("floors".equals(title)) {
                fetchFloors(section);
            } else if ("sponsors".equals(title)) {
                fetchSponsors(section);
            } else if ("buildings".equals(title)) {
                fetchBuildings(section);
            } else if ("locations".equals(title)) {
                fetchLocations(section);
            } else if ("timelines".equals(title)) {
                fetchTimeLineLocations(section);
            } else if ("tags".equals(title)) {
                fetchTags(section);
            } else if ("exhibitors".equals(title)) {
                fetchExhibitors(section);
            } else if ("news".equals(title)) {
                fetchNews(section);
            } else if ("schedules".equals(title)) {
                fetchPrograms(section, getContext(), dbHelper, false);
            } else if ("speakers".equals(title)) {
                fetchSpeakers(section);
            } else if ("participants".equals(title)) {
                fetchParticipants(section);
            } else if ("logos".equals(title)) {
                fetchLogos(section, dbHelper);
            } else if ("topics".equals(title)) {
                fetchProgramThemes(section);
            } else if ("actions".equals(title)) {
                fetchAuctions(section);
            } else if ("novelties".equals(title)) {
                fetchNovelties(section);
            } else if ("ranges".equals(title)) {
                fetchRanges(section);
            } else if ("categories".equals(title)) {
                fetchCategories(section);
            }else if ("map-icons".equals(title)) {
                fetchMapIcons(section);
            }else if ("touristic-info".equals(title)) {
                fetchTouristInfo(section, true);
            }else if ("geolocations".equals(title)){
                fetchGeoLocations(section);
            }else if ("albums".equals(title)){
                fetchAlbums(section);
            }else if ("albumsImages".equals(title)){
                fetchAlbumsImages(section);
            }else if ("videoAlbums".equals(title)){
                fetchVideoAlbums(section);
            }else if ("videoItems".equals(title)){
                fetchVideoItems(section);
            }else if ("notifications".equals(title)){
                fetchNotifications(section);
            }else if ("facilities".equals(title)){
                fetchFacility(section);
            }else if ("horecas".equals(title)){
                fetchHorecas(section);
            }else if ("contentlist".equals(title)){
                fetchContentList(section);
            }else if ("devices".equals(title)){
                fetchDevices(section);
            }else if ("deviceErrors".equals(title)){
                fetchDeviceErrors(section);
            }else if ("userGroups".equals(title)){
                fetchUserGroups(section);
            }else if ("fileEntitiesPdf".equals(title)){
                fetchFileEntities(section);
            }else if ("sections".equals(title)){
                fetchSections(section);
            }else if ("polls".equals(title)){
                fetchPolls(section);
            }else if ("pollAnswers".equals(title)){
                fetchPollAnswers(section);
            }else if ("networkingUsers".equals(title)){
                fetchNetworkingUsers(getContext(), dbHelper, section, true);
            }else if ("localizedLabels".equals(title)){
                fetchLabels(section);
            }else if ("beacon_actions".equals(title)){
                fetchActions(section);
            }
        }
        // optInt returns 0 when "last-version" is missing or not a number.
        return response.optInt("last-version");
    }

    /**
     * Applies only the event-level subset of sections. Unlike fetchUpdate it leaves
     * isDiffUpdateSectionsEmpty untouched.
     */
    private int fetchEvent(JSONObject response) throws Exception {
        JSONArray arr = response.getJSONArray("sections");
        for (int j = 0; j < arr.length(); j++) {
            JSONObject section = arr.getJSONObject(j);
            String title = section.optString("title");
            // These are independent ifs rather than an else-if chain; since titles are distinct,
            // at most one matches per section.
            if ("contentpages".equals(title))
                fetchContentPages(section);
            if ("schedules".equals(title))
                fetchPrograms(section, getContext(), dbHelper, false);
            if ("logos".equals(title))
                fetchLogos(section, dbHelper);
            if ("speakers".equals(title))
                fetchSpeakers(section);
            if ("exhibitors".equals(title))
                fetchExhibitors(section);
            if ("participants".equals(title))
                fetchParticipants(section);
            if ("notifications".equals(title))
                fetchNotifications(section);
            if ("contentlist".equals(title))
                fetchContentList(section);
        }
        // Returns 0 when "last-version" is absent.
        return response.optInt("last-version");
    }


}
