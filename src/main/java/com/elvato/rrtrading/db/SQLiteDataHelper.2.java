package com.elvato.rrtrading.db;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.elvato.rrtrading.models.localization.AuctionLocalization;
import com.elvato.rrtrading.models.localization.BuildingLocalization;
import com.elvato.rrtrading.models.localization.CategoryLocalization;
import com.elvato.rrtrading.models.localization.ContentListLocalization;
import com.elvato.rrtrading.models.localization.ContentPageLocalization;
import com.elvato.rrtrading.models.localization.DeviceErrorLocalization;
import com.elvato.rrtrading.models.localization.DeviceErrorSolutionLocalization;
import com.elvato.rrtrading.models.localization.DeviceLocalization;
import com.elvato.rrtrading.models.localization.EventLocalization;
import com.elvato.rrtrading.models.localization.ExhibitorLocalization;
import com.elvato.rrtrading.models.localization.FacilityLocalization;
import com.elvato.rrtrading.models.localization.FileEntityLocalization;
import com.elvato.rrtrading.models.localization.FloorLocalization;
import com.elvato.rrtrading.models.localization.HorecasLocalization;
import com.elvato.rrtrading.models.localization.LabelsModelLocalization;
import com.elvato.rrtrading.models.localization.LocationLocalization;
import com.elvato.rrtrading.models.localization.LooknFeelLocalization;
import com.elvato.rrtrading.models.localization.MMUserLocalization;
import com.elvato.rrtrading.models.localization.NewsLocalization;
import com.elvato.rrtrading.models.localization.NoveltiesLocalization;
import com.elvato.rrtrading.models.localization.ParticipantLocalization;
import com.elvato.rrtrading.models.localization.PollAnswerLocalization;
import com.elvato.rrtrading.models.localization.PollLocalization;
import com.elvato.rrtrading.models.localization.ProgramLocalization;
import com.elvato.rrtrading.models.localization.PushNotificationsLocalization;
import com.elvato.rrtrading.models.localization.RangeLocalization;
import com.elvato.rrtrading.models.localization.SectionLocalization;
import com.elvato.rrtrading.models.localization.SpeakerLocalization;
import com.elvato.rrtrading.models.localization.SponsorLocalization;
import com.elvato.rrtrading.models.localization.TagsLocalization;
import com.elvato.rrtrading.models.localization.TimeLineLocationLocalization;
import com.elvato.rrtrading.models.localization.TimeLineMessageLocalization;
import com.elvato.rrtrading.models.localization.TouristicInfoLocalization;
import com.elvato.rrtrading.models.localization.UserGroupLocalization;
import com.elvato.rrtrading.models.localization.VideoAlbumLocalization;
import com.elvato.rrtrading.models.localization.VideoItemLocalization;
import com.elvato.rrtrading.models.mainmodels.ActionModel;
import com.elvato.rrtrading.models.mainmodels.AlbumImageModel;
import com.elvato.rrtrading.models.mainmodels.AlbumModel;
import com.elvato.rrtrading.models.mainmodels.AuctionModel;
import com.elvato.rrtrading.models.mainmodels.BucketModel;
import com.elvato.rrtrading.models.mainmodels.BuildingModel;
import com.elvato.rrtrading.models.mainmodels.CategoryModel;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ContentListModel;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.DeviceErrorModel;
import com.elvato.rrtrading.models.mainmodels.DeviceModel;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.FacilityModel;
import com.elvato.rrtrading.models.mainmodels.FileEntityModel;
import com.elvato.rrtrading.models.mainmodels.FloorModel;
import com.elvato.rrtrading.models.mainmodels.GeoLocationModel;
import com.elvato.rrtrading.models.mainmodels.HorecasModel;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.LocationMapShape;
import com.elvato.rrtrading.models.mainmodels.LocationModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelColor;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelParameter;
import com.elvato.rrtrading.models.mainmodels.MMChatModel;
import com.elvato.rrtrading.models.mainmodels.MMOtherModel;
import com.elvato.rrtrading.models.mainmodels.MMUserMatchesModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.MMUserRatingsModel;
import com.elvato.rrtrading.models.mainmodels.MMmodel;
import com.elvato.rrtrading.models.mainmodels.MapIconModel;
import com.elvato.rrtrading.models.mainmodels.NewsModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.models.mainmodels.ParticipantModel;
import com.elvato.rrtrading.models.mainmodels.PdfModel;
import com.elvato.rrtrading.models.mainmodels.PollAnswerModel;
import com.elvato.rrtrading.models.mainmodels.PollModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.ProgramTheme;
import com.elvato.rrtrading.models.mainmodels.PushNotificationModel;
import com.elvato.rrtrading.models.mainmodels.RangeModel;
import com.elvato.rrtrading.models.mainmodels.SectionModel;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.models.mainmodels.SubmoduleModel;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.models.mainmodels.TempPushNotificationModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineLocationModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageReactionModel;
import com.elvato.rrtrading.models.mainmodels.TouristInfoModel;
import com.elvato.rrtrading.models.mainmodels.UserGroupModel;
import com.elvato.rrtrading.models.mainmodels.UserModel;
import com.elvato.rrtrading.models.mainmodels.VideoAlbumModel;
import com.elvato.rrtrading.models.mainmodels.VideoItemModel;
import com.elvato.rrtrading.models.relations.ActionNearBy;
import com.elvato.rrtrading.models.relations.DeviceErrorSolution;
import com.elvato.rrtrading.models.relations.ExhibitorLocations;
import com.elvato.rrtrading.models.relations.ExhibitorsFacilities;
import com.elvato.rrtrading.models.relations.ExhibitorsSpeakers;
import com.elvato.rrtrading.models.relations.ExhibitorsUsers;
import com.elvato.rrtrading.models.relations.FileEntityDevice;
import com.elvato.rrtrading.models.relations.FileEntityUserGroup;
import com.elvato.rrtrading.models.relations.ItemRelations;
import com.elvato.rrtrading.models.relations.MeetingModel;
import com.elvato.rrtrading.models.relations.MeetingNotAvailable;
import com.elvato.rrtrading.models.relations.NearByModel;
import com.elvato.rrtrading.models.relations.NoveltiesExhibitors;
import com.elvato.rrtrading.models.relations.NoveltiesLocations;
import com.elvato.rrtrading.models.relations.NoveltiesPrograms;
import com.elvato.rrtrading.models.relations.NoveltiesSpeakers;
import com.elvato.rrtrading.models.relations.PdfRelations;
import com.elvato.rrtrading.models.relations.ProgramLocation;
import com.elvato.rrtrading.models.relations.ProgramSession;
import com.elvato.rrtrading.models.relations.ProgramsExhibitors;
import com.elvato.rrtrading.models.relations.ProgramsSpeakers;
import com.elvato.rrtrading.models.relations.ProgramsTourists;
import com.elvato.rrtrading.models.relations.ProgramsUsers;
import com.elvato.rrtrading.models.relations.SavedTags;
import com.elvato.rrtrading.models.relations.SponsorLocations;
import com.elvato.rrtrading.models.relations.TagsRelations;
import com.elvato.rrtrading.models.relations.TimeLineMessagesLikes;

