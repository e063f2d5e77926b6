package com.elvato.rrtrading.db;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.models.mainmodels.AlbumImageModel;
import com.elvato.rrtrading.models.mainmodels.AlbumModel;
import com.elvato.rrtrading.models.mainmodels.AuctionModel;
import com.elvato.rrtrading.models.mainmodels.BuildingModel;
import com.elvato.rrtrading.models.mainmodels.CategoryModel;
import com.elvato.rrtrading.models.mainmodels.ContentListModel;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.HorecasModel;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.LocationMapShape;
import com.elvato.rrtrading.models.mainmodels.LocationModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.MMChatModel;
import com.elvato.rrtrading.models.mainmodels.MMOtherModel;
import com.elvato.rrtrading.models.mainmodels.MMUserMatchesModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.MMUserRatingsModel;
import com.elvato.rrtrading.models.mainmodels.MMmodel;
import com.elvato.rrtrading.models.mainmodels.MapIconModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.models.mainmodels.ParticipantModel;
import com.elvato.rrtrading.models.mainmodels.PdfModel;
import com.elvato.rrtrading.models.mainmodels.PollAnswerModel;
import com.elvato.rrtrading.models.mainmodels.PollModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.ProgramTheme;
import com.elvato.rrtrading.models.mainmodels.PushNotificationModel;
import com.elvato.rrtrading.models.mainmodels.RangeModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineLocationModel;
import com.elvato.rrtrading.models.mainmodels.TouristInfoModel;
import com.elvato.rrtrading.models.mainmodels.UserModel;
import com.elvato.rrtrading.models.mainmodels.VideoAlbumModel;
import com.elvato.rrtrading.models.mainmodels.VideoItemModel;
import com.elvato.rrtrading.models.relations.ExhibitorsFacilities;
import com.elvato.rrtrading.models.relations.ExhibitorsUsers;
import com.elvato.rrtrading.models.relations.MeetingModel;
import com.elvato.rrtrading.models.relations.MeetingNotAvailable;
import com.elvato.rrtrading.models.relations.NoveltiesExhibitors;
import com.elvato.rrtrading.models.relations.NoveltiesLocations;
import com.elvato.rrtrading.models.relations.NoveltiesPrograms;
import com.elvato.rrtrading.models.relations.NoveltiesSpeakers;
import com.elvato.rrtrading.models.relations.PdfRelations;
import com.elvato.rrtrading.models.relations.ProgramSession;
import com.elvato.rrtrading.models.relations.ProgramsExhibitors;
import com.elvato.rrtrading.models.relations.ProgramsSpeakers;
import com.elvato.rrtrading.models.relations.ProgramsTourists;
import com.elvato.rrtrading.models.relations.ProgramsUsers;
import com.elvato.rrtrading.models.relations.SponsorLocations;

/**
 * Holds the lazily created data access objects for the database tables and the getters that return them.
 */