import java.sql.SQLException;

/**
 * ORMLite open helper for the app's local SQLite database. onCreate builds one table per model,
 * relation and localization class. The getters below cache a RuntimeExceptionDao for a few of
 * those models, each keyed by an Integer id.
 */
public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Each DAO field starts out null and is filled on the first call to its getter, then reused.
     * subModuleDAO has no initializer, but as a Java field it also starts as null, so it follows
     * the same rule.
     */
    private RuntimeExceptionDao<ConfigModel, Integer> configDAO = null;
    private RuntimeExceptionDao<SubmoduleModel,Integer> subModuleDAO;
    private RuntimeExceptionDao<FloorModel, Integer> floorsDao = null;
    private RuntimeExceptionDao<SpeakerModel, Integer> speakersDao = null;
    private RuntimeExceptionDao<NewsModel, Integer> newsDao = null;
    private RuntimeExceptionDao<ExhibitorModel, Integer> exhibitors = null;
    private RuntimeExceptionDao<ExhibitorLocations, Integer> exhibitorsLocations = null;
    private RuntimeExceptionDao<ExhibitorsSpeakers, Integer> exhibitorsSpeakers = null;
    private RuntimeExceptionDao<FacilityModel, Integer> facilitiesDao= null;





    /**
     * Android calls this only when the database file does not exist yet, so an installed database
     * never passes through here again. Adding a model class to this list reaches existing installs
     * only through the upgrade path.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // The whole schema shares one try block. If one createTableIfNotExists call throws, every
        // table listed after it is skipped, while the tables before it stay created. The order of
        // this list therefore decides which tables exist after a partial failure.
        try {
            /*-----Base Tables-----*/
            TableUtils.createTableIfNotExists(connectionSource, ConfigModel.class);
            // createTableIfNotExists issues CREATE TABLE IF NOT EXISTS. Running it over a table
            // that is already present does nothing, and it never alters that table's columns. A
            // field added to a model later does not reach a table created by an earlier run of
            // this list.
            TableUtils.createTableIfNotExists(connectionSource, FloorModel.class);
            TableUtils.createTableIfNotExists(connectionSource, LocationModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TimeLineLocationModel.class);
            TableUtils.createTableIfNotExists(connectionSource, NewsModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ExhibitorModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ExhibitorLocations.class);
            TableUtils.createTableIfNotExists(connectionSource, ExhibitorsSpeakers.class);
            TableUtils.createTableIfNotExists(connectionSource, ExhibitorsUsers.class);
            TableUtils.createTableIfNotExists(connectionSource, ExhibitorsFacilities.class);
            TableUtils.createTableIfNotExists(connectionSource, SponsorModel.class);
            TableUtils.createTableIfNotExists(connectionSource, SponsorLocations.class);
            TableUtils.createTableIfNotExists(connectionSource, ProgramModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ProgramLocation.class);
            TableUtils.createTableIfNotExists(connectionSource, ProgramsSpeakers.class);
            TableUtils.createTableIfNotExists(connectionSource, ProgramsExhibitors.class);
            TableUtils.createTableIfNotExists(connectionSource, ProgramsTourists.class);
            TableUtils.createTableIfNotExists(connectionSource, ProgramsUsers.class);
            TableUtils.createTableIfNotExists(connectionSource, ProgramSession.class);
            TableUtils.createTableIfNotExists(connectionSource, LocationMapShape.class);
            TableUtils.createTableIfNotExists(connectionSource, BuildingModel.class);
            TableUtils.createTableIfNotExists(connectionSource, UserModel.class);
            TableUtils.createTableIfNotExists(connectionSource, SpeakerModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ContentPageModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ProgramTheme.class);
            TableUtils.createTableIfNotExists(connectionSource, AuctionModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ImageModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MMmodel.class);
            TableUtils.createTableIfNotExists(connectionSource, MMOtherModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MMChatModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MMUserModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MMUserRatingsModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MMUserMatchesModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ParticipantModel.class);
            TableUtils.createTableIfNotExists(connectionSource, LooknFeelModel.class);
            TableUtils.createTableIfNotExists(connectionSource, LooknFeelImage.class);
            TableUtils.createTableIfNotExists(connectionSource, LooknFeelColor.class);
            TableUtils.createTableIfNotExists(connectionSource, LooknFeelParameter.class);
            TableUtils.createTableIfNotExists(connectionSource, NoveltiesModel.class);
            TableUtils.createTableIfNotExists(connectionSource, NoveltiesLocations.class);
            TableUtils.createTableIfNotExists(connectionSource, NoveltiesSpeakers.class);
            TableUtils.createTableIfNotExists(connectionSource, NoveltiesExhibitors.class);
            TableUtils.createTableIfNotExists(connectionSource, NoveltiesPrograms.class);
            TableUtils.createTableIfNotExists(connectionSource, RangeModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MapIconModel.class);
            TableUtils.createTableIfNotExists(connectionSource, CategoryModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TouristInfoModel.class);
            TableUtils.createTableIfNotExists(connectionSource, PushNotificationModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TempPushNotificationModel.class);
            TableUtils.createTableIfNotExists(connectionSource, AlbumImageModel.class);
            TableUtils.createTableIfNotExists(connectionSource, AlbumModel.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoItemModel.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoAlbumModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ContentListModel.class);
            TableUtils.createTableIfNotExists(connectionSource, SubmoduleModel.class);
            TableUtils.createTableIfNotExists(connectionSource, FacilityModel.class);
            TableUtils.createTableIfNotExists(connectionSource, HorecasModel.class);
            TableUtils.createTableIfNotExists(connectionSource, PdfModel.class);
            TableUtils.createTableIfNotExists(connectionSource, PdfRelations.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceModel.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceErrorModel.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceErrorSolution.class);
            TableUtils.createTableIfNotExists(connectionSource, UserGroupModel.class);
            TableUtils.createTableIfNotExists(connectionSource, FileEntityModel.class);
            TableUtils.createTableIfNotExists(connectionSource, FileEntityUserGroup.class);
            TableUtils.createTableIfNotExists(connectionSource, FileEntityDevice.class);
            TableUtils.createTableIfNotExists(connectionSource, EventModel.class);
            TableUtils.createTableIfNotExists(connectionSource, SectionModel.class);
            TableUtils.createTableIfNotExists(connectionSource, PollModel.class);
            TableUtils.createTableIfNotExists(connectionSource, PollAnswerModel.class);
            TableUtils.createTableIfNotExists(connectionSource, InvitationModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MeetingModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MeetingNotAvailable.class);
            TableUtils.createTableIfNotExists(connectionSource, LabelsModel.class);
            TableUtils.createTableIfNotExists(connectionSource, BucketModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TimeLineMessageModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TimeLineMessagesLikes.class);
            TableUtils.createTableIfNotExists(connectionSource, TimeLineMessageReactionModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TagModel.class);
            TableUtils.createTableIfNotExists(connectionSource, SavedTags.class);
            TableUtils.createTableIfNotExists(connectionSource, TagsRelations.class);
            TableUtils.createTableIfNotExists(connectionSource, ActionModel.class);
            TableUtils.createTableIfNotExists(connectionSource, NearByModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ActionNearBy.class);
            TableUtils.createTableIfNotExists(connectionSource, ItemRelations.class);
            TableUtils.createTableIfNotExists(connectionSource, GeoLocationModel.class);

            /*-----Localization Table-----*/
            TableUtils.createTableIfNotExists(connectionSource, AuctionLocalization.class);
            // Localization tables are kept in their own group after the base tables. Each
            // localization class here pairs with a base model above, so keep the two groups in
            // step when adding a model.
            TableUtils.createTableIfNotExists(connectionSource, SponsorLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, TagsLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, ExhibitorLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, ProgramLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, LocationLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, TimeLineLocationLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, SpeakerLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, BuildingLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, FloorLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, NewsLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, ParticipantLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, LooknFeelLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, NoveltiesLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, RangeLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, CategoryLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, TouristicInfoLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, ContentListLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, ContentPageLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, FacilityLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, HorecasLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceErrorLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceErrorSolutionLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, UserGroupLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, FileEntityLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, EventLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, SectionLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, PollLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, PollAnswerLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, MMUserLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoAlbumLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoItemLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, LabelsModelLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, TimeLineMessageLocalization.class);
            TableUtils.createTableIfNotExists(connectionSource, PushNotificationsLocalization.class);

        } catch (SQLException e) {
            // The exception is printed and not rethrown, so onCreate returns normally even when
            // the schema is incomplete. The missing tables only show up later, as errors from the
            // DAOs that query them.
            e.printStackTrace();
        }

    }


    /**
     * getRuntimeExceptionDao wraps the ORMLite Dao so that SQL failures surface as unchecked
     * RuntimeExceptions instead of checked SQLExceptions. Callers need no try/catch, but an error
     * from a missing table is thrown at the call site.
     */
    public RuntimeExceptionDao<ConfigModel, Integer> getConfigDAO() {
        if (configDAO == null) {
            configDAO = getRuntimeExceptionDao(ConfigModel.class);
        }
        return configDAO;
    }
    /**
     * Same lazy lookup as getConfigDAO. The table it reads is created in the base group of
     * onCreate, so it depends on that group having run through.
     */
    public RuntimeExceptionDao<SubmoduleModel, Integer> getSubModuleDAO() {
        if (subModuleDAO == null) {
            subModuleDAO = getRuntimeExceptionDao(SubmoduleModel.class);
        }
        return subModuleDAO;
    }

    /**
     * Same lazy lookup; its table is one of the first ones in onCreate, so an early failure there
     * leaves this DAO without a table to read.
     */
    public RuntimeExceptionDao<FloorModel, Integer> getFloorsDAO() {
        if (floorsDao == null) {
            floorsDao = getRuntimeExceptionDao(FloorModel.class);
        }
        return floorsDao;
    }

    /**
     * Same lazy lookup as above. The table is created in onCreate by the SpeakerModel entry.
     */
    public RuntimeExceptionDao<SpeakerModel, Integer> getSpeakersDAO() {
        if (speakersDao == null) {
            speakersDao = getRuntimeExceptionDao(SpeakerModel.class);
        }
        return speakersDao;
    }

    /**
     * Same lazy lookup; the table is created in onCreate by the NewsModel entry.
     */
    public RuntimeExceptionDao<NewsModel, Integer> getNewsDAO() {
        if (newsDao == null) {
            newsDao = getRuntimeExceptionDao(NewsModel.class);
        }
        return newsDao;
    }

    /**
     * Same lazy lookup. The FacilityModel table comes late in the base group, so a failure on any
     * earlier entry in onCreate leaves it uncreated.
     */
    public RuntimeExceptionDao<FacilityModel, Integer> getFacilitiesDao() {
        if (facilitiesDao == null) {
            facilitiesDao = getRuntimeExceptionDao(FacilityModel.class);
        }
        return facilitiesDao;
    }


    /**
     * Same lazy lookup, cached in the field named exhibitors. Its link tables for locations,
     * speakers, users and facilities are created right after it in onCreate.
     */
    public RuntimeExceptionDao<ExhibitorModel, Integer> getExhibitorsDAO() {
        if (exhibitors == null) {
            exhibitors = getRuntimeExceptionDao(ExhibitorModel.class);
        }
        return exhibitors;
    }

    /**
     * DAO for the exhibitor-to-location link rows, looked up once and then reused.
     */
    public RuntimeExceptionDao<ExhibitorLocations, Integer> getExhibitorsLocationsDAO() {
        if (exhibitorsLocations == null) {
            exhibitorsLocations = getRuntimeExceptionDao(ExhibitorLocations.class);
        }
        return exhibitorsLocations;
    }

    /**
     * DAO for the exhibitor-to-speaker link rows, looked up once and then reused.
     */
    public RuntimeExceptionDao<ExhibitorsSpeakers, Integer> getExhibitorsSpeakersDAO() {
        if (exhibitorsSpeakers == null) {
            exhibitorsSpeakers = getRuntimeExceptionDao(ExhibitorsSpeakers.class);
        }
        return exhibitorsSpeakers;
    }
}