public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Each field caches one DAO and stays null until its getter first runs. Fields declared
     * without "= null" also start as null, so every getter below follows the same first-call rule.
     */
    private RuntimeExceptionDao<ExhibitorsUsers, Integer> exhibitorsUsers = null;
    private RuntimeExceptionDao<ExhibitorsFacilities, Integer> exhibitorsFacilities = null;
    private RuntimeExceptionDao<ProgramModel, Integer> programs = null;
    private RuntimeExceptionDao<ProgramsSpeakers, Integer> programsSpeakers = null;
    private RuntimeExceptionDao<ProgramsExhibitors, Integer> programsExhibitorses = null;
    private RuntimeExceptionDao<ProgramsTourists, Integer> programsTourists = null;
    private RuntimeExceptionDao<ProgramsUsers, Integer> programsUsers = null;
    private RuntimeExceptionDao<ProgramSession, Integer> programSessions = null;
    private RuntimeExceptionDao<LocationMapShape, Integer> locationMapShapeDao = null;
    private RuntimeExceptionDao<LocationModel, Integer> locationModelDao = null;
    private RuntimeExceptionDao<TimeLineLocationModel, Integer> timeLineLocationsDao = null;
    private RuntimeExceptionDao<UserModel, Integer> userDao = null;
    private RuntimeExceptionDao<ContentPageModel, Integer> contentPagesDAO = null;
    private RuntimeExceptionDao<AlbumImageModel, Integer> albumImageDAO;
    private RuntimeExceptionDao<AlbumModel, Integer> albumsDAO;
    private RuntimeExceptionDao<VideoAlbumModel, Integer> videoAlbumDAO;
    private RuntimeExceptionDao<VideoItemModel, Integer> videoItemDAO;
    private RuntimeExceptionDao<ProgramTheme, Integer> programThemeDAO;
    private RuntimeExceptionDao<SponsorModel, Integer> sponsorsDAO;
    private RuntimeExceptionDao<BuildingModel, Integer> buildingsDAO;
    private RuntimeExceptionDao<AuctionModel, Integer> auctionDAO;
    private RuntimeExceptionDao<ImageModel, Integer> imageDAO;
    private RuntimeExceptionDao<MMmodel, Integer> messageMbDAO;
    private RuntimeExceptionDao<MMOtherModel, Integer> messageOtherDAO;
    private RuntimeExceptionDao<MMChatModel, Integer> messageChatDAO;
    private RuntimeExceptionDao<MMUserModel, Integer> mmUserDAO;
    /**
     * These two DAOs take String ids, while all the others take Integer ids. The second type
     * argument has to match the type of the id field declared on the model class.
     */
    private RuntimeExceptionDao<MMUserRatingsModel, String> mmUserRatingsDAO;
    private RuntimeExceptionDao<MMUserMatchesModel, String> mmUserMatchesDAO;
    private RuntimeExceptionDao<ParticipantModel, Integer> participantsDAO;
    private RuntimeExceptionDao<NoveltiesModel, Integer> noveltiesDAO;
    private RuntimeExceptionDao<RangeModel, Integer> rangesDAO;
    private RuntimeExceptionDao<MapIconModel, Integer> mapIconsDao;
    private RuntimeExceptionDao<SponsorLocations, Integer> sponsorLocations = null;
    private RuntimeExceptionDao<NoveltiesLocations, Integer> noveltiesLocationsDAO = null;
    private RuntimeExceptionDao<NoveltiesSpeakers, Integer> noveltiesSpeakers = null;
    private RuntimeExceptionDao<NoveltiesExhibitors, Integer> noveltiesExhibitors = null;
    private RuntimeExceptionDao<NoveltiesPrograms, Integer> noveltiesPrograms = null;
    private RuntimeExceptionDao<CategoryModel, Integer> categoriesDao = null;
    private RuntimeExceptionDao<TouristInfoModel, Integer> touristDao = null;
    private RuntimeExceptionDao<PollModel, Integer> pollDAO;
    private RuntimeExceptionDao<PollAnswerModel, Integer> pollAnswerDAO;
    private RuntimeExceptionDao<InvitationModel, Integer> invitationsDao;
    private RuntimeExceptionDao<MeetingModel, Integer> meetingDao;
    private RuntimeExceptionDao<MeetingNotAvailable, Integer> meetingNotAvailableDao;
    private RuntimeExceptionDao<LabelsModel, Integer> labelsDao;
    private RuntimeExceptionDao<LooknFeelModel, Integer> looknFeelDAO;
    private RuntimeExceptionDao<PushNotificationModel, Integer> pushNotificationDao = null;
    private RuntimeExceptionDao<HorecasModel, Integer> horecasDao = null;
    private RuntimeExceptionDao<ContentListModel, Integer> contentListDAO;
    private RuntimeExceptionDao<PdfModel, Integer> pdfModelDao;
    private RuntimeExceptionDao<PdfRelations, Integer> pdfRelationsDao;

    /**
     * The DAO is created on the first call, and later calls return that same instance. If
     * getRuntimeExceptionDao throws, the field is left null and the next call tries again.
     */
    public RuntimeExceptionDao<ExhibitorsUsers, Integer> getExhibitorsUsersDAO() {
        if (exhibitorsUsers == null) {
            // getRuntimeExceptionDao infers the DAO's type from the field it is assigned to. The
            // Integer id type is therefore not checked against the model at compile time, and a
            // mismatch only shows when ids are passed in at runtime.
            exhibitorsUsers = getRuntimeExceptionDao(ExhibitorsUsers.class);
        }
        return exhibitorsUsers;
    }

    public RuntimeExceptionDao<ExhibitorsFacilities, Integer> getExhibitorsFacilitiesDAO() {
        if (exhibitorsFacilities == null) {
            exhibitorsFacilities = getRuntimeExceptionDao(ExhibitorsFacilities.class);
        }
        return exhibitorsFacilities;
    }

    /**
     * The PDF model and its relations rows have separate DAOs. Fetching one does not create the
     * other, so code touching both tables has to call both getters.
     */
    public RuntimeExceptionDao<PdfModel, Integer> getPdfModelDao() {
        if (pdfModelDao == null) {
            pdfModelDao = getRuntimeExceptionDao(PdfModel.class);
        }
        return pdfModelDao;
    }

    public RuntimeExceptionDao<PdfRelations, Integer> getPdfRelationsDao() {
        if (pdfRelationsDao == null) {
            pdfRelationsDao = getRuntimeExceptionDao(PdfRelations.class);
        }
        return pdfRelationsDao;
    }

    /**
     * Relation-table DAOs are created independently of the DAOs of the models they link. Asking
     * for this one does not create the SponsorModel or LocationModel DAO.
     */
    public RuntimeExceptionDao<SponsorLocations, Integer> getSponsorLocationsDAO() {
        if (sponsorLocations == null) {
            sponsorLocations = getRuntimeExceptionDao(SponsorLocations.class);
        }
        return sponsorLocations;
    }

    public RuntimeExceptionDao<ProgramModel, Integer> getProgramsDAO() {
        if (programs == null) {
            programs = getRuntimeExceptionDao(ProgramModel.class);
        }
        return programs;
    }

    public RuntimeExceptionDao<ProgramsSpeakers, Integer> getProgramsSpeakersDAO() {
        if (programsSpeakers == null) {
            programsSpeakers = getRuntimeExceptionDao(ProgramsSpeakers.class);
        }
        return programsSpeakers;
    }

    public RuntimeExceptionDao<ProgramsExhibitors, Integer> getProgramsExhibitorsDAO() {
        if (programsExhibitorses == null) {
            programsExhibitorses = getRuntimeExceptionDao(ProgramsExhibitors.class);
        }
        return programsExhibitorses;
    }

    public RuntimeExceptionDao<ProgramsTourists, Integer> getProgramsTouristsDAO() {
        if (programsTourists == null) {
            programsTourists = getRuntimeExceptionDao(ProgramsTourists.class);
        }
        return programsTourists;
    }

    public RuntimeExceptionDao<NoveltiesSpeakers, Integer> getNoveltiesSpeakersDAO() {
        if (noveltiesSpeakers == null) {
            noveltiesSpeakers = getRuntimeExceptionDao(NoveltiesSpeakers.class);
        }
        return noveltiesSpeakers;
    }

    public RuntimeExceptionDao<NoveltiesExhibitors, Integer> getNoveltiesExhibitorsDAO() {
        if (noveltiesExhibitors == null) {
            noveltiesExhibitors = getRuntimeExceptionDao(NoveltiesExhibitors.class);
        }
        return noveltiesExhibitors;
    }

    public RuntimeExceptionDao<NoveltiesPrograms, Integer> getNoveltiesProgramsDAO() {
        if (noveltiesPrograms == null) {
            noveltiesPrograms = getRuntimeExceptionDao(NoveltiesPrograms.class);
        }
        return noveltiesPrograms;
    }

    public RuntimeExceptionDao<ProgramsUsers, Integer> getProgramsUsersDAO() {
        if (programsUsers == null) {
            programsUsers = getRuntimeExceptionDao(ProgramsUsers.class);
        }
        return programsUsers;
    }

    /**
     * RuntimeExceptionDao rethrows the SQLException of each database call as a RuntimeException.
     * Callers of these DAOs do not declare or catch checked exceptions, so a failed query surfaces
     * unchecked.
     */
    public RuntimeExceptionDao<ProgramSession, Integer> getProgramSessionsDAO() {
        if (programSessions == null) {
            programSessions = getRuntimeExceptionDao(ProgramSession.class);
        }
        return programSessions;
    }

    public RuntimeExceptionDao<HorecasModel, Integer> getHorecasDao() {
        if (horecasDao == null) {
            horecasDao = getRuntimeExceptionDao(HorecasModel.class);
        }
        return horecasDao;
    }

    public RuntimeExceptionDao<LocationMapShape, Integer> getLocationMapShapeDAO() {
        if (locationMapShapeDao == null) {
            locationMapShapeDao = getRuntimeExceptionDao(LocationMapShape.class);
        }
        return locationMapShapeDao;
    }

    public RuntimeExceptionDao<LocationModel, Integer> getLocationModelDAO() {
        if (locationModelDao == null) {
            locationModelDao = getRuntimeExceptionDao(LocationModel.class);
        }
        return locationModelDao;
    }

    public RuntimeExceptionDao<TimeLineLocationModel, Integer> getTimeLineLocationsDAO() {
        if (timeLineLocationsDao == null) {
            timeLineLocationsDao = getRuntimeExceptionDao(TimeLineLocationModel.class);
        }
        return timeLineLocationsDao;
    }

    public RuntimeExceptionDao<UserModel, Integer> getUsersDAO() {
        if (userDao == null) {
            userDao = getRuntimeExceptionDao(UserModel.class);
        }
        return userDao;
    }

    public RuntimeExceptionDao<ContentPageModel, Integer> getContentPagesDAO() {
        if (contentPagesDAO == null) {
            contentPagesDAO = getRuntimeExceptionDao(ContentPageModel.class);
        }
        return contentPagesDAO;
    }

    public RuntimeExceptionDao<AlbumImageModel, Integer> getAlbumImageDAO() {
        // This getter uses the same lazy pattern without braces. Only the assignment is guarded by
        // the null check, and the return runs on every call.
        if (albumImageDAO == null)
            albumImageDAO = getRuntimeExceptionDao(AlbumImageModel.class);

        return albumImageDAO;
    }

    public RuntimeExceptionDao<AlbumModel, Integer> getAlbumsDAO() {
        if (albumsDAO == null)
            albumsDAO = getRuntimeExceptionDao(AlbumModel.class);

        return albumsDAO;
    }

    public RuntimeExceptionDao<VideoAlbumModel, Integer> getVideoAlbumDAO() {
        if (videoAlbumDAO == null)
            videoAlbumDAO = getRuntimeExceptionDao(VideoAlbumModel.class);

        return videoAlbumDAO;
    }

    public RuntimeExceptionDao<VideoItemModel, Integer> getVideoItemDAO() {
        if (videoItemDAO == null)
            videoItemDAO = getRuntimeExceptionDao(VideoItemModel.class);

        return videoItemDAO;
    }

    public RuntimeExceptionDao<ProgramTheme, Integer> getProgramThemeDAO() {
        if (programThemeDAO == null)
            programThemeDAO = getRuntimeExceptionDao(ProgramTheme.class);

        return programThemeDAO;
    }

    public RuntimeExceptionDao<SponsorModel, Integer> getSponsorsDAO() {
        if (sponsorsDAO == null)
            sponsorsDAO = getRuntimeExceptionDao(SponsorModel.class);

        return sponsorsDAO;
    }

    public RuntimeExceptionDao<BuildingModel, Integer> getBuildingsDAO() {
        if (buildingsDAO == null)
            buildingsDAO = getRuntimeExceptionDao(BuildingModel.class);

        return buildingsDAO;
    }

    public RuntimeExceptionDao<AuctionModel, Integer> getAuctionDAO() {
        if (auctionDAO == null)
            auctionDAO = getRuntimeExceptionDao(AuctionModel.class);

        return auctionDAO;
    }

    public RuntimeExceptionDao<ImageModel, Integer> getImageDAO() {
        if (imageDAO == null)
            imageDAO = getRuntimeExceptionDao(ImageModel.class);

        return imageDAO;
    }

    public RuntimeExceptionDao<MMmodel, Integer> getMessageMbDAO() {
        if (messageMbDAO == null)
            messageMbDAO = getRuntimeExceptionDao(MMmodel.class);

        return messageMbDAO;
    }

    public RuntimeExceptionDao<MMOtherModel, Integer> getMessageOtherDAO() {
        if (messageOtherDAO == null)
            messageOtherDAO = getRuntimeExceptionDao(MMOtherModel.class);

        return messageOtherDAO;
    }

    public RuntimeExceptionDao<MMChatModel, Integer> getMessageChatDAO() {
        if (messageChatDAO == null)
            messageChatDAO = getRuntimeExceptionDao(MMChatModel.class);

        return messageChatDAO;
    }

    public RuntimeExceptionDao<MMUserModel, Integer> getMMUserDAO() {
        if (mmUserDAO == null)
            mmUserDAO = getRuntimeExceptionDao(MMUserModel.class);

        return mmUserDAO;
    }


    /**
     * Returns a DAO keyed by String. queryForId, deleteById and similar calls take the String id
     * here rather than an Integer.
     */
    public RuntimeExceptionDao<MMUserRatingsModel, String> getMMUserRatingsDAO() {
        if (mmUserRatingsDAO == null)
            mmUserRatingsDAO = getRuntimeExceptionDao(MMUserRatingsModel.class);

        return mmUserRatingsDAO;
    }

    /**
     * Also keyed by String, like the ratings DAO above. Both differ from the Integer-keyed DAOs,
     * so they cannot be handled by generic code that assumes Integer ids.
     */
    public RuntimeExceptionDao<MMUserMatchesModel, String> getMMUserMatchesDAO() {
        if (mmUserMatchesDAO == null)
            mmUserMatchesDAO = getRuntimeExceptionDao(MMUserMatchesModel.class);

        return mmUserMatchesDAO;
    }

    public RuntimeExceptionDao<ParticipantModel, Integer> getParticipantsDAO() {
        if (participantsDAO == null)
            participantsDAO = getRuntimeExceptionDao(ParticipantModel.class);

        return participantsDAO;
    }

    public RuntimeExceptionDao<NoveltiesModel, Integer> getNoveltiesDAO() {
        // The return follows the assignment directly. It still runs on every call, because the
        // unbraced if covers only the assignment.
        if (noveltiesDAO == null)
            noveltiesDAO = getRuntimeExceptionDao(NoveltiesModel.class);
        return noveltiesDAO;
    }

    public RuntimeExceptionDao<RangeModel, Integer> getRangesDAO() {
        if (rangesDAO == null)
            rangesDAO = getRuntimeExceptionDao(RangeModel.class);

        return rangesDAO;
    }

    public RuntimeExceptionDao<MapIconModel, Integer> getMapIconsDAO() {
        if (mapIconsDao == null)
            mapIconsDao = getRuntimeExceptionDao(MapIconModel.class);

        return mapIconsDao;
    }

    public RuntimeExceptionDao<CategoryModel, Integer> getCategoriesDAO() {
        if (categoriesDao == null)
            categoriesDao = getRuntimeExceptionDao(CategoryModel.class);
        return categoriesDao;
    }

    public RuntimeExceptionDao<TouristInfoModel, Integer> getTouristDAO() {
        if (touristDao == null)
            touristDao = getRuntimeExceptionDao(TouristInfoModel.class);

        return touristDao;
    }

    public RuntimeExceptionDao<PollModel, Integer> getPollDao() {
        if (pollDAO == null) {
            pollDAO = getRuntimeExceptionDao(PollModel.class);
        }
        return pollDAO;
    }

    public RuntimeExceptionDao<PollAnswerModel, Integer> getPollAnswerDao() {
        if (pollAnswerDAO == null) {
            pollAnswerDAO = getRuntimeExceptionDao(PollAnswerModel.class);
        }
        return pollAnswerDAO;
    }

    public RuntimeExceptionDao<InvitationModel, Integer> getInvitationsDao() {
        if (invitationsDao == null) {
            invitationsDao = getRuntimeExceptionDao(InvitationModel.class);
        }
        return invitationsDao;
    }

    public RuntimeExceptionDao<MeetingModel, Integer> getMeetingsDao() {
        if (meetingDao == null) {
            meetingDao = getRuntimeExceptionDao(MeetingModel.class);
        }
        return meetingDao;
    }

    public RuntimeExceptionDao<MeetingNotAvailable, Integer> getMeetingNotAvailableDao() {
        if (meetingNotAvailableDao == null) {
            meetingNotAvailableDao = getRuntimeExceptionDao(MeetingNotAvailable.class);
        }
        return meetingNotAvailableDao;
    }

    public RuntimeExceptionDao<LabelsModel, Integer> getLabelsDao() {
        if (labelsDao == null) {
            labelsDao = getRuntimeExceptionDao(LabelsModel.class);
        }
        return labelsDao;
    }

    public RuntimeExceptionDao<NoveltiesLocations, Integer> getNoveltiesLocationsDAO() {
        if (noveltiesLocationsDAO == null) {
            noveltiesLocationsDAO = getRuntimeExceptionDao(NoveltiesLocations.class);
        }
        return noveltiesLocationsDAO;
    }

    public RuntimeExceptionDao<LooknFeelModel, Integer> getLooknFeelDAO() {
        if (looknFeelDAO == null) {
            looknFeelDAO = getRuntimeExceptionDao(LooknFeelModel.class);
        }
        return looknFeelDAO;
    }

    public RuntimeExceptionDao<PushNotificationModel, Integer> getPushNotificationDao() {
        if (pushNotificationDao == null) {
            pushNotificationDao = getRuntimeExceptionDao(PushNotificationModel.class);
        }
        return pushNotificationDao;
    }

    public RuntimeExceptionDao<ContentListModel, Integer> getContentListDao() {
        if (contentListDAO == null) {
            contentListDAO = getRuntimeExceptionDao(ContentListModel.class);
        }
        return contentListDAO;
    }

}
