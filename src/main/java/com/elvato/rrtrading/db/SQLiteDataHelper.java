/*
 * Opens the app's local SQLite database through ORMLite, creates the model tables and their
 * per-language localization tables on first run, and hands out cached RuntimeExceptionDao objects
 * for the models. Beside the DAOs, the nested PreparedQueries object builds raw SQL for lists,
 * details, filters and counters. Most of its queries LEFT JOIN an entity table to its localization
 * table, matching the localization owner to the entity _id, and then keep a row only when a
 * localized title exists in the requested language. A few methods on the outer class bulk-reset
 * flags or count unread rows with plain UPDATE and SELECT statements. Methods that return a Cursor
 * leave it open for the caller to close, while methods that return counts, id sets or strings
 * close their own cursors in finally blocks.
 */
package com.elvato.rrtrading.db;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.fragments.BucketsFragment;
import com.elvato.rrtrading.fragments.EventsListFragment;
import com.elvato.rrtrading.fragments.NetworkingListFragment;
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
import com.elvato.rrtrading.tasks.RegisterEventNotifications;
import com.elvato.rrtrading.tasks.SendVoteTask;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * As an OrmLiteSqliteOpenHelper, the class receives an ORMLite ConnectionSource in onCreate and
 * obtains DAOs through getRuntimeExceptionDao. Those DAOs wrap ORMLite's checked SQLException in a
 * RuntimeException, so callers of the getters need no try blocks. The raw-SQL methods use the
 * SQLiteDatabase handed out by getWritableDatabase or getReadableDatabase of this same helper, so
 * both access paths share one database file.
 */
public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name and schema version passed to the open helper. With the version at 1 and onUpgrade
     * left empty, raising the version would run no migration code, and existing tables would keep
     * the columns they were created with.
     */
    public static final String DB_NAME = "doublertrading.db";
    public static final int DB_VERSION = 1;
    private Context context;

    /**
     * Calling getWritableDatabase inside the constructor opens the file at once, so on a fresh
     * install onCreate runs while the helper is being built rather than on the first query. The
     * English locale set on the connection afterwards drives the LOCALIZED collator that the many
     * "COLLATE LOCALIZED" sort clauses below use, so titles sort by English collation rules
     * whatever the device language is.
     */
    public SQLiteDataHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        SQLiteDatabase db = getWritableDatabase();
        db.setLocale(new Locale("en"));
    }

    /**
     * Same as the main constructor, except that the caller chooses the file name, cursor factory
     * and version. It also opens the database immediately and fixes the English collation locale
     * before any query can run.
     */
    public SQLiteDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        SQLiteDatabase db = getWritableDatabase();
        db.setLocale(new Locale("en"));
    }


    /**
     * Each DAO field starts as null and is filled the first time its getter runs. After that the
     * getter returns the same instance, so callers can fetch a DAO repeatedly without new lookups.
     */
    private RuntimeExceptionDao<ConfigModel, Integer> configDAO = null;
    private RuntimeExceptionDao<FloorModel, Integer> floorsDao = null;
    private RuntimeExceptionDao<SpeakerModel, Integer> speakersDao = null;
    private RuntimeExceptionDao<NewsModel, Integer> newsDao = null;
    private RuntimeExceptionDao<ExhibitorModel, Integer> exhibitors = null;
    private RuntimeExceptionDao<ExhibitorLocations, Integer> exhibitorsLocations = null;
    private RuntimeExceptionDao<ExhibitorsSpeakers, Integer> exhibitorsSpeakers = null;
    private RuntimeExceptionDao<ExhibitorsUsers, Integer> exhibitorsUsers = null;
    private RuntimeExceptionDao<ExhibitorsFacilities, Integer> exhibitorsFacilities = null;
    private RuntimeExceptionDao<ProgramModel, Integer> programs = null;
    private RuntimeExceptionDao<ProgramsSpeakers, Integer> programsSpeakers = null;
    private RuntimeExceptionDao<ProgramsExhibitors, Integer> programsExhibitorses = null;
    private RuntimeExceptionDao<ProgramsTourists, Integer> programsTourists = null;
    private RuntimeExceptionDao<ProgramsUsers, Integer> programsUsers = null;
    private RuntimeExceptionDao<ProgramSession, Integer> programSessions = null;
    private RuntimeExceptionDao<LooknFeelModel, Integer> looknFeelDAO = null;
    private RuntimeExceptionDao<ActionModel, Integer> actionsDAO = null;
    private RuntimeExceptionDao<LocationMapShape, Integer> locationMapShapeDao = null;
    private RuntimeExceptionDao<ActionNearBy, Integer> actionNearByDAO = null;
    private RuntimeExceptionDao<NearByModel, Integer> nearByDAO = null;
    private RuntimeExceptionDao<LocationModel, Integer> locationModelDao = null;
    private RuntimeExceptionDao<TimeLineLocationModel, Integer> timeLineLocationsDao = null;
    private RuntimeExceptionDao<UserModel, Integer> userDao = null;
    private RuntimeExceptionDao<MMmodel, Integer> messageMbDAO = null;
    private RuntimeExceptionDao<MMOtherModel, Integer> messageOtherDAO = null;
    private RuntimeExceptionDao<MMChatModel, Integer> messageChatDAO = null;
    private RuntimeExceptionDao<MMUserModel, Integer> mmUserDAO = null;
    private RuntimeExceptionDao<ContentPageModel, Integer> contentPagesDAO = null;
    private RuntimeExceptionDao<MeetingModel, Integer> meetingDao = null;
    private RuntimeExceptionDao<MeetingNotAvailable, Integer> meetingNotAvailableDao = null;
    private RuntimeExceptionDao<ContentListModel, Integer> contentListDAO = null;
    private RuntimeExceptionDao<InvitationModel, Integer> invitationsDao = null;
    private RuntimeExceptionDao<SponsorModel, Integer> sponsorsDAO = null;
    private RuntimeExceptionDao<SponsorLocations, Integer> sponsorLocations = null;
    private RuntimeExceptionDao<VideoItemModel, Integer> videoItemDAO = null;
    private RuntimeExceptionDao<VideoAlbumModel, Integer> videoAlbumDAO = null;
    private RuntimeExceptionDao<ImageModel, Integer> imageDAO = null;
    private RuntimeExceptionDao<AlbumImageModel, Integer> albumImageDAO = null;
    private RuntimeExceptionDao<AlbumModel, Integer> albumsDAO = null;
    private RuntimeExceptionDao<NoveltiesModel, Integer> noveltiesDAO = null;
    private RuntimeExceptionDao<NoveltiesLocations, Integer> noveltiesLocationsDAO = null;
    private RuntimeExceptionDao<NoveltiesSpeakers, Integer> noveltiesSpeakers = null;
    private RuntimeExceptionDao<NoveltiesExhibitors, Integer> noveltiesExhibitors = null;
    private RuntimeExceptionDao<NoveltiesPrograms, Integer> noveltiesPrograms = null;
    private RuntimeExceptionDao<MapIconModel, Integer> mapIconsDao = null;
    private RuntimeExceptionDao<TimeLineMessageModel, Integer> timeLineMessagesDAO = null;
    private RuntimeExceptionDao<TimeLineMessageReactionModel, Integer> timeLineMessagesReactionsDAO = null;
    private RuntimeExceptionDao<TimeLineMessagesLikes, Integer> timeLineMessagesLikesDAO = null;
    private RuntimeExceptionDao<CategoryModel, Integer> categoriesDao = null;
    private RuntimeExceptionDao<TouristInfoModel, Integer> touristDao = null;
    private RuntimeExceptionDao<DeviceModel, Integer> deviceDao = null;
    private RuntimeExceptionDao<DeviceErrorModel, Integer> deviceErrorDao = null;
    private RuntimeExceptionDao<DeviceErrorSolution, Integer> deviceErrorSolutionDao = null;
    private RuntimeExceptionDao<UserGroupModel, Integer> userGroupDao = null;
    private RuntimeExceptionDao<FileEntityModel, Integer> fileEntityDao = null;
    private RuntimeExceptionDao<FileEntityUserGroup, Integer> fileEntityUserGroupDao = null;
    private RuntimeExceptionDao<FileEntityDevice, Integer> fileEntityDeviceDao = null;
    private RuntimeExceptionDao<PushNotificationModel, Integer> pushNotificationDao = null;
    private RuntimeExceptionDao<FacilityModel, Integer> facilitiesDao = null;
    private RuntimeExceptionDao<HorecasModel, Integer> horecasDao = null;
    private RuntimeExceptionDao<RangeModel, Integer> rangesDAO = null;
    private RuntimeExceptionDao<SectionModel, Integer> sectionsDAO = null;
    private RuntimeExceptionDao<SubmoduleModel, Integer> subModuleDAO = null;
    private RuntimeExceptionDao<TimeLineMessageLocalization, Integer> timeLineMessagesLocalizationsDAO = null;
    private RuntimeExceptionDao<TagModel, Integer> tagsDAO = null;
    private RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO = null;
    private RuntimeExceptionDao<ItemRelations, Integer> itemRelationsDAO = null;
    private RuntimeExceptionDao<SavedTags, Integer> savedTagsDAO = null;
    private RuntimeExceptionDao<BuildingModel, Integer> buildingsDAO = null;
    private RuntimeExceptionDao<ParticipantModel, Integer> participantsDAO = null;
    private RuntimeExceptionDao<BucketModel, Integer> bucketsDAO = null;
    private RuntimeExceptionDao<PdfModel, Integer> pdfModelDao = null;
    private RuntimeExceptionDao<PdfRelations, Integer> pdfRelationsDao = null;
    private RuntimeExceptionDao<PollModel, Integer> pollDAO = null;
    private RuntimeExceptionDao<PollAnswerModel, Integer> pollAnswerDAO = null;
    private RuntimeExceptionDao<AuctionModel, Integer> auctionDAO = null;
    private RuntimeExceptionDao<LabelsModel, Integer> labelsDao = null;
    private RuntimeExceptionDao<EventModel, Integer> eventsDAO = null;
    private RuntimeExceptionDao<GeoLocationModel, Integer> geoLocationsDAO = null;
    /**
     * These two matchmaking DAOs are the only ones in this class keyed by String ids; all the
     * other DAOs here use Integer ids, so queryForId on these two needs a String key.
     */
    private RuntimeExceptionDao<MMUserMatchesModel, String> mmUserMatchesDAO = null;
    private RuntimeExceptionDao<MMUserRatingsModel, String> mmUserRatingsDAO = null;
    private RuntimeExceptionDao<ProgramTheme, Integer> programThemeDAO = null;

    /**
     * Created together with the helper, so the query object and its prebuilt join strings exist
     * exactly as long as this helper and always reach the same database.
     */
    private PreparedQueries preparedQueries = new PreparedQueries();

    /**
     * Builds the schema on a new database: base model and relation tables first, then the
     * localization tables that hold one row per language for an entity. createTableIfNotExists
     * makes each call harmless when the table is already there. The table and column names come
     * from the model classes, and the raw SQL in PreparedQueries must use those same names.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // All table creations share a single try block, so the first SQLException stops creation
        // of every table listed after the failing one. The error is only printed and onCreate
        // still returns normally, leaving the database with just part of its tables.
        try {
            /*-----Base Tables-----*/
            TableUtils.createTableIfNotExists(connectionSource, ConfigModel.class);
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
            e.printStackTrace();
        }

    }

    /**
     * Lazy getter pattern repeated for each DAO below: look the DAO up on first use, store it in
     * its field, and return the stored instance on later calls.
     */
    public RuntimeExceptionDao<ConfigModel, Integer> getConfigDAO() {
        if (configDAO == null) {
            configDAO = getRuntimeExceptionDao(ConfigModel.class);
        }
        return configDAO;
    }

    public RuntimeExceptionDao<SubmoduleModel, Integer> getSubModuleDAO() {
        if (subModuleDAO == null) {
            subModuleDAO = getRuntimeExceptionDao(SubmoduleModel.class);
        }
        return subModuleDAO;
    }

    public RuntimeExceptionDao<FloorModel, Integer> getFloorsDAO() {
        if (floorsDao == null) {
            floorsDao = getRuntimeExceptionDao(FloorModel.class);
        }
        return floorsDao;
    }

    public RuntimeExceptionDao<SpeakerModel, Integer> getSpeakersDAO() {
        if (speakersDao == null) {
            speakersDao = getRuntimeExceptionDao(SpeakerModel.class);
        }
        return speakersDao;
    }

    public RuntimeExceptionDao<NewsModel, Integer> getNewsDAO() {
        if (newsDao == null) {
            newsDao = getRuntimeExceptionDao(NewsModel.class);
        }
        return newsDao;
    }

    public RuntimeExceptionDao<FacilityModel, Integer> getFacilitiesDao() {
        if (facilitiesDao == null) {
            facilitiesDao = getRuntimeExceptionDao(FacilityModel.class);
        }
        return facilitiesDao;
    }

    public RuntimeExceptionDao<ExhibitorModel, Integer> getExhibitorsDAO() {
        if (exhibitors == null) {
            exhibitors = getRuntimeExceptionDao(ExhibitorModel.class);
        }
        return exhibitors;
    }

    public RuntimeExceptionDao<ExhibitorLocations, Integer> getExhibitorsLocationsDAO() {
        if (exhibitorsLocations == null) {
            exhibitorsLocations = getRuntimeExceptionDao(ExhibitorLocations.class);
        }
        return exhibitorsLocations;
    }

    public RuntimeExceptionDao<ExhibitorsSpeakers, Integer> getExhibitorsSpeakersDAO() {
        if (exhibitorsSpeakers == null) {
            exhibitorsSpeakers = getRuntimeExceptionDao(ExhibitorsSpeakers.class);
        }
        return exhibitorsSpeakers;
    }

    public RuntimeExceptionDao<ExhibitorsUsers, Integer> getExhibitorsUsersDAO() {
        if (exhibitorsUsers == null) {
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
     * Rating rows use a String key, so this DAO is typed with String ids. The raw-SQL rating
     * helpers in PreparedQueries match the same rows on the composite_id column instead of going
     * through this DAO.
     */
    public RuntimeExceptionDao<MMUserRatingsModel, String> getMMUserRatingsDAO() {
        if (mmUserRatingsDAO == null)
            mmUserRatingsDAO = getRuntimeExceptionDao(MMUserRatingsModel.class);

        return mmUserRatingsDAO;
    }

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

    /**
     * Returns a new array one slot longer with item placed last and leaves the input array
     * untouched; for example ["a", "b"] plus "c" gives ["a", "b", "c"]. locationsOfExhibitor uses
     * it to add an extra column to the caller's projection. A null array throws
     * NullPointerException on array.length.
     */
    public static String[] addItemToArray(String[] array, String item) {
        String[] newArray = new String[array.length + 1];
        System.arraycopy(array, 0, newArray, 0, array.length);

        newArray[array.length] = item;
        return newArray;
    }

    public RuntimeExceptionDao<DeviceModel, Integer> getDeviceDao() {
        if (deviceDao == null) {
            deviceDao = getRuntimeExceptionDao(DeviceModel.class);
        }
        return deviceDao;
    }

    public RuntimeExceptionDao<DeviceErrorModel, Integer> getDeviceErrorDao() {
        if (deviceErrorDao == null) {
            deviceErrorDao = getRuntimeExceptionDao(DeviceErrorModel.class);
        }
        return deviceErrorDao;
    }

    public RuntimeExceptionDao<DeviceErrorSolution, Integer> getDeviceErrorSolutionDao() {
        if (deviceErrorSolutionDao == null) {
            deviceErrorSolutionDao = getRuntimeExceptionDao(DeviceErrorSolution.class);
        }
        return deviceErrorSolutionDao;
    }

    public RuntimeExceptionDao<UserGroupModel, Integer> getUserGroupDao() {
        if (userGroupDao == null) {
            userGroupDao = getRuntimeExceptionDao(UserGroupModel.class);
        }
        return userGroupDao;
    }

    public RuntimeExceptionDao<FileEntityModel, Integer> getFileEntityDao() {
        if (fileEntityDao == null) {
            fileEntityDao = getRuntimeExceptionDao(FileEntityModel.class);
        }
        return fileEntityDao;
    }

    public RuntimeExceptionDao<FileEntityUserGroup, Integer> getFileEntityUserGroupDao() {
        if (fileEntityUserGroupDao == null) {
            fileEntityUserGroupDao = getRuntimeExceptionDao(FileEntityUserGroup.class);
        }
        return fileEntityUserGroupDao;
    }

    public RuntimeExceptionDao<FileEntityDevice, Integer> getFileEntityDeviceDao() {
        if (fileEntityDeviceDao == null) {
            fileEntityDeviceDao = getRuntimeExceptionDao(FileEntityDevice.class);
        }
        return fileEntityDeviceDao;
    }

    public RuntimeExceptionDao<EventModel, Integer> getEventsDAO() {
        if (eventsDAO == null) {
            eventsDAO = getRuntimeExceptionDao(EventModel.class);
        }
        return eventsDAO;
    }

    public RuntimeExceptionDao<SectionModel, Integer> getSectionsDAO() {
        if (sectionsDAO == null) {
            sectionsDAO = getRuntimeExceptionDao(SectionModel.class);
        }
        return sectionsDAO;
    }

    public RuntimeExceptionDao<GeoLocationModel, Integer> getGeoLocationsDAO() {
        if (geoLocationsDAO == null) {
            geoLocationsDAO = getRuntimeExceptionDao(GeoLocationModel.class);
        }
        return geoLocationsDAO;
    }

    public RuntimeExceptionDao<BucketModel, Integer> getBucketsDAO() {
        if (bucketsDAO == null) {
            bucketsDAO = getRuntimeExceptionDao(BucketModel.class);
        }
        return bucketsDAO;
    }

    public RuntimeExceptionDao<TimeLineMessageModel, Integer> getTimeLineMessagesDAO() {
        if (timeLineMessagesDAO == null) {
            timeLineMessagesDAO = getRuntimeExceptionDao(TimeLineMessageModel.class);
        }
        return timeLineMessagesDAO;
    }

    /**
     * Timeline message translations are the only localization rows given a DAO in this class; the
     * other localization tables are read only through the join strings in PreparedQueries.
     */
    public RuntimeExceptionDao<TimeLineMessageLocalization, Integer> getTimeLineMessageLocalizationDAO() {
        if (timeLineMessagesLocalizationsDAO == null) {
            timeLineMessagesLocalizationsDAO = getRuntimeExceptionDao(TimeLineMessageLocalization.class);
        }
        return timeLineMessagesLocalizationsDAO;
    }

    public RuntimeExceptionDao<TimeLineMessagesLikes, Integer> getTimeLineMessageLikesDAO() {
        if (timeLineMessagesLikesDAO == null) {
            timeLineMessagesLikesDAO = getRuntimeExceptionDao(TimeLineMessagesLikes.class);
        }
        return timeLineMessagesLikesDAO;
    }

    public RuntimeExceptionDao<TimeLineMessageReactionModel, Integer> getTimeLineMessageReactiesDAO() {
        if (timeLineMessagesReactionsDAO == null) {
            timeLineMessagesReactionsDAO = getRuntimeExceptionDao(TimeLineMessageReactionModel.class);
        }
        return timeLineMessagesReactionsDAO;
    }

    public RuntimeExceptionDao<TagModel, Integer> getTagsDAO() {
        if (tagsDAO == null) {
            tagsDAO = getRuntimeExceptionDao(TagModel.class);
        }
        return tagsDAO;
    }

    public RuntimeExceptionDao<TagsRelations, Integer> getTagsRelationsDAO() {
        if (tagsRelationsDAO == null) {
            tagsRelationsDAO = getRuntimeExceptionDao(TagsRelations.class);
        }
        return tagsRelationsDAO;
    }

    public RuntimeExceptionDao<ActionModel, Integer> getActionsDAO() {
        if (actionsDAO == null) {
            actionsDAO = getRuntimeExceptionDao(ActionModel.class);
        }
        return actionsDAO;
    }

    public RuntimeExceptionDao<NearByModel, Integer> getNearByDAO() {
        if (nearByDAO == null) {
            nearByDAO = getRuntimeExceptionDao(NearByModel.class);
        }
        return nearByDAO;
    }

    public RuntimeExceptionDao<ActionNearBy, Integer> getActionNearByDAO() {
        if (actionNearByDAO == null) {
            actionNearByDAO = getRuntimeExceptionDao(ActionNearBy.class);
        }
        return actionNearByDAO;
    }

    public RuntimeExceptionDao<ItemRelations, Integer> getItemRelationsDAO() {
        if (itemRelationsDAO == null) {
            itemRelationsDAO = getRuntimeExceptionDao(ItemRelations.class);
        }
        return itemRelationsDAO;
    }

    public RuntimeExceptionDao<SavedTags, Integer> getSavedTagsDAO() {
        if (savedTagsDAO == null) {
            savedTagsDAO = getRuntimeExceptionDao(SavedTags.class);
        }
        return savedTagsDAO;
    }

    /**
     * Gives callers the single PreparedQueries instance owned by this helper; all raw-SQL lookups
     * of the screens go through it.
     */
    public PreparedQueries getPreparedQueries() {
        return preparedQueries;
    }

    /**
     * Clears all locally stored poll progress in three unconditional UPDATE statements: not_sent
     * and voted go to 0 on every poll, and checked goes to 0 on every answer. The format call only
     * inserts the table, column and value, producing for example "UPDATE Polls SET not_sent='0'".
     */
    public void releaseAllPolls() {
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "Polls", "not_sent", 0));
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "Polls", "voted", 0));
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "PollAnswers", "checked", 0));
    }

    /**
     * Sets is_open to 0 on every row of the sections table, so all sections are stored as
     * collapsed at once.
     */
    public void closeAllSections() {
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "sections", "is_open", 0));
    }

    /**
     * Marks every push notification as read by clearing is_new on all rows, regardless of language
     * or event.
     */
    public void readAllNotifications() {
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "PushNotification", "is_new", 0));
    }

    /**
     * Counts unread notifications shown in the given language. A row qualifies when the
     * notification has a plain title, or when a localization row in this language has a title, and
     * in both cases is_new must be 1. The count is the number of rows in the joined result.
     */
    public int getAllNotReadNotifications(String language, int eventId) {
        String tables = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "PushNotification", "PushNotificationsLocalization", "_id", "owner");
        StringBuilder where = new StringBuilder();
        where.append("(")
                .append("title")
                .append(" IS NOT NULL OR(")
                .append("localizedTitle")
                .append(" IS NOT NULL AND ").append("language")
                .append(" = ?")
                .append(")) AND ")
                .append("is_new").append(" = 1");

        // An event id of 0 counts notifications of every event
        if (eventId != 0) {
            where.append(" AND (").append("eventId").append(" = ").append(eventId).append(" OR ").append("eventId").append(" = 0)");
        }

        // Because the table argument is a join expression, query uses it as the whole FROM clause.
        // The single bound argument fills the one placeholder, the language, while the event id
        // was written into the SQL as a number. The cursor is closed in finally even when getCount
        // throws.
        Cursor cursor = getWritableDatabase().query(tables, null, where.toString(), new String[]{language}, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes only notifications flagged is_for_user = 1, leaving the general notifications in
     * place.
     */
    public void deleteNotificationsForUser() {
        String where = String.format("%s = 1", "is_for_user");
        getWritableDatabase().delete("PushNotification", where, null);
    }

    /**
     * Clears is_new on every invitation, so getAllNotReadInvitations returns 0 afterwards until
     * new invitations arrive.
     */
    public void readAllInvitations() {
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "Invitations", "is_new", 0));
    }

    /**
     * Counts invitations that are still new and still in the UNKNOWN state. String.valueOf uses
     * the enum's toString, and that text is compared as a quoted literal with the state column, so
     * the stored state must use the same text form.
     */
    public int getAllNotReadInvitations() {
        String where = String.valueOf(InvitationModel.State.UNKNOWN);
        Cursor cursor = getWritableDatabase().query("Invitations", null, "is_new = 1 AND state = '" + where + "'", null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts the matches of myId still flagged as new through the ORMLite query builder, by
     * loading the matching rows and taking the size of the list. Any exception, including the
     * RuntimeException the DAO may throw, makes the method return 0 instead of propagating.
     */
    public int getAllNotReadMatches(int myId) {
        try {
            return getMMUserMatchesDAO().queryBuilder()
                    .where()
                    .eq("this_user", myId)
                    .and()
                    .eq("is_new", true)
                    .query()
                    .size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Clears is_new only on match rows whose this_user is myId, leaving other users' matches
     * untouched. For myId 7 the statement reads "UPDATE MMUserMatches SET is_new='0' WHERE
     * this_user='7'".
     */
    public void readAllMatches(int myId) {
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d' WHERE %s='%d'", "MMUserMatches", "is_new", 0,
                "this_user", myId));
    }

    /**
     * Deletes the saved-tag rows of every tag found for the aim action type. The type argument
     * serves as event id and, through type != 0, as the prebook flag for tagsByActionType, and
     * again as event id and isInEvent for createOrDeleteSavedTag. So type 0 clears tags saved
     * outside any event, and a non-zero type clears the tags saved for that event id.
     */
    public void clearSelectedTags(int aim, int type) {
        // The lookup runs with isSaved, includeItemsId and showSessions all false and
        // isConditional null, so it returns the tag ids used by the action's items, whether or not
        // they are saved.
        for (int tagId : getPreparedQueries().tagsByActionType(aim, null, null, type, (type != 0), Global.currentLanguage, false, false, false, null)) {
            getPreparedQueries().createOrDeleteSavedTag(tagId, aim, type, (type != 0), false);
        }
    }

    /**
     * Empty body: it is not called while the stored version equals DB_VERSION, and a higher
     * version would open the database without altering any table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {}

    /**
     * Non-static inner class, so every query reaches the outer helper's getWritableDatabase,
     * getReadableDatabase and DAO getters. Its string fields are FROM clauses built once per
     * instance. Most alias a base table and LEFT JOIN its localization table on owner = _id, so an
     * untranslated row still appears with null localized columns, and the methods then filter on
     * the language and a non-null localized title.
     */
    public class PreparedQueries {
        /**
         * Expands to "Auctions as A LEFT JOIN AuctionLocalization as ALOC on A._id = ALOC.owner
         * LEFT JOIN Exhibitors as E on A.exhibitor = E._id LEFT JOIN ExhibitorLocalization as ELOC
         * on E._id = ELOC.owner", followed by the same two joins for Facilities as F and
         * FacilityLocalization as FLOC. This lets getAuctions accept an auction tied either to an
         * exhibitor or to a facility.
         */
        private String AUCTIONS_TABLE = String.format("%s as A LEFT JOIN %s as ALOC on A.%s = ALOC.%s LEFT JOIN %s as E on A.%s = E.%s LEFT JOIN %s as ELOC on E.%s = ELOC.%s LEFT JOIN %s as F on A.%s = F.%s LEFT JOIN %s as FLOC on F.%s = FLOC.%s",
                "Auctions", "AuctionLocalization", "_id", "owner", "Exhibitors", "exhibitor", "_id", "ExhibitorLocalization", "_id", "owner", "Facilities",
                "facility", "_id", "FacilityLocalization", "_id", "owner");

        /**
         * Plain exhibitor-plus-translation join, used by getExhibitors when locations are not
         * wanted; alias L is the exhibitor row and R its localization.
         */
        private String EXHIBITORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Exhibitors", "ExhibitorLocalization", "_id", "owner");
        /**
         * Starts from the exhibitor and follows its location links EL to Locations L and Floors F,
         * joining a localization table to each of the three. An exhibitor with no location keeps
         * null location and floor columns. getLocationsForExhibitor reads it with ELOC, LLOC and
         * FLOC as the translation aliases.
         */
        private String EXHIBITOR_WITH_LOCATIONS = String.format("%s as E LEFT JOIN %s as EL on E.%s = EL.%s LEFT JOIN %s as L on L.%s = EL.%s LEFT JOIN %s as F on F.%s = L.%s LEFT JOIN %s as ELOC on E.%s = ELOC.%s LEFT JOIN %s as LLOC on L.%s = LLOC.%s LEFT JOIN %s as FLOC on F.%s = FLOC.%s", "Exhibitors", "ExhibitorLocations", "_id", "exhibitor", "Locations", "_id", "location", "Floors",
                "_id", "floor", "ExhibitorLocalization", "_id", "owner", "LocationLocalization", "_id", "owner", "FloorLocalization", "_id", "owner");
        /**
         * Joins each networking user to its localization and to every rating row in which the user
         * is the rated other_user. The rating join can repeat a user once per rating author, which
         * getNetworkingUsers narrows to ratings written by the current user or to no rating at
         * all.
         */
        private String NETWORKING_USERS = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s LEFT JOIN %s as UR on L.%s = UR.%s", "MMUsers", "MMUserLocalization", "_id", "owner", "MMUserRatings", "_id", "other_user");

        /**
         * Uses positional specifiers so arguments can be reused by index; it expands to "Buildings
         * as B LEFT JOIN Floors as F on B._id = F.building LEFT JOIN Locations as L on L.floor =
         * F._id".
         */
        private String INDOORS_DATA_TABLE = String.format("%1$s as B LEFT JOIN %2$s as F on B.%3$s = F.%4$s LEFT JOIN %5$s as L on L.%6$s = F.%7$s", "Buildings", "Floors", "_id", "building",
                "Locations", "floor", "_id");

        /**
         * Expands without aliases to "Buildings LEFT JOIN Floors on Buildings._id =
         * Floors.building LEFT JOIN FloorLocalization on Floors._id = FloorLocalization.owner".
         * Selections against it therefore have to qualify columns with full table names, as
         * getNamesForIndoorsFloors does.
         */
        private String INDOORS_FLOORS_FOR_BUILDING_TABLE = String.format("%1$s LEFT JOIN %2$s on %1$s.%3$s = %2$s.%4$s LEFT JOIN %5$s on %2$s.%6$s = %5$s.%7$s", "Buildings", "Floors",
                "_id", "building", "FloorLocalization", "_id", "owner");

        private String SPONSORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Sponsors", "SponsorLocalization", "_id", "owner");
        /**
         * Sponsor counterpart of EXHIBITOR_WITH_LOCATIONS, with sponsor S, link SL, location L,
         * floor F and the SLOC, LLOC and FLOC translations. A sponsor with several locations
         * produces several rows, which getSponsors folds back into one by grouping on S._id.
         */
        private String SPONSOR_WITH_LOCATIONS = String.format("%s as S LEFT JOIN %s as SL on S.%s = SL.%s LEFT JOIN %s as L on L.%s = SL.%s LEFT JOIN %s as F on F.%s = L.%s LEFT JOIN %s as SLOC on S.%s = SLOC.%s LEFT JOIN %s as LLOC on L.%s = LLOC.%s LEFT JOIN %s as FLOC on F.%s = FLOC.%s", "Sponsors", "SponsorLocations", "_id", "sponsor", "Locations", "_id", "location", "Floors",
                "_id", "floor", "SponsorLocalization", "_id", "owner", "LocationLocalization", "_id", "owner", "FloorLocalization", "_id", "owner");
        /**
         * Unlike EXHIBITOR_WITH_LOCATIONS this one starts at Locations and INNER JOINs the
         * exhibitor link, so only locations tied to an exhibitor appear, one row per link. An
         * exhibitor without any location therefore never appears in results built on this string.
         */
        private String EXHIBITORS_WITH_LOCATIONS = String.format("%s AS L LEFT JOIN %s as F on F.%s = L.%s LEFT JOIN %s as LLOC on L.%s = LLOC.%s LEFT JOIN %s as FLOC on F.%s = FLOC.%s INNER JOIN %s as EL on L.%s = EL.%s LEFT JOIN %s as E on E.%s = EL.%s LEFT JOIN %s as ELOC on E.%s = ELOC.%s",
                "Locations", "Floors", "_id", "floor", "LocationLocalization", "_id", "owner", "FloorLocalization", "_id", "owner", "ExhibitorLocations", "_id", "location", "Exhibitors", "_id", "exhibitor", "ExhibitorLocalization", "_id", "owner");

        /**
         * The INNER JOIN on the ExhibitorsSpeakers link keeps only exhibitors linked to some
         * speaker and repeats an exhibitor once per linked speaker. Callers filter the link column
         * to pick the speaker they want.
         */
        private String EXHIBITORS_IN_SPEAKER_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as S on L.%s = S.%s", "Exhibitors", "ExhibitorLocalization", "_id", "owner",
                "ExhibitorsSpeakers", "_id", "exhibitor");
        private String SPEAKERS_IN_EXHIBITOR_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as S on L.%s = S.%s", "Speakers", "SpeakerLocalization", "_id", "owner",
                "ExhibitorsSpeakers", "_id", "speaker");

        private String EXHIBITORS_IN_USER_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as U on L.%s = U.%s", "Exhibitors", "ExhibitorLocalization", "_id", "owner",
                "ExhibitorsUsers", "_id", "exhibitor");
        /**
         * Users joined only to the exhibitor link, with no localization table, so usersInExhibitor
         * filters on the name columns and binds no language.
         */
        private String USERS_IN_EXHIBITOR_TABLE = String.format("%s as L INNER JOIN %s as U on L.%s = U.%s", "MMUsers", "ExhibitorsUsers", "_id", "user");

        /**
         * Exhibitor and facility joins in both directions; the INNER JOIN alias F here is the
         * ExhibitorsFacilities link, whose exhibitor or facility column the callers filter.
         */
        private String EXHIBITORS_IN_FACILITY_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as F on L.%s = F.%s", "Exhibitors", "ExhibitorLocalization", "_id", "owner",
                "ExhibitorsFacilities", "_id", "exhibitor");
        private String FACILITIES_IN_EXHIBITOR_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as F on L.%s = F.%s", "Facilities", "FacilityLocalization", "_id", "owner",
                "ExhibitorsFacilities", "_id", "facility");

        private String LOCATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Locations", "LocationLocalization", "_id", "owner");
        private String TIME_LINE_LOCATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "TimeLineLocations", "TimeLineLocationLocalization", "_id", "owner");

        private String SPEAKERS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Speakers", "SpeakerLocalization", "_id", "owner");
        /**
         * Notification rows with their per-language translations; getPushNotifications accepts
         * rows that have either a plain title or a translated title in the language.
         */
        private String NOTIFICATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "PushNotification", "PushNotificationsLocalization", "_id", "owner");

        private String NOVELTY_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Novelties", "NoveltiesLocalization", "_id", "owner");
        /**
         * Novelty version of the location walk: N is the novelty, NL its location link, then L and
         * F with the NLOC, LLOC and FLOC translations, read by getLocationsForNovelty.
         */
        private String NOVELTY_WITH_LOCATIONS = String.format("%s as N LEFT JOIN %s as NL on N.%s = NL.%s LEFT JOIN %s as L on L.%s = NL.%s LEFT JOIN %s as F on F.%s = L.%s LEFT JOIN %s as NLOC on N.%s = NLOC.%s LEFT JOIN %s as LLOC on L.%s = LLOC.%s LEFT JOIN %s as FLOC on F.%s = FLOC.%s",
                "Novelties", "NoveltiesLocations", "_id", "novelty", "Locations", "_id", "location", "Floors", "_id", "floor",
                "NoveltiesLocalization", "_id", "owner", "LocationLocalization", "_id", "owner", "FloorLocalization", "_id", "owner");

        /**
         * The novelty link strings all share one shape: the localized entity on the left and an
         * INNER JOIN to the link table aliased S, E or P. Results therefore list only linked rows,
         * and callers filter the link column with the id of the other side.
         */
        private String NOVELTIES_IN_SPEAKER_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as S on L.%s = S.%s",
                        "Novelties", "NoveltiesLocalization",
                        "_id", "owner",
                        "NoveltiesSpeakers", "_id", "novelty"
                );

        private String SPEAKERS_IN_NOVELTY_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as S on L.%s = S.%s",
                        "Speakers", "SpeakerLocalization",
                        "_id", "owner",
                        "NoveltiesSpeakers", "_id", "speaker"
                );

        private String NOVELTIES_IN_EXHIBITOR_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as E on L.%s = E.%s",
                        "Novelties", "NoveltiesLocalization",
                        "_id", "owner",
                        "NoveltiesExhibitors", "_id", "novelty"
                );

        private String EXHIBITORS_IN_NOVELTY_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as E on L.%s = E.%s",
                        "Exhibitors", "ExhibitorLocalization",
                        "_id", "owner",
                        "NoveltiesExhibitors", "_id", "exhibitor"
                );

        private String NOVELTIES_IN_PROGRAM_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as P on L.%s = P.%s",
                        "Novelties", "NoveltiesLocalization",
                        "_id", "owner",
                        "NoveltiesProgram", "_id", "novelty"
                );

        private String PROGRAM_IN_NOVELTIES_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as P on L.%s = P.%s",
                        "Programs", "ProgramLocalization",
                        "_id", "owner",
                        "NoveltiesProgram", "_id", "program"
                );

        /**
         * Participants with their translations, the FROM clause of getParticipants.
         */
        private String PARTICIPANTS_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Participants",
                        "ParticipantLocalization", "_id", "owner");

        private String DEVICES_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Devices",
                "DeviceLocalization", "_id", "owner");

        /**
         * Chains a file entity to its translation FEL, its device link FED, the user-group link
         * FEUG reached through the same file id, and its category C with translation CL.
         * getDevicePdf filters on FED.device, FEUG.userGroup and the two language columns.
         */
        private String DEVICES_PDFS_TABLE = String.format("%s as FE LEFT JOIN %s as FEL on FE.%s = FEL.%s " +
                        "LEFT JOIN %s as FED on FE.%s = FED.%s " +
                        "LEFT JOIN %s as FEUG on FED.%s = FEUG.%s " +
                        "LEFT JOIN %s AS C on FE.%s = C.%s " +
                        "LEFT JOIN %s AS CL on C.%s = CL.%s",
                "FileEntities", "FileEntityLocalization", "_id", "owner",
                "FileEntityDevice", "_id", "fileEntity",
                "FileEntityUserGroup", "fileEntity", "fileEntity",
                "categories", "categoryId", "_id",
                "CategoryLocalization", "_id", "owner"
        );

        /**
         * Relation rows joined to the PDF they point at through pdfId; getPdfs filters on the
         * relation's itemId and actionType and requires the PDF title.
         */
        private String PDFS_RELATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "PdfRelations", "Pdfs", "pdfId", "_id");

        /**
         * Walks from device D to its translation DL, its errors DE with translations DEL, their
         * solutions DES and the solution translations DESL. The last join matches DES.generatedId
         * rather than an _id column against the translation owner.
         */
        private String DEVICES_ERRORS_TABLE = String.format("%s as D " +
                        "LEFT JOIN %s as DL on D.%s = DL.%s " +
                        "LEFT JOIN %s as DE on D.%s = DE.%s " +
                        "LEFT JOIN %s as DEL on DE.%s = DEL.%s " +
                        "LEFT JOIN %s as DES on DE.%s = DES.%s " +
                        "LEFT JOIN %s as DESL on DES.%s = DESL.%s",

                "Devices", "DeviceLocalization", "_id", "owner",
                "DeviceErrors", "_id", "deviceId",
                "DeviceErrorLocalization", "_id", "owner",
                "DeviceErrorSolution", "_id", "deviceError",
                "DeviceErrorSolutionLocalization", "generatedId", "owner"
        );

        /**
         * Programs with their translations; the aliases are S and SL even though the base table is
         * Programs.
         */
        private String PROGRAMS_TABLE = String.format("%s as S LEFT JOIN %s as SL on S.%s = SL.%s",
                "Programs", "ProgramLocalization", "_id", "owner");

        /**
         * Starts from ProgramSession rows and joins the program whose _id equals the session
         * column, plus that program's translation, so getProgramSessions can read program fields
         * for each session row.
         */
        private String SESSIONS_TABLE = String.format("%s as S LEFT JOIN %s as P on S.%s = P.%s LEFT JOIN %s as PLOC on P.%s = PLOC.%s",
                "ProgramSession", "Programs", "session", "_id", "ProgramLocalization", "_id", "owner");

        /**
         * Location L, its translation LL, the exhibitor link aliased E (the ExhibitorLocations
         * table, not Exhibitors), floor F and floor translation FL. locationsOfExhibitor filters
         * E.exhibitor to list one exhibitor's places.
         */
        private String EXHIBITORS_LOCATIONS_TABLE = String.format("%s as L LEFT JOIN %s as LL on L.%s = LL.%s " +
                        "LEFT JOIN %s as E on L.%s = E.%s " +
                        "left join %s as F on F.%s = L.%s " +
                        "left join %s as FL on FL.%s = F.%s",
                "Locations", "LocationLocalization", "_id", "owner",
                "ExhibitorLocations", "_id", "location",
                "Floors", "_id", "floor",
                "FloorLocalization", "owner", "_id");

        /**
         * The INNER JOIN from categories to TouristInfo keeps only categories holding at least one
         * touristic item and returns one row per item, so callers group by C._id to get one row
         * per category. The next three strings do the same for Facilities, Horecas and sections.
         */
        private String CATEGORIES_EXIST_IN_TOURISTS = String.format("%s as C INNER JOIN %s as T on C.%s = T.%s " +
                        "LEFT JOIN %s as CL on C.%s = CL.%s " +
                        "LEFT JOIN %s as TL on T.%s = TL.%s",

                "categories", "TouristInfo", "_id", "category",
                "CategoryLocalization", "_id", "owner",
                "TouristicInfoLocalization", "_id", "owner"
        );

        private String CATEGORIES_EXIST_IN_FACILITIES = String.format("%s as C INNER JOIN %s as F on C.%s = F.%s " +
                        "LEFT JOIN %s as CL on C.%s = CL.%s " +
                        "LEFT JOIN %s as FL on F.%s = FL.%s",

                "categories", "Facilities", "_id", "category",
                "CategoryLocalization", "_id", "owner",
                "FacilityLocalization", "_id", "owner"
        );

        private String CATEGORIES_EXIST_IN_HORECAS = String.format("%s as C INNER JOIN %s as H on C.%s = H.%s " +
                        "LEFT JOIN %s as CL on C.%s = CL.%s " +
                        "LEFT JOIN %s as HL on H.%s = HL.%s",

                "categories", "Horecas", "_id", "category",
                "CategoryLocalization", "_id", "owner",
                "HorecasLocalization", "_id", "owner"
        );

        private String CATEGORIES_EXIST_IN_FAQ = String.format("%s as C INNER JOIN %s as F on C.%s = F.%s " +
                        "LEFT JOIN %s as CL on C.%s = CL.%s " +
                        "LEFT JOIN %s as FL on F.%s = FL.%s",

                "categories", "sections", "_id", "category",
                "CategoryLocalization", "_id", "owner",
                "SectionLocalization", "_id", "owner"
        );

        /**
         * Item-level joins for touristic info, facilities, horecas and sections with their
         * translations. The ByCategory and FAQ methods query them, and getItemsWithConditionalTags
         * scans TOURIST_TABLE and FACILITIES_TABLE.
         */
        private String TOURIST_TABLE = String.format("%s as T LEFT JOIN %s as TL on T.%s = TL.%s",
                "TouristInfo", "TouristicInfoLocalization", "_id", "owner");

        private String FACILITIES_TABLE = String.format("%s as F LEFT JOIN %s as FL on F.%s = FL.%s",
                "Facilities", "FacilityLocalization", "_id", "owner");

        private String HORECAS_TABLE = String.format("%s as H LEFT JOIN %s as HL on H.%s = HL.%s",
                "Horecas", "HorecasLocalization", "_id", "owner");

        private String FAQ_TABLE = String.format("%s as F LEFT JOIN %s as FL on F.%s = FL.%s",
                "sections", "SectionLocalization", "_id", "owner");

        /**
         * INNER JOIN to the ProgramSpeakers link aliased P, matched on its sponsor column;
         * speakersInProgramByIds and programsInSpeakerById both read that same link table and
         * column.
         */
        private String SPEAKERS_IN_PROGRAM_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s",

                "Speakers", "SpeakerLocalization", "_id", "owner",
                "ProgramSpeakers", "_id", "sponsor");


        private String PROGRAM_IN_SPEAKERS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s",

                "Programs", "ProgramLocalization", "_id", "owner",
                "ProgramSpeakers", "_id", "program");

        private String EXHIBITORS_IN_PROGRAM_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s",

                "Exhibitors", "ExhibitorLocalization", "_id", "owner",
                "ProgramsExhibitors", "_id", "exhibitor");

        private String PROGRAM_IN_EXHIBITORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s",

                "Programs", "ProgramLocalization", "_id", "owner",
                "ProgramsExhibitors", "_id", "program");

        private String TOURISTS_IN_PROGRAM_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s",

                "TouristInfo", "TouristicInfoLocalization", "_id", "owner",
                "ProgramsTourists", "_id", "tourist");

        /**
         * TouristInfo rows reached as the right item of an ItemRelations row. touristsInTouristIds
         * filters left_item_id to the starting item, so this yields the items on the right side of
         * its relations.
         */
        private String TOURISTS_IN_TOURIST_RIGHT_TABLE = String.format("%s as T LEFT JOIN %s as TL on T.%s = TL.%s " +
                        "INNER JOIN %s as R on T.%s = R.%s",

                "TouristInfo", "TouristicInfoLocalization", "_id", "owner",
                "ItemRelations", "_id", "right_item_id");


        /**
         * Mirror of the previous join: items on the left side of a relation, found by filtering
         * right_item_id to the starting item.
         */
        private String TOURISTS_IN_TOURIST_LEFT_TABLE = String.format("%s as T LEFT JOIN %s as TL on T.%s = TL.%s " +
                        "INNER JOIN %s as R on T.%s = R.%s",

                "TouristInfo", "TouristicInfoLocalization", "_id", "owner",
                "ItemRelations", "_id", "left_item_id");


        /**
         * The INNER JOINs to categories and their translation drop touristic items whose category
         * is missing or has no translation row at all.
         */
        private String TOURISTS_WITH_CATEGORIES_TABLE = String.format("%s as T LEFT JOIN %s as TL on T.%s = TL.%s " +
                        "INNER JOIN %s as C on T.%s = C.%s " +
                        "INNER JOIN %s as CL on C.%s = CL.%s",

                "TouristInfo", "TouristicInfoLocalization", "_id", "owner",
                "categories", "category", "_id",
                "CategoryLocalization", "_id", "owner");

        /**
         * Program, its translation, the tourist link P and the TouristInfo row itself. The INNER
         * JOINs keep only programs linked to an existing tourist item, which programsInTourists
         * needs for its isTouristInfoA filter.
         */
        private String PROGRAM_IN_TOURISTS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s " +
                        "INNER JOIN %s as T on T.%s = P.%s",

                "Programs", "ProgramLocalization", "_id", "owner",
                "ProgramsTourists", "_id", "program",
                "TouristInfo", "_id", "tourist");

        /**
         * Users joined to program links by user id, with no localization join; usersInProgramByIds
         * filters on the link's program column.
         */
        private String USERS_IN_PROGRAM_TABLE = String.format("%s as L INNER JOIN %s as P on L.%s = P.%s",
                "MMUsers", "ProgramUsers", "_id", "user");

        /**
         * Expands to "News LEFT JOIN NewsLocalization as NL ON News._id = NL.owner LEFT JOIN
         * Submodule as SM ON SM._id = News.submoduleId". The news table keeps its own name, which
         * is why getNews writes News._id.
         */
        private String SUB_MODULES_NEWS_TABLE = String.format("%1$s LEFT JOIN %2$s as NL ON %1$s.%3$s = NL.%4$s " +
                        "LEFT JOIN %5$s as SM ON SM.%6$s = %1$s.%7$s",

                "News", "NewsLocalization", "_id", "owner",
                "Submodule", "_id", "submoduleId"
        );

        /**
         * Location, its translation LL, its floor through L.floor and the floor translation FL;
         * used by the floor and location listings and by the meeting-place queries.
         */
        private String FLOOR_LOCATIONS_TABLE = String.format("%s as L LEFT JOIN %s as LL on L.%s = LL.%s " +
                        "LEFT JOIN %s as F on L.%s = F.%s " +
                        "LEFT JOIN %s as FL on F.%s = FL.%s",

                "Locations", "LocationLocalization", "_id", "owner",
                "Floors", "floor", "_id",
                "FloorLocalization", "_id", "owner"
        );

        private String BUILDINGS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "Buildings", "BuildingLocalization", "_id", "owner");

        private String FLOORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "Floors", "FloorLocalization", "_id", "owner");

        private String VIDEO_ALBUMS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "VideoAlbums", "VideoAlbumsLocalization", "_id", "owner");

        private String VIDEO_ITEMS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "VideoItems", "VideoItemsLocalization", "_id", "owner");

        private String CONTENT_PAGES_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "ContentPages", "ContentPageLocalization", "_id", "owner");

        /**
         * Expands to "GeoLocations as GL LEFT JOIN BeaconActions as A on GL.actionId = A._id";
         * getGeoLocations keeps only rows whose action exists.
         */
        private String GEO_LOCATION_WITH_ACTIONS_TABLE = String.format("%s as GL LEFT JOIN %s as A" +
                        " on GL.%s = A.%s",

                "GeoLocations", "BeaconActions", "actionId", "_id");

        /**
         * Content-list version of the news submodule join. Contentlist stays unaliased, so
         * getContentList qualifies _id as Contentlist._id.
         */
        private String SUB_MODULES_CONTENT_LIST_TABLE = String.format("%1$s LEFT JOIN %2$s as NL ON %1$s.%3$s = NL.%4$s " +
                        "LEFT JOIN %5$s as SM ON SM.%6$s = %1$s.%7$s",

                "Contentlist", "ContentListLocalization", "_id", "owner",
                "Submodule", "_id", "submoduleId"
        );

        private String ALL_TAGS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "Tags", "TagsLocalization", "_id", "owner");

        /**
         * Look-and-feel rows with their translations, used by the home button, button listing and
         * module activity queries.
         */
        private String HOME_BUTTONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "LooknFeel", "LooknFeelLocalization", "_id", "owner");

        /**
         * Joins public events to their translation and to the content pages whose eventId points
         * at the event, plus the page translations. An event with several pages gives several
         * rows, which getEvents merges with GROUP BY E._id.
         */
        private String EVENTS_TABLE = String.format("%s as E LEFT JOIN %s as EL on E.%s = EL.%s " +
                        "LEFT JOIN %s as C on E.%s = C.%s " +
                        "LEFT JOIN %s as CL on C.%s = CL.%s",

                "PublicEvents", "EventLocalization", "_id", "owner",
                "ContentPages", "_id", "eventId",
                "ContentPageLocalization", "_id", "owner");

        private String POLLS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "Polls", "PollLocalization", "_id", "owner");

        private String POLL_ANSWERS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "PollAnswers", "PollAnswerLocalization", "_id", "owner");

        /**
         * Positional expansion: "MMUserMatches as M LEFT JOIN MMUsers as U on M.other_user = U._id
         * LEFT JOIN MMUserRatings as R on (M.this_user = R.this_user AND M.other_user =
         * R.other_user)", so each match picks up the rating its owner gave the matched user.
         */
        private String MATCHED_USERS_TABLE = String.format("%1$s as M " +
                        "LEFT JOIN %2$s as U on M.%3$s = U.%4$s " +
                        "LEFT JOIN %5$s as R on (M.%7$s = R.%6$s AND M.%3$s = R.%8$s)",

                "MMUserMatches", "MMUsers", "other_user", "_id", "MMUserRatings",
                "this_user", "this_user", "other_user"
        );

        /**
         * Timeline messages with their translations and their author's user row; the name columns
         * that getTimeLineMessages requires come from the author.
         */
        private String TIME_LINE_MESSAGES_TABLE = String.format("%s as T LEFT JOIN %s as TLOC on T.%s = TLOC.%s " +
                        "LEFT JOIN %s as U on T.%s = U.%s",
                "TimeLineMessages", "TimeLineMessageLocalization", "_id", "owner",
                "MMUsers", "user_id", "_id");

        /**
         * Likes joined to the liking user through the user column; getTimeLineMessageLikes filters
         * on the message id.
         */
        private String TIME_LINE_MESSAGE_LIKES_TABLE = String.format("%s as T LEFT JOIN %s as U on T.%s = U.%s",
                "TimeLineMessagesLikes", "MMUsers", "user", "_id");

        /**
         * Reactions joined to their author by user_id; getTimeLineMessageReacties filters on
         * parent_message_id.
         */
        private String TIME_LINE_MESSAGE_REACTIONS_TABLE = String.format("%s as T LEFT JOIN %s as U on T.%s = U.%s",
                "TimeLineMessageReactie", "MMUsers", "user_id", "_id");

        /**
         * Expands to "Submodule LEFT JOIN Contentlist ON Submodule._id = Contentlist.submoduleId
         * LEFT JOIN ContentListLocalization ON Contentlist._id = ContentListLocalization.owner",
         * with no aliases, so selections write Submodule.actionType. TUTORIAL_ITEMS_TABLE below is
         * the identical string, and the two callers differ only in the action type they filter on.
         */
        private final String HAMBURGER_ITEMS_TABLE =
                String.format("%1$s LEFT JOIN %2$s ON %1$s.%3$s = %2$s.%4$s " +
                                "LEFT JOIN %5$s ON %2$s.%6$s = %5$s.%7$s",
                        "Submodule",
                        "Contentlist",
                        "_id",
                        "submoduleId",
                        "ContentListLocalization",
                        "_id",
                        "owner"
                );

        private final String TUTORIAL_ITEMS_TABLE =
                String.format("%1$s LEFT JOIN %2$s ON %1$s.%3$s = %2$s.%4$s " +
                                "LEFT JOIN %5$s ON %2$s.%6$s = %5$s.%7$s",
                        "Submodule",
                        "Contentlist",
                        "_id",
                        "submoduleId",
                        "ContentListLocalization",
                        "_id",
                        "owner"
                );

        /**
         * Returns the floor column of the location with this _id, or -1 when no such location
         * exists. getColumnIndex finds "floor" because it is the only requested column.
         */
        public int getFloorIdByLocation(int locationId) {
            String query = String.format("%s = ?", "_id");
            Cursor cursor = getWritableDatabase().query("Locations", new String[]{"floor"}, query, new String[]{String.valueOf(locationId)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex("floor"));
                }
            } finally {
                cursor.close();
            }
            return -1;
        }

        /**
         * Looks up the location's floor first, then checks whether a FloorLocalization row exists
         * for that floor in the language. Only the presence of a row matters; the selected title
         * column is never read.
         */
        public boolean isFloorLocalizedByLocationId(int locationId, String language) {
            String query = String.format("%s = ? AND %s = ?", "owner", "language");
            Cursor cursor = getWritableDatabase().query("FloorLocalization", new String[]{"localizedFloorTitle"}, query, new String[]{String.valueOf(getFloorIdByLocation(locationId)), language}, null, null, null);
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }

        /**
         * Lists programs running on one day in a language, ordered by start time and then title.
         * SUBSTR(x, 1, 10) takes the date part of the stored timestamp text, so a program whose
         * start date is on or before day and whose end date is on or after day is included, which
         * repeats a multi-day program on each of its days. Flags and ids are appended as literals;
         * the four text values are bound.
         */
        public Cursor programsForDay(String language, int currentEventID, boolean isMainEvent, String day, boolean isParticipant, Boolean sessionsEnabled, Set<Integer> hiddenPrograms, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder where = new StringBuilder();
            where.append("localizedProgramsTitle")
                    .append(" IS NOT NULL AND ")
                    .append("language")
                    .append(" = ? and SUBSTR(")
                    .append("startTime")
                    .append(", 1, 10) <= ? and SUBSTR(")
                    .append("endTime")
                    .append(", 1, 10) >= ? and SUBSTR(")
                    .append("endTime")
                    .append(", 1, 19) != ?");

            // Participants see their favorites plus general programs; everyone else sees all
            // programs that are not private.
            if (isParticipant) {
                where.append(" AND (")
                        .append("favorite")
                        .append(" = 1 OR ")
                        .append("general")
                        .append(" = 1)");
            } else {
                where.append(" AND ")
                        .append("private")
                        .append(" = 0 ");
            }
            // Only for the main event is the list limited to currentEventID; otherwise programs of
            // every event pass.
            if (isMainEvent) {
                where.append(" AND ")
                        .append("eventId")
                        .append(" = ")
                        .append(currentEventID);
            }

            // A null sessionsEnabled leaves both kinds of programs in; TRUE or FALSE keeps only
            // programs whose flag matches.
            if (sessionsEnabled != null) {
                where.append(" AND ")
                        .append("sessionsEnabled")
                        .append(" = ")
                        .append(sessionsEnabled ? "1" : "0");
            }

            // A non-empty set limits the result to programs whose _id is in it, written as a
            // literal list such as "_id in (3, 8)"; a null or empty set adds no condition.
            if (hiddenPrograms != null && !hiddenPrograms.isEmpty()) {
                where.append(" AND ")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", hiddenPrograms))
                        .append(")");
            }


            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            // Bound in placeholder order: the language, day for the start test, day for the end
            // test, and day followed by " 00:00:00", so a program whose end time is exactly
            // midnight at the start of this day is not listed on it.
            return db.query(PROGRAMS_TABLE, columns, where.toString(), new String[]{language, day, day, day + " 00:00:00"}, null, null, orderBy);
        }

        /**
         * Applies the same language, audience, event, session and id filters as programsForDay but
         * without a day window, returning every qualifying program in start-time order.
         */
        public Cursor programDays(String language, int currentEventID, boolean isMainEvent, boolean isParticipant, Boolean sessionsEnabled, Set<Integer> hiddenPrograms, boolean excludeFullDayPrograms, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder where = new StringBuilder();
            where.append("localizedProgramsTitle")
                    .append(" IS NOT NULL AND ")
                    .append("language")
                    .append(" = ?");
            if (isParticipant) {
                where.append(" AND (")
                        .append("favorite")
                        .append(" = 1 OR ")
                        .append("general")
                        .append(" = 1)");
            } else {
                where.append(" AND ")
                        .append("private")
                        .append(" = 0");
            }
            if (isMainEvent) {
                where.append(" AND ")
                        .append("eventId")
                        .append(" = ")
                        .append(currentEventID);
            }

            if (sessionsEnabled != null) {
                where.append(" and ")
                        .append("sessionsEnabled")
                        .append(" = ")
                        .append(sessionsEnabled ? "1" : "0");
            }

            // In the stored "date time" text, characters 12 to 19 hold the time of day, so
            // excludeFullDayPrograms drops programs whose end time is exactly 00:00:00.
            if (excludeFullDayPrograms) {
                where.append(" AND SUBSTR(")
                        .append("endTime")
                        .append(", 12, 8) != '00:00:00'");
            }

            if (hiddenPrograms != null && !hiddenPrograms.isEmpty()) {
                where.append(" AND ")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", hiddenPrograms))
                        .append(")");
            }

            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            return db.query(PROGRAMS_TABLE, columns, where.toString(), new String[]{language}, null, null, orderBy);
        }

        /**
         * Free-text search over the localized title and full description of programs that are not
         * private. searchedString is bound twice exactly as given, so any LIKE wildcards such as %
         * must already be part of it.
         */
        public Cursor searchPrograms(String language, int currentEventID, boolean mainEvent, String searchedString, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder where = new StringBuilder();
            where.append("language")
                    .append(" = ?")
                    .append(" AND (")
                    .append("localizedProgramsFullDescription")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append(" ")
                    .append("localizedProgramsTitle")
                    .append(" LIKE ?)")
                    .append(" AND ")
                    .append("private")
                    .append(" = 0");

            if (mainEvent) {
                where.append(" AND ")
                        .append("eventId")
                        .append(" = ")
                        .append(currentEventID);
            }
            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            return db.query(PROGRAMS_TABLE, columns, where.toString(), new String[]{language, searchedString, searchedString}, null, null, orderBy);
        }

        /**
         * Lists the sessions of one program: ProgramSession rows whose program column equals the
         * id, each joined to the program row it points at, keeping public sessions and private
         * ones marked favorite. Results are sorted by start time and then title.
         */
        public Cursor getProgramSessions(String language, int program, String... projection) {
            String selection = new StringBuilder().append("language").append(" = ? AND ")
                                                  .append("localizedProgramsTitle").append(" IS NOT NULL AND ")
                                                  .append("program")
                                                  .append(" = ? AND (").append("private")
                                                  .append(" = 0 OR ").append("favorite").append(" = 1)").toString();
            String sequence = String.format("%s, %s COLLATE LOCALIZED", "startTime"
                    , "localizedProgramsTitle");
            return getWritableDatabase().query(SESSIONS_TABLE, projection, selection, new String[] { language
                    , String.valueOf(program) }, null, null, sequence);
        }

        /**
         * Builds a one-off join from the program, aliased S, to its location, floor and both
         * translations, and returns the localized location title in the language, or null when
         * nothing matches. Locations on floors flagged overview are skipped.
         */
        public String getLocationNameForSchedules(String language, int sessionId) {
            String SQL_TABLE = String.format("%s AS S LEFT JOIN %s AS L on S.%s = L.%s " +
                            "LEFT JOIN %s as F on F.%s = L.%s" +
                            " LEFT JOIN %s as LLOC on L.%s = LLOC.%s " +
                            "LEFT JOIN %s as FLOC on F.%s = FLOC.%s",
                    "Programs", "Locations"
                    , "locationId", "_id"
                    , "Floors", "_id", "floor",
                    "LocationLocalization", "_id"
                    , "owner",
                    "FloorLocalization", "_id"
                    , "owner");
            // Location and floor translation languages are bound separately, then the program id;
            // the overview test is a literal 0.
            String SQL_SELECTION = new StringBuilder()
                    .append("LLOC.").append("language").append(" = ? AND ")
                    .append("FLOC.").append("language").append(" = ? AND ")
                    .append("S.").append("_id").append(" = ? AND ")
                    .append("F.").append("overview").append(" = ").append(0).toString();

            Cursor cursor = getReadableDatabase().query(SQL_TABLE
                    , new String[] { "localizedLocationTitle" }
                    , SQL_SELECTION, new String[] { language, language, String.valueOf(sessionId) }, null, null, null);
            try {
                if(!cursor.moveToFirst()) return null;
                return cursor.getString(cursor.getColumnIndex("localizedLocationTitle"));
            } finally {
                cursor.close();
            }
        }

        /**
         * Returns notifications shown in the language, newest first by push_timestamp. An eventId
         * of 0 adds no event filter; any other id keeps that event's notifications plus the
         * general ones stored with eventId 0. A non-empty selectId keeps only those ids.
         */
        public Cursor getPushNotifications(String language, Set<Integer> selectId, int eventId, String... projection) {

            StringBuilder SQL_SELECTION = new StringBuilder();
            SQL_SELECTION.append("(");
            SQL_SELECTION.append("title");
            SQL_SELECTION.append(" IS NOT NULL OR(");
            SQL_SELECTION.append("localizedTitle");
            SQL_SELECTION.append(" IS NOT NULL AND ");
            SQL_SELECTION.append("language");
            SQL_SELECTION.append(" = ?))");

            if (eventId != 0) {
                SQL_SELECTION.append(" AND (");
                SQL_SELECTION.append("eventId");
                SQL_SELECTION.append(" = ");
                SQL_SELECTION.append(eventId);
                SQL_SELECTION.append(" OR ");
                SQL_SELECTION.append("eventId");
                SQL_SELECTION.append(" = 0)");
            }
            if (selectId != null && !selectId.isEmpty()) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("_id");
                SQL_SELECTION.append(" in (");
                SQL_SELECTION.append(TextUtils.join(", ", selectId));
                SQL_SELECTION.append(")");
            }
            return getWritableDatabase().query(NOTIFICATIONS_TABLE, projection, SQL_SELECTION.toString()
                    , new String[] { language }, null, null, "push_timestamp DESC");
        }

        /**
         * Lists exhibitors in a language. With includeLocations the location join is used and the
         * title and language tests get the ELOC prefix, because the joined location and floor
         * translations also carry a language column. anyEventOrInEventOnly true keeps only
         * exhibitors of eventId with isInEvent 1; false keeps only rows with isInEvent 0.
         */
        public Cursor getExhibitors(String language, int eventId, boolean anyEventOrInEventOnly,
                                               boolean favoritesOnly, Set<Integer> exhibitors,
                                               String filter, boolean includeLocations, String... projection) {
            String prefix = includeLocations ? "ELOC." : "";

            StringBuilder SQL_SELECTION = new StringBuilder();
            SQL_SELECTION.append(prefix);
            SQL_SELECTION.append("title");
            SQL_SELECTION.append(" IS NOT NULL AND ");
            SQL_SELECTION.append(prefix);
            SQL_SELECTION.append("language");
            SQL_SELECTION.append(" = ? AND ");
            SQL_SELECTION.append("isInEvent");
            SQL_SELECTION.append(" = ");
            SQL_SELECTION.append(anyEventOrInEventOnly ?  1 : 0);

            if (anyEventOrInEventOnly) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("eventId");
                SQL_SELECTION.append(" = ");
                SQL_SELECTION.append(eventId);
            }

            // Location and floor translations may be missing (IS NULL) or must match the language,
            // so a location without a translation still lets its exhibitor through. This adds two
            // more language placeholders.
            if (includeLocations) {
                SQL_SELECTION.append(" AND (FLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" = ? OR FLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" IS NULL) AND (LLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" = ? OR LLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" IS NULL)");
            }

            if (favoritesOnly) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("favorite");
                SQL_SELECTION.append(" = 1");
            }

            // With locations joined, _id would be ambiguous across tables, so the exhibitor id is
            // qualified as E._id.
            if (exhibitors != null && !exhibitors.isEmpty()) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append(includeLocations ? "E." : "");
                SQL_SELECTION.append("_id");
                SQL_SELECTION.append(" in (");
                SQL_SELECTION.append(TextUtils.join(", ", exhibitors));
                SQL_SELECTION.append(")");
            }

            // filter is tested against the title and both descriptions and bound three times
            // verbatim, so wildcards must come from the caller.
            if (!TextUtils.isEmpty(filter)) {
                SQL_SELECTION.append(" AND (");
                SQL_SELECTION.append("title");
                SQL_SELECTION.append(" like ? OR ");
                SQL_SELECTION.append("localizedExhibitorBriefDescription");
                SQL_SELECTION.append(" like ? OR ");
                SQL_SELECTION.append("localizedExhibitorFullDescription");
                SQL_SELECTION.append(" like ?)");
            }

            // The argument list must follow the placeholders built above: one or three language
            // values depending on includeLocations, then three filter values when filter is not
            // empty. For example includeLocations with filter "%bio%" binds language three times
            // and then "%bio%" three times.
            String[] args = includeLocations
                    ? (TextUtils.isEmpty(filter) ? new String[] { language, language, language }
                    : new String[] { language, language, language, filter, filter, filter })
                    : (TextUtils.isEmpty(filter) ? new String[] { language }
                    : new String[] { language, filter, filter, filter });

            StringBuilder SQL_SEQUENCE = new StringBuilder();
            // Rows with a sequence come first, in ascending order, since "sequence IS NULL" is 0
            // for them; then rows with floor and location titles before those without; then the
            // location title, then the exhibitor title. The CASE keeps titles containing a letter
            // as text and casts digit-only titles to integers. SQLite sorts integers before text,
            // so "2", "10" and "A1" come out as 2, 10, A1 instead of the text order "10", "2".
            if (includeLocations) {
                SQL_SEQUENCE.append("sequence");
                SQL_SEQUENCE.append(" IS NULL, ");
                SQL_SEQUENCE.append("sequence");
                SQL_SEQUENCE.append(", ");
                SQL_SEQUENCE.append("localizedFloorTitle");
                SQL_SEQUENCE.append(" IS NULL, ");
                SQL_SEQUENCE.append("localizedLocationTitle");
                SQL_SEQUENCE.append(" IS NULL, ");
                SQL_SEQUENCE.append("CASE WHEN (");
                SQL_SEQUENCE.append("localizedLocationTitle");
                SQL_SEQUENCE.append(" GLOB ");
                SQL_SEQUENCE.append("'*[A-Za-z]*'");
                SQL_SEQUENCE.append(") THEN ");
                SQL_SEQUENCE.append("localizedLocationTitle");
                SQL_SEQUENCE.append(" ELSE CAST(");
                SQL_SEQUENCE.append("localizedLocationTitle");
                SQL_SEQUENCE.append(
                        " AS int) END, ");
                SQL_SEQUENCE.append("title");
                SQL_SEQUENCE.append(" COLLATE LOCALIZED");

            } else {
                SQL_SEQUENCE.append("title");
                SQL_SEQUENCE.append(" COLLATE LOCALIZED");
            }

            // The table and the sort depend on the same includeLocations flag as the prefixes, so
            // the alias names used in the selection always exist in the chosen join.
            return getWritableDatabase().query(includeLocations ? EXHIBITORS_WITH_LOCATIONS : EXHIBITORS_TABLE
                    , projection, SQL_SELECTION.toString(), args, null, null, SQL_SEQUENCE.toString());
        }

        /**
         * Lists the places of one exhibitor, requiring the exhibitor title and the location and
         * floor translations in the language. limit -1 means no LIMIT clause; any other value is
         * passed through, for example 1 to fetch only the first location.
         */
        public Cursor getLocationsForExhibitor(String language, int exhibitor, int limit,
                                                          boolean groupByFloor, String... projection) {
            String SQL_SELECTION = String.format("ELOC.%s IS NOT NULL AND ELOC.%s = ? AND FLOC.%s = ? AND LLOC.%s = ? AND E.%s in (%d)"
                    , "title"
                    , "language"
                    , "language"
                    , "language"
                    , "_id"
                    , exhibitor);

            StringBuilder SQL_SEQUENCE = new StringBuilder();
            // groupByFloor sorts first by floor order_column and translated floor title, keeping
            // one floor's locations together; the separator is added only in that case, so the
            // clause never starts with a comma.
            if (groupByFloor) {
                SQL_SEQUENCE.append("order_column");
                SQL_SEQUENCE.append(", ");
                SQL_SEQUENCE.append("localizedFloorTitle");
            }
            SQL_SEQUENCE.append(groupByFloor ? ", " : "");
            SQL_SEQUENCE.append("sequence");
            SQL_SEQUENCE.append(", ");
            SQL_SEQUENCE.append(
                    "CASE WHEN (");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" GLOB ");
            SQL_SEQUENCE.append(
                    "'*[A-Za-z]*') THEN ");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" ELSE CAST(");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" AS int) END, ");
            SQL_SEQUENCE.append("title");
            SQL_SEQUENCE.append(" COLLATE LOCALIZED");

            return getWritableDatabase().query(EXHIBITOR_WITH_LOCATIONS, projection, SQL_SELECTION, new String[] { language, language, language }, null, null, SQL_SEQUENCE.toString(), limit == -1 ? null : String.valueOf(limit));
        }

        /**
         * Returns ids of exhibitors with no location: the LEFT JOIN fills EL columns with NULL
         * when an exhibitor has no link row, and the selection keeps exactly those rows. The set
         * is empty, not null, when every exhibitor has a location.
         */
        public Set<Integer> getExhibitorsWithoutLocations() {
            String SQL_TABLE = String.format("%s as E LEFT JOIN %s as EL on E.%s=EL.%s"
                    , "Exhibitors"
                    , "ExhibitorLocations"
                    , "_id"
                    , "exhibitor");

            String SQL_SELECTION = String.format("EL.%s IS NULL"
                    , "location");
            Cursor cursor = getReadableDatabase().query(SQL_TABLE
                    , new String[]{"_id"}, SQL_SELECTION, null, null, null, null);
            try {
                Set<Integer> entityIds = new HashSet<>();
                if(cursor.moveToFirst()) {
                    do {
                        int entityId = cursor.getInt(cursor.getColumnIndex("_id"));
                        entityIds.add(entityId);
                    } while(cursor.moveToNext());
                }
                return entityIds;
            } finally {
                cursor.close();
            }
        }

        /**
         * Lists speakers linked to any exhibitor in selectionArgs, ordered by translated first
         * name and full name. The link column S.speaker is prepended, so it is column 0 of the
         * cursor and the caller's columns follow. The id set is written into the SQL as a comma
         * list.
         */
        public Cursor speakersInExhibitor(String language, Set<Integer> selectionArgs, String... projection) {
            String SQL_SELECTION = String.format("%s IS NOT NULL AND %s IS NOT NULL AND %s in (%s) AND %s = ?"
                    , "localizedSpeakerFirstName"
                    , "localizedSpeakerFullName"
                    , "exhibitor"
                    , TextUtils.join(", ", selectionArgs)
                    , "language");

            List<String> containedString = new ArrayList<>();
            containedString.add(String.format("S.%s", "speaker"));
            containedString.addAll(Arrays.asList(projection));

            String[] str = containedString.toArray(new String[containedString.size()]);

            String SQL_SEQUENCE = String.format("%s COLLATE LOCALIZED, %s COLLATE LOCALIZED"
                    , "localizedSpeakerFirstName"
                    , "localizedSpeakerFullName");

            return getWritableDatabase().query(SPEAKERS_IN_EXHIBITOR_TABLE, str, SQL_SELECTION, new String[] { language}, null, null, SQL_SEQUENCE);
        }

        /**
         * Exhibitors linked to one speaker, sorted by translated title; the speaker id goes into
         * an IN list of one element.
         */
        public Cursor exhibitorsInSpeaker(String language, int speaker, String... projection) {
            String SQL_SELECTION = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)"
                    , "title"
                    , "language"
                    , "speaker"
                    ,String.valueOf(speaker));
            String SQL_SEQUENCE = String.format("%s COLLATE LOCALIZED"
                    , "title");

            return getWritableDatabase().query(EXHIBITORS_IN_SPEAKER_TABLE, projection, SQL_SELECTION, new String[]{ language}, null, null, SQL_SEQUENCE);
        }

        /**
         * Users linked to any exhibitor in the set, with U.user prepended to the projection. A
         * user needs a full or a last name, and no language is bound because this join has no
         * localization table. The order is MMUserModel.ORDER_BY_CURRENT_NAME.
         */
        public Cursor usersInExhibitor(Set<Integer> selectionArgs, String... projection) {
            String link = TextUtils.join(", ", selectionArgs);
            List<String> containedString = new ArrayList<>();

            containedString.add(String.format("U.%s", "user"));
            containedString.addAll(Arrays.asList(projection));

            String[] str = containedString.toArray(new String[containedString.size()]);
            String SQL_SELECTION = "(full_name IS NOT NULL OR last_name IS NOT NULL) AND exhibitor in("
                    + link + ")";
            String SQL_SEQUENCE = String.format("%s", MMUserModel.ORDER_BY_CURRENT_NAME);
            return getWritableDatabase().query(USERS_IN_EXHIBITOR_TABLE, str, SQL_SELECTION, null, null, null, SQL_SEQUENCE);
        }

        public Cursor exhibitorsInUser(String language, int user, String... projection) {
            String SQL_SELECTION = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)"
                    , "title"
                    , "language"
                    , "user"
                    ,String.valueOf(user));

            String SQL_SEQUENCE = String.format("%s COLLATE LOCALIZED"
                    , "title");

            return getWritableDatabase().query(EXHIBITORS_IN_USER_TABLE, projection, SQL_SELECTION, new String[]{language}, null, null, SQL_SEQUENCE);
        }

        /**
         * Facilities linked to the given exhibitors, with F.facility first in the projection,
         * sorted by the facility sequence and then the translated title.
         */
        public Cursor facilitiesInExhibitor(String language, Set<Integer> selectionArgs, String... projection) {
            String SQL_SELECTION = String.format("%s IS NOT NULL AND %s in (%s) AND %s = ?"
                    , "localizedFacilityTitle"
                    , "exhibitor"
                    , TextUtils.join(", ", selectionArgs)
                    , "language");

            List<String> containedString = new ArrayList<>();
            containedString.add(String.format("F.%s", "facility"));
            containedString.addAll(Arrays.asList(projection));

            String[] str = containedString.toArray(new String[containedString.size()]);

            String SQL_SEQUENCE = String.format("%s, %s COLLATE LOCALIZED"
                    , "sequence"
                    , "localizedFacilityTitle");

            return getWritableDatabase().query(FACILITIES_IN_EXHIBITOR_TABLE, str, SQL_SELECTION, new String[] { language }, null, null, SQL_SEQUENCE);
        }

        /**
         * Exhibitors linked to one facility, sorted by translated title.
         */
        public Cursor exhibitorsInFacility(String language, int facility, String... projection) {
            String SQL_SELECTION = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)"
                    , "title"
                    , "language"
                    , "facility"
                    ,String.valueOf(facility));
            String SQL_SEQUENCE = String.format("%s COLLATE LOCALIZED"
                    , "title");

            return getWritableDatabase().query(EXHIBITORS_IN_FACILITY_TABLE, projection, SQL_SELECTION, new String[] { language}, null, null, SQL_SEQUENCE);
        }

        /**
         * Floor names of the building whose indoors_building_id equals id, restricted to
         * translated floors in the language; the long id is written into the SQL with %d.
         */
        public Cursor getNamesForIndoorsFloors(String language, long id, String... projection) {
            // The language is bound as an argument rather than pasted into the SQL.
            String SQL_SELECTION = String.format("(%s.%s = %d) AND (%s.%s IS NOT NULL) AND (%s.%s = ?)"
                    , "Buildings", "indoors_building_id", id
                    , "FloorLocalization", "localizedFloorTitle"
                    , "FloorLocalization", "language");

            return getReadableDatabase().query(INDOORS_FLOORS_FOR_BUILDING_TABLE, projection, SQL_SELECTION, new String[] { String.valueOf(language) }, null, null, null);
        }

        /**
         * Lists sponsors flagged inList. fromList switches to the location join, prefixes the
         * sponsor title and language tests with SLOC, and groups by S._id so a sponsor with
         * several locations comes back as one row.
         */
        public Cursor getSponsors(String language, Set<Integer> selectionArgs, String filter, boolean fromList, boolean hasLocation,
                                           String... projection) {
            String prefix = fromList ? "SLOC." : "";

            StringBuilder SQL_SELECTION = new StringBuilder();
            SQL_SELECTION.append(prefix);
            SQL_SELECTION.append("localizedSponsorTitle");
            SQL_SELECTION.append(" IS NOT NULL AND ");
            SQL_SELECTION.append(prefix);
            SQL_SELECTION.append("language");
            SQL_SELECTION.append(" = ? AND ");
            SQL_SELECTION.append("inList");
            SQL_SELECTION.append(" = ");
            SQL_SELECTION.append(1);

            if (fromList) {
                SQL_SELECTION.append(" AND (FLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" = ? OR FLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" IS NULL) AND (LLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" = ? OR LLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" IS NULL)");

                // hasLocation is read only together with fromList and requires a link row that
                // points at a location.
                if (hasLocation) {
                    SQL_SELECTION.append(" AND (SL.");
                    SQL_SELECTION.append("location");
                    SQL_SELECTION.append(" IS NOT NULL)");
                }
            }

            if (selectionArgs != null && !selectionArgs.isEmpty()) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append(fromList ? "S." : "");
                SQL_SELECTION.append("_id");
                SQL_SELECTION.append(" in (");
                SQL_SELECTION.append(TextUtils.join(", ", selectionArgs));
                SQL_SELECTION.append(")");
            }

            if (!TextUtils.isEmpty(filter)) {
                SQL_SELECTION.append(" AND (");
                SQL_SELECTION.append("localizedSponsorTitle");
                SQL_SELECTION.append(" like ? OR ");
                SQL_SELECTION.append("localizedSponsorBriefDescription");
                SQL_SELECTION.append(" like ? OR ");
                SQL_SELECTION.append("localizedSponsorFullDescription");
                SQL_SELECTION.append(" like ?)");
            }

            // Same argument rule as getExhibitors: one or three languages depending on fromList,
            // then three filter values when filter is set.
            String[] args = fromList
                    ? (TextUtils.isEmpty(filter) ? new String[] { language, language, language }
                    : new String[] { language, language, language, filter, filter, filter })
                    : (TextUtils.isEmpty(filter) ? new String[] { language }
                    : new String[] { language, filter, filter, filter });

            // With locations the order is: sponsors with a sequence first, then by sequence, rows
            // with floor and location titles before those without, digit-only location titles as
            // integers before alphabetic ones, and the sponsor title last. Without locations only
            // the sponsor title sorts.
            String SQL_SEQUENCE = fromList
                    ? String.format("%3$s IS NULL, %3$s, %4$s IS NULL, %1$s IS NULL," +
                                    "CASE WHEN (%1$s GLOB '*[A-Za-z]*') THEN %1$s ELSE CAST(%1$s AS int) END, " +
                                    "%2$s COLLATE LOCALIZED"
                            , "localizedLocationTitle"
                            , "localizedSponsorTitle"
                            , "sequence"
                            , "localizedFloorTitle")
                    : String.format("%s COLLATE LOCALIZED"
                    , "localizedSponsorTitle");

            return getWritableDatabase().query(fromList ? SPONSOR_WITH_LOCATIONS : SPONSORS_TABLE
                    , projection, SQL_SELECTION.toString(), args, fromList ? "S._id" : null, null, SQL_SEQUENCE);
        }

        /**
         * True when at least one sponsor in the language has a location link; it reuses
         * getSponsors with only S._id selected and closes the cursor itself.
         */
        public boolean haveSponsorsWithLocation(String language) {
            Cursor cursor = getSponsors(language, null, null, true, true, "S._id");
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }

        /**
         * Sponsor version of getLocationsForExhibitor with the same limit and groupByFloor rules,
         * requiring sponsor, location and floor translations in the language.
         */
        public Cursor getLocationsForSponsor(String language, int sponsor, int limit,
                                                        boolean groupByFloor, String... projection) {
            String SQL_SELECTION = String.format("SLOC.%s IS NOT NULL AND SLOC.%s = ? AND FLOC.%s = ? AND LLOC.%s = ? AND S.%s in (%d)"
                    , "localizedSponsorTitle"
                    , "language"
                    , "language"
                    , "language"
                    , "_id"
                    , sponsor);
            StringBuilder SQL_SEQUENCE = new StringBuilder();
            if (groupByFloor) {
                SQL_SEQUENCE.append("order_column");
                SQL_SEQUENCE.append(", ");
                SQL_SEQUENCE.append("localizedFloorTitle");
            }
            SQL_SEQUENCE.append(groupByFloor ? ", " : "");
            SQL_SEQUENCE.append("sequence");
            SQL_SEQUENCE.append(", ");
            SQL_SEQUENCE.append("CASE WHEN (");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" GLOB ");
            SQL_SEQUENCE.append("'*[A-Za-z]*') THEN ");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" ELSE CAST(");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" AS int) END, ");
            SQL_SEQUENCE.append("localizedSponsorTitle");
            SQL_SEQUENCE.append(" COLLATE LOCALIZED");

            return getWritableDatabase().query(SPONSOR_WITH_LOCATIONS, projection, SQL_SELECTION, new String[] { language, language, language }, null, null, SQL_SEQUENCE.toString(), limit == -1 ? null : String.valueOf(limit));
        }

        /**
         * Lists speakers in a language. anyOrInEvent true keeps speakers of eventId with isInEvent
         * 1; false keeps only rows with isInEvent 0. The sort clause is taken from the caller as
         * given and may be null. filter is bound once per searched column.
         */
        public Cursor getSpeakers(String language, int eventId, boolean anyOrInEvent, boolean favorite,
                                             Set<Integer> selectionArgs, String filter,
                                             String sequence, String... projection) {
            StringBuilder SQL_SELECTION = new StringBuilder();
            SQL_SELECTION.append("localizedSpeakerFirstName");
            SQL_SELECTION.append(" IS NOT NULL AND ");
            SQL_SELECTION.append("localizedSpeakerFullName");
            SQL_SELECTION.append(" IS NOT NULL AND ");
            SQL_SELECTION.append("language");
            SQL_SELECTION.append(" = ? AND ");
            SQL_SELECTION.append("isInEvent");
            SQL_SELECTION.append(" = ");
            SQL_SELECTION.append(anyOrInEvent ? 1 : 0);

            if (anyOrInEvent) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("eventId");
                SQL_SELECTION.append(" = ");
                SQL_SELECTION.append(eventId);
            }

            if (favorite) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("favorite");
                SQL_SELECTION.append(" = 1");
            }

            if (selectionArgs != null && !selectionArgs.isEmpty()) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("_id");
                SQL_SELECTION.append(" in (");
                SQL_SELECTION.append(TextUtils.join(", ", selectionArgs));
                SQL_SELECTION.append(")");
            }

            if (!TextUtils.isEmpty(filter)) {
                SQL_SELECTION.append(" AND (");
                SQL_SELECTION.append("localizedSpeakerFirstName");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("localizedSpeakerBriefDescription");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("localizedSpeakerFullDescription");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("insertion");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("company");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("nameTitle");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("localizedSpeakerFullName");
                SQL_SELECTION.append(" LIKE ?)");
            }

            // When filtering, eight values are bound: the language, then the filter for each of
            // the seven LIKE placeholders.
            String[] args = TextUtils.isEmpty(filter) ? new String[] { language }
                    : new String[] { language, filter, filter, filter, filter, filter, filter, filter };

            return getWritableDatabase().query(SPEAKERS_TABLE, projection, SQL_SELECTION.toString(), args, null, null, sequence);
        }

        /**
         * All photo albums, sorted by sequence and then title. No language filter is possible
         * because Albums is queried without a translation join.
         */
        public Cursor getAlbums(final String... projection) {
            Cursor cursor = null;

            SQLiteDatabase db = getWritableDatabase();

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "sequence", "title");
            cursor = db.query("Albums", projection, null, null, null, null, sortOrder);

            return cursor;
        }

        /**
         * Video albums whose translation row is in the language, by sequence and then title.
         */
        public Cursor getVideoAlbums(final String language, final String... projection) {
            Cursor cursor = null;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s = ?", "language");
            final String whereArguments[] = { language };

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "sequence", "title");
            cursor = db.query(VIDEO_ALBUMS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Video items of one album with a translation in the language; the album id is bound as
         * text.
         */
        public Cursor getVideoItems(final String language, final int albumId, final String... projection) {
            Cursor cursor = null;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s = ? AND %s = ?", "album", "language");
            final String whereArguments[] = { String.valueOf(albumId), language };

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "sequence", "title");
            cursor = db.query(VIDEO_ITEMS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Lists participants in a language. participantsInEvent true keeps rows of eventId with
         * isInEvent 1; false keeps isInEvent 0 rows. The search text is matched against nine
         * columns and bound nine times after the language; orderBy is used as given.
         */
        public Cursor getParticipants(final String language, int eventId, boolean participantsInEvent, boolean favoritesOnly, Set<Integer> ids,
                                      String searchText, String orderBy, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            StringBuilder whereStatementBuilder = new StringBuilder();
            whereStatementBuilder.append("localizedParticipantFirstName").append(" IS NOT NULL AND ")
                    .append("localizedParticipantFullName").append(" IS NOT NULL AND ")
                    .append("language").append(" = ? AND ");

            whereStatementBuilder.append("isInEvent").append(" = ").append(participantsInEvent ? 1 : 0);
            if (participantsInEvent)
                whereStatementBuilder.append(" AND ").append("eventId").append(" = ").append(eventId);

            if (favoritesOnly)
                whereStatementBuilder.append(" AND ").append("favorite").append(" = 1");

            if (ids != null && !ids.isEmpty())
                whereStatementBuilder.append(" AND ").append(BaseColumns._ID).append(" in (").append(TextUtils.join(", ", ids)).append(")");

            if (!TextUtils.isEmpty(searchText))
                whereStatementBuilder.append(" AND (")
                        .append("localizedParticipantFirstName").append(" LIKE ? OR ")
                        .append("localizedParticipantBriefDescription").append(" LIKE ? OR ")
                        .append("localizedParticipantFullDescription").append(" LIKE ? OR ")
                        .append("insertion").append(" LIKE ? OR ")
                        .append("company").append(" LIKE ? OR ")
                        .append("position").append(" LIKE ? OR ")
                        .append("address").append(" LIKE ? OR ")
                        .append("nameTitle").append(" LIKE ? OR ")
                        .append("localizedParticipantFullName").append(" LIKE ?)");

            final String whereStatement = whereStatementBuilder.toString();
            final String whereArguments[] = TextUtils.isEmpty(searchText) ? new String[] {language} : new String[] {language, searchText, searchText, searchText,
                    searchText, searchText, searchText, searchText, searchText, searchText};

            cursor = db.query(PARTICIPANTS_TABLE, projection, whereStatement, whereArguments, null, null, orderBy);


            return cursor;
        }

        /**
         * News of one module action type in a language, newest first by date_column and then
         * title. With newsWithoutAction, rows whose actionType is NULL are accepted as well. The
         * action type and flags are written as literals; the language and search text are bound.
         */
        public Cursor getNews(int actionType, boolean favoritesOnly, boolean newsWithoutAction,
                              final String language, Set<Integer> ids, String searchText, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            StringBuilder whereStatementBuilder = new StringBuilder();
            whereStatementBuilder.append("(").append("localizedNewsTitle").append(" is NOT NULL) AND ").append("language").append(" = ?");

            if (favoritesOnly)
                whereStatementBuilder.append(" AND ").append("favorite").append(" = 1");

            // The joined tables also have an _id column, so the id filter is written as News._id.
            if (ids != null && !ids.isEmpty())
                whereStatementBuilder.append(" AND ").append("News").append(".")
                        .append(BaseColumns._ID).append(" in (").append(TextUtils.join(", ", ids)).append(")");

            if (!TextUtils.isEmpty(searchText))
                whereStatementBuilder.append(" AND (").append("localizedNewsTitle")
                        .append(" LIKE ? OR ").append("localizedNewsFullDescription")
                        .append(" LIKE ? OR ").append("localizedNewsBriefDescription").append(" LIKE ?)");

            if (newsWithoutAction)
                whereStatementBuilder.append(" AND ((").append("actionType").append(" = ").append(actionType)
                        .append(") OR (").append("actionType").append(" IS NULL))");
            else
                whereStatementBuilder.append(" AND (").append("actionType").append(" = ").append(actionType).append(")");

            // the joined tables all have an _id column, so it is qualified with the news table
            for(int i = 0; i < projection.length; i++)
                if (BaseColumns._ID.equals(projection[i]))
                    projection[i] = new StringBuilder(10 * projection.length).append("News").append(".").append(projection[i]).toString();

            // The loop above writes News._id back into the projection array itself, so a caller
            // that passes its own array sees it changed. The search text is bound three times
            // after the language.
            final String whereStatement = whereStatementBuilder.toString();
            final String whereArguments[] = TextUtils.isEmpty(searchText) ? new String[] {language} : new String[] {language, searchText, searchText, searchText};

            final String sortOrder = String.format("%s DESC, %s COLLATE LOCALIZED", "date_column", "localizedNewsTitle");
            cursor = db.query(SUB_MODULES_NEWS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Locations with the given ids that have a translated title in the language, sorted by
         * sequence and then title; a location without a translation is left out.
         */
        public Cursor locationsByIds(final String language, final Collection<? extends Integer> ids, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = new StringBuilder().append("localizedLocationTitle").append(" IS NOT NULL AND ").append(BaseColumns._ID)
                            .append(" in (").append(TextUtils.join(", ", ids)).append(") AND ")
                            .append("language").append(" = ?").toString();
            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "sequence", "localizedLocationTitle");
            cursor = db.query(LOCATIONS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Same as locationsByIds for timeline locations and their own translation table.
         */
        public Cursor timeLineLocationsByIds(final String language, final Collection<? extends Integer> ids, final String... projection) {

            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();
            final String whereStatement = new StringBuilder().append("localizedTimeLineLocationTitle").append(" IS NOT NULL AND ").append(BaseColumns._ID)
                    .append(" in (").append(TextUtils.join(", ", ids)).append(") AND ")
                    .append("language").append(" = ?").toString();
            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "sequence", "localizedTimeLineLocationTitle");
            cursor = db.query(TIME_LINE_LOCATIONS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);
            return cursor;
        }

        /**
         * Locations with the given ids that have both a translated title and a translated floor in
         * the language, skipping fictive ones. The location and floor languages are bound
         * separately through the LL and FL aliases.
         */
        public Cursor floorsWithLocationsByIds(final String language, final Collection<? extends Integer> ids, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s IS NOT NULL AND %s in (%s) AND LL.%s = ? AND FL.%s = ? AND L.%s = 0",
                    "localizedLocationTitle", "localizedFloorTitle", "L." +BaseColumns._ID, TextUtils.join(", ", ids), "language", "language", "fictive");

            // titles made of digits only are sorted by their numeric value
            final String sortOrder = String.format("%3$s, %1$s, %4$s, CASE WHEN (%2$s GLOB '*[A-Za-z]*') THEN %2$s ELSE CAST(%2$s AS int) END",
                    "localizedFloorTitle", "localizedLocationTitle", "order_column", "sequence");
            final String whereArguments[] = new String[] {language, language};
            cursor = db.query(FLOOR_LOCATIONS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Locations of one exhibitor through the link alias E, with location and floor
         * translations in the language; exhibitorId arrives as a String and is bound.
         * addItemToArray appends "L._id as _id" so the cursor carries an _id taken from the
         * location rather than from the link or floor tables.
         */
        public Cursor locationsOfExhibitor(final String language, final String exhibitorId, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND LL.%s = ? AND E.%s = ? AND %s is NOT NULL AND FL.%s = ?",
                    "localizedLocationTitle", "language", "exhibitor",
                    "localizedFloorTitle", "language");
            final String whereArguments[] = new String[] {language, exhibitorId, language};

            final String sortOrder = new StringBuilder().append("localizedLocationTitle").append(" COLLATE LOCALIZED").toString();
            cursor = db.query(EXHIBITORS_LOCATIONS_TABLE, addItemToArray(projection, String.format("L.%s as %s", BaseColumns._ID, BaseColumns._ID)), whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Speakers linked to the given programs through ProgramSpeakers, ordered first by the
         * link's order_column and then by name; the link's sponsor column is prepended as column
         * 0.
         */
        public Cursor speakersInProgramByIds(final String language, final Set<Integer> ids, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s IS NOT NULL AND %s in (%s) AND %s = ?",
                            "localizedSpeakerFirstName", "localizedSpeakerFullName", "program",
                            TextUtils.join(", ", ids), "language");

            List<String> temp = new ArrayList<>();
            temp.add("P." + "sponsor");
            temp.addAll(Arrays.asList(projection));

            final String whereArguments[] = new String[] {language};
            final String sortOrder = String.format("P.%s, %s COLLATE LOCALIZED, %s COLLATE LOCALIZED",
                    "order_column", "localizedSpeakerFirstName", "localizedSpeakerFullName");
            cursor = db.query(SPEAKERS_IN_PROGRAM_TABLE, temp.toArray(new String[temp.size()]), whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Non-private programs linked to one speaker through the same link table and its sponsor
         * column, ordered by start time and then title.
         */
        public Cursor programsInSpeakerById(final String language, final int speakerId, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s) and %s = 0",
                    "localizedProgramsTitle", "language",
                    "sponsor", String.valueOf(speakerId), "private");

            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            cursor = db.query(PROGRAM_IN_SPEAKERS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Exhibitors linked to the given programs, with P.exhibitor first, ordered by the link's
         * order_column and then title.
         */
        public Cursor exhibitorsInProgramByIds(String language, Set<Integer> ids, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s in (%s) AND %s = ?",
                            "title", "program",
                            TextUtils.join(", ", ids), "language");

            List<String> temp = new ArrayList<>();
            temp.add("P." + "exhibitor");
            temp.addAll(Arrays.asList(projection));

            final String whereArguments[] = new String[] {language};
            final String sortOrder = String.format("P.%s, %s COLLATE LOCALIZED", "order_column", "title");
            cursor = db.query(EXHIBITORS_IN_PROGRAM_TABLE, temp.toArray(new String[temp.size()]), whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Non-private programs linked to one exhibitor, ordered by start time and then title.
         */
        public Cursor programsInExhibitorsById(String language, int exhibitorId, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s) and %s = 0",
                    "localizedProgramsTitle", "language",
                    "exhibitor", String.valueOf(exhibitorId), "private");
            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            cursor = db.query(PROGRAM_IN_EXHIBITORS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Touristic items of one kind linked to the given programs, the kind picked by
         * isTouristInfoA as 1 or 0, ordered by the link's order_column and then title; P.tourist
         * is column 0.
         */
        public Cursor touristsInProgram(final String language, final Set<Integer> ids, final boolean isTouristInfoA, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s in (%s) AND %s = ? AND %s = %d",
                            "localizedTitle", "program", TextUtils.join(", ", ids),
                            "language", "isTouristInfoA", isTouristInfoA ? 1 : 0);
            final String whereArguments[] = new String[] {language};

            List<String> temp = new ArrayList<>();
            temp.add("P." + "tourist");
            temp.addAll(Arrays.asList(projection));

            final String sortOrder = String.format("P.%s, %s COLLATE LOCALIZED", "order_column", "localizedTitle");
            cursor = db.query(TOURISTS_IN_PROGRAM_TABLE, temp.toArray(new String[temp.size()]), whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Collects ids of items related to touristId in both directions of ItemRelations into one
         * set, so an item related both ways appears once, and returns those items with their
         * categories through touristsWithCategories. The caller closes the returned cursor.
         */
        public Cursor touristsInTourist(String language, int touristId, boolean isTouristInfoA, String[] projection) {
            Cursor cursor;
            Set<Integer> ids = new HashSet<>();
            ids.addAll(touristsInTouristIds(language, touristId, isTouristInfoA, true));
            ids.addAll(touristsInTouristIds(language, touristId, isTouristInfoA, false));


            cursor = touristsWithCategories(language, ids, isTouristInfoA, projection);

            return cursor;
        }

        /**
         * Finds items related to id through ItemRelations whose left and right action types both
         * equal the kind's type. With isRightItem the starting item is on the left and the results
         * are on the right; otherwise the other way round. Results also need a translated title in
         * the language.
         */
        public Set<Integer> touristsInTouristIds(String language, int id, boolean isTouristInfoA,
                                                 boolean isRightItem, final String... projection) {

            Cursor cursor;
            Set<Integer> ids = new HashSet<>();
            // relation action type differs between the two kinds of touristic info
            int actionType = isTouristInfoA ? 15 : 35;

            SQLiteDatabase db = getWritableDatabase();
            final String whereStatement = String.format("%s IS NOT NULL AND %s = %s AND TL.%s = ? AND %s = %d AND %s = %d AND %s = %d",
                            "localizedTitle", isRightItem ? "left_item_id" : "right_item_id", id,
                            "language", "isTouristInfoA", isTouristInfoA ? 1 : 0,
                            "left_action_type", actionType, "right_action_type", actionType);

            final String whereArguments[] = new String[] {language};

            cursor = db.query(isRightItem ? TOURISTS_IN_TOURIST_RIGHT_TABLE : TOURISTS_IN_TOURIST_LEFT_TABLE, projection, whereStatement, whereArguments, null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        int itemId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                        // A relation from an item to itself would return the starting id, so that
                        // id is never added.
                        if (id != itemId) {
                            ids.add(itemId);
                        }
                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
            return ids;
        }

        /**
         * Loads the given touristic items with their category and both translations in the
         * language, ordered by category sequence and title, then item sequence and title. The item
         * and category languages are bound separately.
         */
        public Cursor touristsWithCategories(String language, Set<Integer> ids, boolean isTouristInfoA, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();
            final String whereStatement = "localizedTitle IS NOT NULL AND localizedCategoryTitle IS NOT NULL AND TL.language = ? AND CL.language = ? AND isTouristInfoA = " +
                                           (isTouristInfoA ? 1 : 0) + " AND T._id in (" + TextUtils.join(", ", ids) + ")";

            final String whereArguments[] = new String[] {language, language};

            final String sortOrder = String.format("C.%s, CL.%s COLLATE LOCALIZED, T.%s, TL.%s COLLATE LOCALIZED",
                                                    "sequence", "localizedCategoryTitle", "sequence", "localizedTitle");

            cursor = db.query(TOURISTS_WITH_CATEGORIES_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Non-private programs linked to one touristic item of the given kind, ordered by start
         * time and then title.
         */
        public Cursor programsInTourists(String language, int id, boolean isTouristInfoA, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s) and %s = 0 AND %s = %d",
                                                "localizedProgramsTitle", "language",
                                                "tourist", String.valueOf(id), "private",
                                                "isTouristInfoA", isTouristInfoA ? 1 : 0);

            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            cursor = db.query(PROGRAM_IN_TOURISTS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Users linked to the given programs who have a last or full name, sorted by link order
         * and then name; P.user is column 0 and no language is bound.
         */
        public Cursor usersInProgramByIds(Set<Integer> ids, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("(%s IS NOT NULL OR %s IS NOT NULL) AND %s in (%s)",
                    "last_name", "full_name", "program", TextUtils.join(", ", ids));

            List<String> temp = new ArrayList<>();
            temp.add("P." + "user");
            temp.addAll(Arrays.asList(projection));

            final String sortOrder = String.format("P.%s, %s", "order_column", MMUserModel.ORDER_BY_CURRENT_NAME);
            cursor = db.query(USERS_IN_PROGRAM_TABLE, temp.toArray(new String[temp.size()]), whereStatement, null, null, null, sortOrder);

            return cursor;
        }

        /**
         * Buildings with a translated title in the language, sorted by order_column and then
         * title.
         */
        public Cursor allBuildings(final String language, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s = ?",
                                                        "localizedBuildingTitle", "language");

            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "order_column", "localizedBuildingTitle");
            cursor = db.query(BUILDINGS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Returns whether at least one building has a title in the language; only the first row is
         * checked and the cursor is closed here.
         */
        public boolean countOfBuildings(String language) {
            boolean existBuildings = false;
            Cursor cursor = allBuildings(language, BaseColumns._ID);
            try {
                if (cursor.moveToFirst()) {
                    existBuildings = true;
                }
            } finally {
                cursor.close();
            }
            return existBuildings;
        }

        /**
         * Floors with a translated title in the language. buildingId -1 lists floors of all
         * buildings; any other id keeps only that building's floors.
         */
        public Cursor getFloors(String language, int buildingId, String... projection) {
            StringBuilder selectionBuilder = new StringBuilder()
                    .append("localizedFloorTitle").append(" IS NOT NULL AND ")
                    .append("language").append(" = ?");

            if (buildingId != -1) {
                selectionBuilder
                        .append(" AND ")
                        .append("building")
                        .append(" in (")
                        .append(String.valueOf(buildingId))
                        .append(")");
            }

            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "order_column", "localizedFloorTitle");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(FLOORS_TABLE, projection, selectionBuilder.toString(),
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * Novelties with a title in the language. visited null ignores the flag; TRUE or FALSE
         * keeps only visited or unvisited ones. The search text is bound three times after the
         * language, and orderBy comes from the caller.
         */
        public Cursor getNovelties(String language, boolean favoritesOnly, Boolean visited, Set<Integer> ids, String searchText, String orderBy, String... projection) {
            StringBuilder selectionBuilder = new StringBuilder()
                    .append("title").append(" IS NOT NULL AND ")
                    .append("language").append(" = ?");

            if (favoritesOnly) {
                selectionBuilder
                        .append(" AND ")
                        .append("favorite").append(" = 1");
            }

            if (visited != null) {
                selectionBuilder
                        .append(" AND ")
                        .append("visited").append(" = ")
                        .append((visited) ? 1 : 0);
            }

            if (!TextUtils.isEmpty(searchText)) {
                selectionBuilder.append(" AND (")
                        .append("title").append(" like ? OR ")
                        .append("briefDescription").append(" like ? OR ")
                        .append("fullDescription").append(" like ?")
                        .append(")");
            }

            if (ids != null && !ids.isEmpty()) {
                selectionBuilder.append(" AND ").append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids))
                        .append(")");
            }

            SQLiteDatabase db = getWritableDatabase();
            return db.query(NOVELTY_TABLE, projection, selectionBuilder.toString(),
                    (TextUtils.isEmpty(searchText)) ? new String[]{language} :
                            new String[]{language, searchText, searchText, searchText},
                    null, null, orderBy);
        }

        /**
         * Novelty version of getLocationsForExhibitor: the novelty, location and floor
         * translations must be in the language, and limit -1 means no limit.
         */
        public Cursor getLocationsForNovelty(String language, int noveltyId,
                                             int limit, boolean withFloors, String... projection) {
            final String LOCATION_FOR_NOVELTY = String.format("NLOC.%s IS NOT NULL AND NLOC.%s = ? AND FLOC.%s = ? AND LLOC.%s = ? AND N.%s in (%d)",
                    "title",
                    "language",
                    "language",
                    "language",
                    "_id", noveltyId);

            StringBuilder orderBy = new StringBuilder();
            if (withFloors) orderBy
                    .append("order_column").append(", ")
                    .append("localizedFloorTitle");
            // numeric location titles are sorted by their numeric value
            orderBy.append(withFloors ? ", " : "")
                    .append("sequence").append(", CASE WHEN (")
                    .append("localizedLocationTitle")
                    .append(" GLOB '*[A-Za-z]*') THEN ")
                    .append("localizedLocationTitle").append(" ELSE CAST(")
                    .append("localizedLocationTitle")
                    .append(" AS int) END, ")
                    .append("title").append(" COLLATE LOCALIZED");

            SQLiteDatabase db = getWritableDatabase();
            return db.query(NOVELTY_WITH_LOCATIONS, projection, LOCATION_FOR_NOVELTY,
                    new String[]{language, language, language},
                    null, null, orderBy.toString(), (limit == -1) ? null : String.valueOf(limit));
        }

        /**
         * Speakers linked to the given novelties, with S.speaker prepended, ordered by link order
         * and then name.
         */
        public Cursor speakersInNovelty(String language, Set<Integer> noveltyIds, String... param) {
            String selection = String.format("%s IS NOT NULL AND %s IS NOT NULL AND %s in (%s) AND %s = ?",
                    "localizedSpeakerFirstName",
                    "localizedSpeakerFullName",
                    "novelty", TextUtils.join(", ", noveltyIds),
                    "language");

            List<String> newParam = new ArrayList<>();
            newParam.add("S.speaker");
            newParam.addAll(Arrays.asList(param));
            String[] projection = new String[newParam.size()];
            projection = newParam.toArray(projection);

            String orderBy = String.format("S.%s, %s COLLATE LOCALIZED, %s COLLATE LOCALIZED",
                    "order_column", "localizedSpeakerFirstName", "localizedSpeakerFullName");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(SPEAKERS_IN_NOVELTY_TABLE, projection, selection,
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * Novelties linked to one speaker, sorted by lower-cased title with the UNICODE collator
         * rather than the LOCALIZED one used elsewhere.
         */
        public Cursor noveltiesInSpeaker(String language, int speakerId, String... projection) {
            String selection = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)",
                    "title",
                    "language",
                    "speaker", String.valueOf(speakerId));

            String orderBy = String.format("LOWER(%s) COLLATE UNICODE", "title");

            SQLiteDatabase db = getWritableDatabase();
            return db.query(NOVELTIES_IN_SPEAKER_TABLE, projection, selection,
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * Exhibitors linked to the given novelties, with E.exhibitor first, ordered by link order
         * and then title.
         */
        public Cursor exhibitorsInNovelty(String language, Set<Integer> noveltyIds, String... param) {
            final String EXHIBITORS_IN_NOVELTY = String.format("%s IS NOT NULL AND %s in (%s) AND %s = ?",
                    "title",
                    "novelty",
                    TextUtils.join(", ", noveltyIds),
                    "language");

            List<String> newParam = new ArrayList<>();
            newParam.add("E.exhibitor");
            newParam.addAll(Arrays.asList(param));
            String[] projection = new String[newParam.size()];
            projection = newParam.toArray(projection);

            String orderBy = String.format("E.%s, %s COLLATE LOCALIZED", "order_column", "title");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(EXHIBITORS_IN_NOVELTY_TABLE, projection, EXHIBITORS_IN_NOVELTY,
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * Novelties linked to one exhibitor, in the same lower-cased UNICODE order.
         */
        public Cursor noveltiesInExhibitors(String language, int exhibitorId, String... projection) {
            final String NOVELTIES_IN_EXHIBITOR = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)",
                    "title",
                    "language",
                    "exhibitor", String.valueOf(exhibitorId));

            String orderBy = String.format("LOWER(%s) COLLATE UNICODE", "title");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(NOVELTIES_IN_EXHIBITOR_TABLE, projection, NOVELTIES_IN_EXHIBITOR,
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * Non-private programs linked to the given novelties, ordered by link order, start time
         * and title; P.program is column 0.
         */
        public Cursor programsInNovelty(String language, Set<Integer> noveltyIds, String... param) {
            String PROGRAMS_IN_NOVELTY = String.format("%s IS NOT NULL AND %s in (%s) AND %s = ? AND %s = 0",
                    "localizedProgramsTitle",
                    "novelty", TextUtils.join(", ", noveltyIds),
                    "language",
                    "private");

            List<String> newParam = new ArrayList<>();
            newParam.add("P.program");
            newParam.addAll(Arrays.asList(param));
            String[] projection = new String[newParam.size()];
            projection = newParam.toArray(projection);

            String orderBy = String.format("P.%s, %s, %s COLLATE LOCALIZED", "order_column", "startTime", "localizedProgramsTitle");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(PROGRAM_IN_NOVELTIES_TABLE, projection, PROGRAMS_IN_NOVELTY,
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * Novelties linked to one program, sorted by lower-cased title.
         */
        public Cursor noveltiesInProgram(String language, int programId, String... projection) {
            final String NOVELTIES_IN_PROGRAM = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)",
                    "title",
                    "language",
                    "program", String.valueOf(programId));

            String orderBy = String.format("LOWER(%s) COLLATE UNICODE", "title");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(NOVELTIES_IN_PROGRAM_TABLE, projection, NOVELTIES_IN_PROGRAM,
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * Returns n_sequence of the first unvisited novelty with a title in the language when
         * sorted ascending by n_sequence, or 0 when there is none. SQLite puts NULLs first in
         * ascending order and getInt reads a NULL as 0. The column name serves as both the sort
         * key and the only projected column.
         */
        public int getAvailableNoveltyOrder(String language) {
            final String N_SEQUENCE = "n_sequence";

            Cursor cursor = null;
            try {
                cursor = getNovelties(language, false, false, null, null, N_SEQUENCE, N_SEQUENCE);
                if (!cursor.moveToFirst()) {
                    return 0;
                } else {
                    return cursor.getInt(cursor.getColumnIndex(N_SEQUENCE));
                }
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }

        /**
         * Categories holding touristic items of one kind that are shown in the info list, with
         * translations in the language. C._id and the category image aliased category_logo are put
         * before the caller's columns. Grouping by C._id turns the one-row-per-item join into one
         * row per category, so filters on favorites, search text or item ids keep a category when
         * at least one of its items passes.
         */
        public Cursor categoriesInTourists(String language, String[] projection, Set<Integer> categories,
                                           boolean favoritesOnly, boolean isItinerary, Set<Integer> ids,
                                           String searchText, boolean isEmpty) {
            SQLiteDatabase db = getWritableDatabase();

            StringBuilder selectionBuilder = new StringBuilder()
                    .append("CL.").append("language").append(" = ? AND ")
                    .append("TL.").append("language").append(" = ? AND ")
                    .append("displayInInfoList").append(" = 1")
                    .append(" AND ").append("isTouristInfoA").append(" = ")
                    .append((isItinerary) ? 1 : 0);

            // isEmpty appends a condition that is never true, giving an empty cursor that still
            // has the requested columns.
            if (isEmpty) {
                selectionBuilder.append(" AND 1 = 0");
            }

            if (categories != null && !categories.isEmpty()) {
                selectionBuilder.append(" AND C.")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", categories))
                        .append(")");
            }

            if (favoritesOnly) {
                selectionBuilder.append(" AND ")
                        .append("favorite").append(" = 1");
            }

            if (!TextUtils.isEmpty(searchText)) {
                selectionBuilder
                        .append(" AND (")
                        .append("localizedFullDescription").append(" LIKE ? OR ")
                        .append("localizedTitle").append(" LIKE ? OR ")
                        .append("address").append(" LIKE ?")
                        .append(")");
            }

            if (ids != null && !ids.isEmpty()) {
                selectionBuilder.append(" AND T.")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", ids))
                        .append(")");
            }

            ArrayList<String> newProjectionList = new ArrayList<>();
            newProjectionList.add("C._id");
            newProjectionList.add("C.image as category_logo");
            newProjectionList.addAll(Arrays.asList(projection));

            projection = new String[newProjectionList.size()];
            projection = newProjectionList.toArray(projection);

            String orderBy = String.format("C.%s, %s COLLATE LOCALIZED", "sequence", "localizedCategoryTitle");
            return db.query(CATEGORIES_EXIST_IN_TOURISTS, projection, selectionBuilder.toString(),
                    (TextUtils.isEmpty(searchText)) ? new String[]{language, language} :
                            new String[]{language, language, searchText, searchText, searchText},
                    "C._id", null, orderBy);
        }

        /**
         * Items of one category with a fixed projection whose aliases item_logo and item_title
         * match those of facilitiesByCategory, horecasByCategory and faqByCategory. ids and
         * itemIds each restrict _id when given, so an item has to be in both sets.
         */
        public Cursor touristsByCategory(String language, int categoryId,
                                         Set<Integer> ids, boolean favoritesOnly,
                                         boolean isItinerary,
                                         Set<Integer> itemIds,
                                         String searchText) {
            final SQLiteDatabase db = getWritableDatabase();

            StringBuilder selectionBuilder = new StringBuilder()
                    .append("language").append(" = ? AND ")
                    .append("category").append(" = ? AND ")
                    .append("displayInInfoList").append(" = 1")
                    .append(" AND ").append("isTouristInfoA").append(" = ")
                    .append((isItinerary) ? 1 : 0);

            if (ids != null && !ids.isEmpty()) {
                selectionBuilder.append(" AND ").append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids))
                        .append(")");
            }

            if (favoritesOnly) {
                selectionBuilder.append(" AND ").append("favorite").append(" = 1");
            }

            if (!TextUtils.isEmpty(searchText)) {
                selectionBuilder
                        .append(" AND (")
                        .append("localizedFullDescription").append(" LIKE ? OR ")
                        .append("localizedTitle").append(" LIKE ? OR ")
                        .append("address").append(" LIKE ?")
                        .append(")");
            }

            if (itemIds != null && !itemIds.isEmpty()) {
                selectionBuilder.append(" AND ").append("_id").append(" in (")
                        .append(TextUtils.join(", ", itemIds))
                        .append(")");
            }

            ArrayList<String> newProjectionList = new ArrayList<>();
            newProjectionList.add("_id");
            newProjectionList.add("favorite");
            newProjectionList.add("T.image as item_logo");
            newProjectionList.add("localizedTitle as item_title");
            newProjectionList.add("status");

            String[] projection = new String[newProjectionList.size()];
            projection = newProjectionList.toArray(projection);

            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "sequence", "localizedTitle");

            return db.query(TOURIST_TABLE, projection, selectionBuilder.toString(),
                    (TextUtils.isEmpty(searchText)) ? new String[]{language, String.valueOf(categoryId)} : new String[]{language, String.valueOf(categoryId), searchText, searchText, searchText},
                    null, null, orderBy);
        }

        /**
         * Facility counterpart of categoriesInTourists: categories holding at least one facility
         * translated in the language, optionally narrowed by search text, category ids and
         * facility ids, one row per category.
         */
        public Cursor categoriesInFacilities(String language, Set<Integer> categories, Set<Integer> ids,
                                             String searchText, boolean isEmpty, String[] projection) {
            StringBuilder selectionBuilder = new StringBuilder()
                    .append("CL.").append("language").append(" = ? AND ")
                    .append("FL.").append("language").append(" = ?");

            if (isEmpty) {
                selectionBuilder.append(" AND 1 = 0");
            }

            if (!TextUtils.isEmpty(searchText)) {
                selectionBuilder
                        .append(" AND (")
                        .append("localizedFacilityFullDescr").append(" LIKE ? OR ")
                        .append("localizedFacilityTitle").append(" LIKE ?")
                        .append(")");
            }

            if (categories != null && !categories.isEmpty()) {
                selectionBuilder
                        .append(" AND C.")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", categories))
                        .append(")");
            }

            if (ids != null && !ids.isEmpty()) {
                selectionBuilder
                        .append(" AND F.")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", ids))
                        .append(")");
            }

            ArrayList<String> newProjectionList = new ArrayList<>();
            newProjectionList.add("C._id");
            newProjectionList.add("C.image as category_logo");
            newProjectionList.addAll(Arrays.asList(projection));

            projection = new String[newProjectionList.size()];
            projection = newProjectionList.toArray(projection);

            SQLiteDatabase db = getWritableDatabase();
            String orderBy = String.format("C.%s, %s COLLATE LOCALIZED", "sequence", "localizedCategoryTitle");
            return db.query(CATEGORIES_EXIST_IN_FACILITIES, projection, selectionBuilder.toString(),
                    (TextUtils.isEmpty(searchText)) ? new String[]{language, language} : new String[]{language, language, searchText, searchText},
                    "C._id", null, orderBy);
        }

        /**
         * Facilities of one category with the shared item_logo and item_title aliases; the search
         * text is bound twice after the language and category id.
         */
        public Cursor facilitiesByCategory(String language, int categoryId, Set<Integer> ids, String searchText) {
            StringBuilder selectionBuilder = new StringBuilder()
                    .append("language").append(" = ? AND ")
                    .append("category").append(" = ?");

            if (!TextUtils.isEmpty(searchText)) {
                selectionBuilder
                        .append(" AND (")
                        .append("localizedFacilityFullDescr").append(" LIKE ? OR ")
                        .append("localizedFacilityTitle").append(" LIKE ?")
                        .append(")");
            }

            if (ids != null && !ids.isEmpty()) {
                selectionBuilder.append(" AND ").append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids))
                        .append(")");
            }

            ArrayList<String> newProjectionList = new ArrayList<>();
            newProjectionList.add("_id");
            newProjectionList.add("F.image as item_logo");
            newProjectionList.add("localizedFacilityTitle as item_title");

            String[] projection = new String[newProjectionList.size()];
            projection = newProjectionList.toArray(projection);

            SQLiteDatabase db = getWritableDatabase();

            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "sequence", "localizedFacilityTitle");
            return db.query(FACILITIES_TABLE, projection, selectionBuilder.toString(),
                    (TextUtils.isEmpty(searchText)) ? new String[]{language, String.valueOf(categoryId)} : new String[]{language, String.valueOf(categoryId), searchText, searchText},
                    null, null, orderBy);
        }

        /**
         * Returns ids of touristic items (types 15 and 35) or facilities (29) that pass a tag
         * filter. Each item with a row in the language is checked against its own tag ids,
         * conditional tags included, and items with no tags are skipped. When allOfTags and
         * anyOfTags are both non-empty, an item needs at least one tag from each set; otherwise a
         * tag from either set is enough.
         */
        public HashSet<Integer> getItemsWithConditionalTags(int itemType, String language,
                                                            Set<Integer> allOfTags,
                                                            Set<Integer> anyOfTags) {
            String selection;
            String keyField = null;
            String language_field = null;
            String table = null;

            switch (itemType) {
                case 15:
                case 35:
                    language_field = "language";
                    keyField = "_id";
                    table = TOURIST_TABLE;
                    break;
                case 29:
                    language_field = "language";
                    keyField = "_id";
                    table = FACILITIES_TABLE;
                    break;
            }

            selection = new StringBuilder()
                    .append(language_field).append(" = ?").toString();

            HashSet<Integer> items = new HashSet<>();

            Cursor c = null;
            try {
                c = getWritableDatabase().query(table, new String[]{keyField}, selection, new String[]{language}, null, null, null);

                if (c.moveToFirst()) {
                    do {
                        int itemId = c.getInt(c.getColumnIndex(keyField));
                        // The tag set is loaded by a separate query for every item row, and a null
                        // result, meaning no tags, counts as not matching.
                        HashSet<Integer> tags = getPreparedQueries().getTagsIdsForItem(language, itemId, itemType, true);
                        if (tags != null && !tags.isEmpty()) {
                            boolean include = false;
                            boolean allResult = false;
                            boolean anyResult = false;

                            if (allOfTags != null) {
                                for (int tagId : allOfTags) {
                                    if (tags.contains(tagId)) {
                                        allResult = true;
                                        break;
                                    }
                                }
                            }

                            if (anyOfTags != null) {
                                for (int tagId : anyOfTags) {
                                    if (tags.contains(tagId)) {
                                        anyResult = true;
                                        break;
                                    }
                                }
                            }

                            if (anyOfTags != null && !anyOfTags.isEmpty() &&
                                    allOfTags != null && !allOfTags.isEmpty()) {
                                if (allResult && (anyResult || anyOfTags.isEmpty())) {
                                    include = true;
                                }
                            } else {
                                if (allResult || anyResult) {
                                    include = true;
                                }
                            }

                            if (include) {
                                items.add(itemId);
                            }
                        }
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null && !c.isClosed())
                    c.close();
            }

            return items;
        }

        /**
         * Horeca counterpart of categoriesInFacilities; here itemsId restricts the category ids
         * C._id, and the search text is bound twice.
         */
        public Cursor categoriesInHorecas(String selectedLanguage, Set<Integer> itemsId, String searchQuery, String[] resultColumns) {
        	StringBuilder selection = new StringBuilder();

            selection.append("CL.").append("language").append(" = ? AND ");
            selection.append("HL.").append("language").append(" = ?");
            if (itemsId != null && !itemsId.isEmpty()) {
        	   selection.append(" AND C.").append("_id").append(" in (").append(TextUtils.join(", ", itemsId)).append(")");
            }
            if (!TextUtils.isEmpty(searchQuery)) {
            	selection.append(" AND (").append("localizedHorecasFullDescr").append(" LIKE ?").append(" OR ").append("localizedHorecasTitle").append(" LIKE ?").append(")");
            }
            
            ArrayList<String> columns = new ArrayList<String>();
            columns.add("C._id");
            columns.add("C.image as category_logo");
            columns.addAll(Arrays.asList(resultColumns));

            return SQLiteDataHelper.this.getWritableDatabase().query(
            	CATEGORIES_EXIST_IN_HORECAS,
            	columns.toArray(new String[columns.size()]), 
            	selection.toString(), 
            	TextUtils.isEmpty(searchQuery) ? new String[] {selectedLanguage, selectedLanguage} : new String[] {selectedLanguage, selectedLanguage, searchQuery, searchQuery}, 
            	"C._id", 
            	null, 
            	String.format("C.%s, %s COLLATE LOCALIZED", "sequence", "localizedCategoryTitle")
            );
        }

        /**
         * Horecas of one category with the shared item_logo and item_title aliases; itemsId
         * restricts the horeca ids.
         */
        public Cursor horecasByCategory(String selectedLanguage, int categoryId, Set<Integer> itemsId, String searchQuery) {
            StringBuilder selection = new StringBuilder();

            selection.append("language").append(" = ? AND ").append("category").append(" = ?");
            if (itemsId != null && !itemsId.isEmpty()) {
            	selection.append(" AND ").append("_id").append(" in (").append(TextUtils.join(", ", itemsId)).append(")");
            }
            if (!TextUtils.isEmpty(searchQuery)) {
            	selection.append(" AND (").append("localizedHorecasFullDescr").append(" LIKE ?").append(" OR ").append("localizedHorecasTitle").append(" LIKE ?").append(")");
            }

            ArrayList<String> resultColumns = new ArrayList<String>();
            resultColumns.add("_id");
            resultColumns.add("H.image as item_logo");
            resultColumns.add("localizedHorecasTitle as item_title");

            return SQLiteDataHelper.this.getWritableDatabase().query(
            		HORECAS_TABLE,
            		resultColumns.toArray(new String[resultColumns.size()]),
            		selection.toString(),
            		TextUtils.isEmpty(searchQuery) ? new String[] {selectedLanguage, String.valueOf(categoryId)} : new String[] {selectedLanguage, String.valueOf(categoryId), searchQuery, searchQuery},
            		null,
            		null,
            		String.format("%s, %s COLLATE LOCALIZED", "sequence", "localizedHorecasTitle")
            );
        }

        /**
         * FAQ sections of one category that have both a translated title and a translated
         * description; item_logo and item_title come first, then the caller's columns.
         */
        public Cursor faqByCategory(String selectedLanguage, int categoryId, String... resultColumns) {
            String selection = String.format("%s = ? AND %s = ? AND %s IS NOT NULL AND %s IS NOT NULL"
            	, "language"
            	, "category"
            	, "localizedSectionTitle"
            	, "localizedSectionDescription"
	        );
	
	        ArrayList<String> columns = new ArrayList<String>();
            columns.add("F.image as item_logo");
            columns.add("localizedSectionTitle as item_title");
            columns.addAll(Arrays.asList(resultColumns));
	
	        return SQLiteDataHelper.this.getWritableDatabase().query(
	            	FAQ_TABLE,
            		columns.toArray(new String[columns.size()]),
	            	selection,
	            	new String[] {selectedLanguage, String.valueOf(categoryId)},
	            	null,
	            	null,
	            	String.format("F.%s, %s COLLATE LOCALIZED", "sequence", "localizedSectionTitle")
	        );
        }

        /**
         * Categories holding at least one FAQ section with a translated title and description, one
         * row per category through GROUP BY C._id.
         */
        public Cursor categoriesInFaq(String selectedLanguage, String[] resultColumns) {
			String selection = String.format("CL.%s = ? AND FL.%s = ? AND %s IS NOT NULL AND %s IS NOT NULL"
				, "language"
				, "language"
				, "localizedSectionTitle"
				, "localizedSectionDescription"
        	);

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("C._id");
            columns.add("C.image as category_logo");
            columns.addAll(Arrays.asList(resultColumns));

        	return SQLiteDataHelper.this.getWritableDatabase().query(
        		CATEGORIES_EXIST_IN_FAQ,
                columns.toArray(new String[columns.size()]),
        		selection, 
        		new String[] {selectedLanguage, selectedLanguage}, 
        		"C._id", 
        		null, 
        		String.format("C.%s, %s COLLATE LOCALIZED", "sequence", "localizedCategoryTitle")
        	);
        }

        /**
         * Content list entries of a module action type with a translation in the language, ordered
         * by _order and then title. returnNotSpecifiedItem also accepts entries whose actionType
         * is NULL, and eventId 0 means no event filter. The caller's column array is rewritten in
         * place when it contains _id.
         */
        public Cursor getContentList(int submoduleId, boolean returnNotSpecifiedItem, int eventId, final String language, String... resultColumns) {
            StringBuilder selection = new StringBuilder();
            selection.append("(").append("localized_title").append(" is NOT NULL) and ")
            .append("(").append("language").append(" = ?)");

            if (returnNotSpecifiedItem) {
            	selection.append(" AND ((")
	            .append("actionType").append(" = ").append(submoduleId)
	            .append(") OR (").append("actionType").append(" IS NULL))");
            }
            else {
            	selection.append(" AND (").append("actionType").append(" = ").append(submoduleId).append(")");
            }
            if (eventId != 0) {
            	selection.append(" AND ").append("eventId").append(" = ").append(eventId);
            }

	        String orderBy = String.format("%1$s, %2$s  COLLATE LOCALIZED", "_order", "localized_title");

            // "_id" is ambiguous in the joined tables, so it is qualified with the content list table
            for(int i=0; i<resultColumns.length; i++) {
            	if ("_id".equals(resultColumns[i])) {
            		resultColumns[i] = "Contentlist" + "." + resultColumns[i];
        		}
        	}

        	return SQLiteDataHelper.this.getReadableDatabase().query(
	            	SUB_MODULES_CONTENT_LIST_TABLE, 
	            	resultColumns, 
	            	selection.toString(),
	            	new String[] {language}, 
	            	null, 
	            	null, 
	            	orderBy
        	);
        }

        /**
         * True when tagsByActionType finds at least one tag for the action type under these
         * conditions.
         */
        public boolean tagsIsVisible(int submoduleId, int eventId, Boolean prebook, String selectedLanguage, boolean showSessions) {
        	return tagsByActionType(submoduleId, null, null, eventId, prebook, selectedLanguage, false, false, showSessions).size() != 0;
        }

		/**
		 * Shorthand for the full overload with isConditional null, which adds no and_conditional
		 * condition.
		 */
		public HashSet<Integer> tagsByActionType(int actionId, Set<Integer> itemsId, Set<Integer> tagsId, int eventId, Boolean prebook, String selectedLanguage, boolean isSaved, boolean includeItemsId, boolean showSessions) {
			return tagsByActionType(actionId, itemsId, tagsId, eventId, prebook, selectedLanguage, isSaved, includeItemsId, showSessions, null);
		}

		/**
		 * Collects the tag ids, or the item ids when includeItemsId is set, used by items of one
		 * action type, keeping tags translated in selectedLanguage. The switch maps each action id
		 * to its item table and translation table; 62 and 66 have no translation table and skip
		 * that join and its language test. Bound values are added in placeholder order: tag
		 * language, item language, then category language.
		 */
		public HashSet<Integer> tagsByActionType(int actionId, Set<Integer> itemsId, Set<Integer> tagsId, int eventId, Boolean prebook, String selectedLanguage, boolean isSaved, boolean includeItemsId, boolean showSessions, Boolean isConditional) {
			HashSet<Integer> result = new HashSet<>();

            String tagIdColumn = "tagId";
            String itemIdTable = "", itemIdColumn = "";
            String tableNameLocalization = "", columnNameLocalization = "";
            String requiredTable = "", requiredTableColumn = "";
            String categoryColumn = "";

            // Only actions 1, 2 and 4 set requiredTable and requiredTableColumn, which enable the
            // prebook tests on I.isInEvent and I.eventId further down.
            switch (actionId) {
                case 1:
                    requiredTableColumn = "I.eventId";
                    requiredTable = "I.isInEvent";
                    itemIdTable = "Programs";
                    itemIdColumn = "_id";
                    tableNameLocalization = "ProgramLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 2:
                    requiredTableColumn = "I.eventId";
                    requiredTable = "I.isInEvent";
                    itemIdTable = "Exhibitors";
                    itemIdColumn = "_id";
                    tableNameLocalization = "ExhibitorLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 4:
                    requiredTableColumn = "I.eventId";
                    requiredTable = "I.isInEvent";
                    itemIdTable = "Speakers";
                    itemIdColumn = "_id";
                    tableNameLocalization = "SpeakerLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 5:
                    itemIdTable = "News";
                    itemIdColumn = "_id";
                    tableNameLocalization = "NewsLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 6:
                    itemIdTable = "Sponsors";
                    itemIdColumn = "_id";
                    tableNameLocalization = "SponsorLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 13:
                    itemIdTable = "Novelties";
                    itemIdColumn = "_id";
                    tableNameLocalization = "NoveltiesLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 15:
                case 35:
                    itemIdTable = "TouristInfo";
                    itemIdColumn = "_id";
                    tableNameLocalization = "TouristicInfoLocalization";
                    columnNameLocalization = "owner";
                    categoryColumn = "category";
                    break;
                case 29:
                    itemIdTable = "Facilities";
                    itemIdColumn = "_id";
                    tableNameLocalization = "FacilityLocalization";
                    columnNameLocalization = "owner";
                    categoryColumn = "category";
                    break;
                case 30:
                    itemIdTable = "Horecas";
                    itemIdColumn = "_id";
                    tableNameLocalization = "HorecasLocalization";
                    columnNameLocalization = "owner";
                    categoryColumn = "category";
                    break;
                case 62:
                    itemIdTable = "MMUsers";
                    itemIdColumn = "_id";
                    break;
                case 66:
                    itemIdTable = "TimeLineMessages";
                    itemIdColumn = "_id";
                    break;
            }

            StringBuilder rawQuery = new StringBuilder();
            rawQuery.append("TagsRelations").append(" as L LEFT JOIN ")
                    .append("TagsLocalization").append(" as R on L.").append("tagId").append(" = R.").append("owner")
                    .append(" LEFT JOIN ").append("Tags").append(" as T on T.").append("_id").append(" = L.").append("tagId")
                    .append(" LEFT JOIN ").append(itemIdTable).append(" as I on I.").append(itemIdColumn).append(" = L.").append("itemId");

            if (!TextUtils.isEmpty(tableNameLocalization)) {
                rawQuery.append(" LEFT JOIN ").append(tableNameLocalization).append(" as LC on LC.").append(columnNameLocalization).append(" = L.").append("itemId");
            }

            // items grouped by category also need the localized category
            if ((actionId == 29)
                    || (actionId == 30)
                    || (actionId == 15)
                    || (actionId == 35)) {
                // Joins the item's category through the column chosen in the switch, then the
                // category translation owned by that category.
                rawQuery
                        .append(" LEFT JOIN ").append("categories").append(" AS C on I.").append(categoryColumn).append(" = C.").append("_id")
                        .append(" LEFT JOIN ").append("CategoryLocalization").append(" as CL on CL.").append("owner").append(" = C.").append("_id");
            }


            // Only the relation's tag id and item id are read back; tagId is qualified as L.tagId
            // because other joined tables may carry the same column name.
            String[] resultColumns = new String[] { "L." + "tagId", "itemId" };
            ArrayList<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(selectedLanguage);
            StringBuilder selection = new StringBuilder();
            selection
            	.append("R.").append("language").append(" = ? AND ").append("L.").append("actionType").append(" = ").append(actionId);
            // The item translation language is the second bound value, and it exists only when a
            // translation table was joined.
            if (!TextUtils.isEmpty(tableNameLocalization)) {
                selection.append(" AND LC.").append("language").append(" = ?");
                selectionArgs.add(selectedLanguage);
            }
            // isConditional null adds nothing; TRUE keeps and_conditional = 1 and FALSE keeps 0.
            if (isConditional != null) {
                selection.append(" AND ").append("and_conditional").append(" = ").append(isConditional ? 1 : 0);
            }
            // prebook TRUE keeps in-event items and FALSE keeps items outside events, but only for
            // actions that set requiredTable; null prebook skips the test.
            if (!TextUtils.isEmpty(requiredTable) && prebook != null) {
            	selection.append(" AND ").append(requiredTable).append(" = ").append(prebook ? 1 : 0);
            }
            // The SavedTags LEFT JOIN plus "ST.actionType IS NOT NULL" keeps only tags saved for
            // this action, acting like an inner join; the action id sits in the ON clause so a tag
            // saved for another action does not count.
            if (isSaved) {
                rawQuery
                        .append(" LEFT JOIN ").append("SavedTags").append(" as ST on (L.").append("tagId").append(" = ST.").append("tagId").append(" AND ST.").append("actionType").append(" = ").append(actionId).append(")");
                selection.append(" AND ST.").append("actionType").append(" IS NOT NULL");
            }
            // The event id narrows the result only when prebook is TRUE and the action has an
            // eventId column.
            if (prebook != null && prebook && !TextUtils.isEmpty(requiredTableColumn)) {
            		selection.append(" AND ").append(requiredTableColumn).append(" = ").append(eventId);
            }
            if (itemsId != null && !itemsId.isEmpty()) {
            	selection.append(" AND ").append("itemId").append(" in (").append(TextUtils.join(", ", itemsId)).append(")");
            }
            if (tagsId != null && !tagsId.isEmpty()) {
            	selection.append(" AND L.").append("tagId").append(" in (").append(TextUtils.join(", ", tagsId)).append(")");
            }

            // Programs additionally exclude private ones and, unless showSessions is set, programs
            // with sessions enabled.
            if (actionId == 1) {
        		selection.append(" AND ").append("private").append(" = 0");
        		if (!showSessions) {
        			selection.append(" AND ").append("sessionsEnabled").append(" = 0 ");
        		}
        	}

            // Category-grouped items must have a category with a translated title in the language,
            // which adds the third bound value.
            if ((actionId == 29)
                    || (actionId == 30)
                    || (actionId == 15)
                    || (actionId == 35)) {
            	selection.append(" AND I.").append(categoryColumn).append(" IS NOT NULL");
                selection.append(" AND CL.").append("localizedCategoryTitle").append(" IS NOT NULL");
            	selection.append(" AND CL.").append("language").append(" = ?");
                selectionArgs.add(selectedLanguage);
        	}

        	// Networking users flagged hidden are left out.
        	if (actionId == 62) {
                selection.append(" AND ").append("hidden").append(" = 0");
            }

            Cursor cursor = SQLiteDataHelper.this.getWritableDatabase().query(
                    rawQuery.toString(), 
                    resultColumns, 
                    selection.toString(), 
        		selectionArgs.toArray(new String[selectionArgs.size()]), 
	        	null, 
        		null, 
        		null
        	);

    		try {
        		if (cursor.moveToFirst()) {
                    // The column index is looked up once before the loop; duplicate ids collapse
                    // in the HashSet, so a tag used by ten items appears once.
                    int columnIndex = cursor.getColumnIndex(includeItemsId ? "itemId" : tagIdColumn);
                    do {
					    result.add(cursor.getInt(columnIndex));
        		    } while (cursor.moveToNext());
        		}
        	} finally {
                cursor.close();
            }

        	return result;
        }

        /**
         * Tags with the given ids and a translation in the language. With useOrderBy they are
         * grouped by and_conditional first, then order_column and title. The id set is joined into
         * the SQL, so a null set throws in TextUtils.join.
         */
        public Cursor tagsByIds(String selectedLanguage, Set<Integer> tagsId, boolean useOrderBy, String... resultColumns) {
        	String selection = String.format("%s = ? AND %s in (%s)"
        			, "language"
					, "_id"
					, TextUtils.join(", ", tagsId)
            );

        	String orderBy = (useOrderBy) ?
				String.format("%s, %s, %s COLLATE LOCALIZED", "and_conditional", "order_column", "localizedTagsTitle") :
				String.format("%s, %s COLLATE LOCALIZED", "order_column", "localizedTagsTitle")
			;

			return SQLiteDataHelper.this.getWritableDatabase().query(
				ALL_TAGS_TABLE,
				resultColumns,
				selection,
				new String[] {selectedLanguage},
				null,
				null,
				orderBy
			);
        }

        /**
         * True when any of the listed action types has a visible tag; evaluation stops at the
         * first true. Only the programs check, action 1, passes showSessions true, so programs
         * with sessions count there.
         */
        public boolean allTagsIsVisible(String selectedLanguage) {
            return  tagsIsVisible(2, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(4, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(1, 0, null, selectedLanguage, true) ||
                    tagsIsVisible(6, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(5, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(13, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(29, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(30, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(15, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(35, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(62, 0, null, selectedLanguage, false);
        }

        /**
         * Checks whether a saved row exists for the tag and action type in the in-event or
         * out-of-event scope; the event id is tested only for in-event tags.
         */
        public boolean isTagSaved(int tagId, int actionType, int eventId, boolean isInEvent) {
        	StringBuilder selection = new StringBuilder();

            selection.append("tagId").append(" = ").append(tagId);
            selection.append(" AND ");
            selection.append("actionType").append(" = ").append(actionType);
            selection.append(" AND ");
            selection.append("isInEvent").append(" = ").append(isInEvent ? 1 : 0);

            if (isInEvent) {
                selection.append(" AND ");
                selection.append("eventId").append(" = ").append(eventId);
            }

            Cursor cursor = SQLiteDataHelper.this.getWritableDatabase().query(
                    "SavedTags",
                    new String[]{"tagId"},
                    selection.toString(),
                    null,
                    null,
                    null,
                    null
            );

            try {
                return cursor.moveToFirst();

            } finally {
                cursor.close();
            }
        }

        /**
         * isChecked true stores the tag through the DAO with createOrUpdate; false deletes rows
         * with the same where rule as isTagSaved, so a tag saved here is found and removed by the
         * same keys.
         */
        public void createOrDeleteSavedTag(int tagId, int actionType, int eventId, boolean isInEvent, boolean isChecked) {
            if(isChecked) {
                SavedTags savedTags = new SavedTags();
                savedTags.setEventId(eventId);
                savedTags.setActionType(actionType);
                savedTags.setIsInEvent(isInEvent);
                savedTags.setTagId(tagId);

                SQLiteDataHelper.this.getSavedTagsDAO().createOrUpdate(savedTags);

            } else {
                StringBuilder where = new StringBuilder();

                where.append("tagId").append(" = ").append(tagId);
                where.append(" AND ");
                where.append("actionType").append(" = ").append(actionType);
                where.append(" AND ");
                where.append("isInEvent").append(" = ").append(isInEvent ? 1 : 0);

                if (isInEvent) {
                    where.append(" AND ");
                    where.append("eventId").append(" = ").append(eventId);
                }

                SQLiteDataHelper.this.getWritableDatabase().delete("SavedTags", where.toString(), null);
            }
        }

        /**
         * Returns the translated titles of one item's tags joined with ", ", such as "Food, Music,
         * Kids", or null when the item has no tags in the language. The titles are sorted
         * alphabetically, or by the ord column and then title.
         */
        public String getTagsListForDetails(String selectedLanguage, int itemId, int actionId, boolean isOrderByAlphabetically) {
            StringBuilder rawQuery = new StringBuilder();
            rawQuery.append("TagsRelations").append(" as L LEFT JOIN ")
                    .append("TagsLocalization").append(" as R on L.").append("tagId").append(" = R.").append("owner")
                    .append(" LEFT JOIN ").append("Tags").append(" as T on T.").append("_id").append(" = L.").append("tagId");

            StringBuilder selection = new StringBuilder();
            selection.append("R.").append("language").append(" = ? AND ").append("itemId").append(" = ").append(itemId).append(" AND ").append("actionType").append(" = ").append(actionId);

            String orderBy = null;
            if (isOrderByAlphabetically) {
                orderBy = String.format("%s COLLATE LOCALIZED", "localizedTagsTitle");
            } else {
                orderBy = String.format("%s, %s COLLATE LOCALIZED", "ord", "localizedTagsTitle");
            }

            Cursor cursor = SQLiteDataHelper.this.getWritableDatabase().query(rawQuery.toString(), new String[] {"localizedTagsTitle"}, selection.toString(), new String[] {selectedLanguage}, null, null, orderBy);

            try {
                if (cursor.moveToFirst()) {
                    int tagsNumber = cursor.getCount();
                    StringBuilder tagsList = new StringBuilder();

                    // The loop runs by row count rather than by the result of moveToNext;
                    // moveToFirst already placed the cursor on row 0, and the separator is skipped
                    // after the last title.
                    for (int i = 0; i < tagsNumber; i++) {
                        tagsList.append(cursor.getString(cursor.getColumnIndex("localizedTagsTitle")));

                        if (i < tagsNumber - 1) {
                            tagsList.append(", ");
                        }
                        cursor.moveToNext();
                    }

                    return tagsList.toString();

                } else {
                    return null;
                }

            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        /**
         * Tag ids attached to one item of an action type that have a translation in the language.
         * With isConditional false, tags flagged and_conditional are left out. It returns null,
         * not an empty set, when nothing matches, so callers have to check for null.
         */
        public HashSet<Integer> getTagsIdsForItem(String language, int itemId, int actionType, boolean isConditional) {
			HashSet<Integer> result = new HashSet<>();

            StringBuilder rawQuery = new StringBuilder();
            rawQuery.append("TagsRelations").append(" as L LEFT JOIN ")
                    .append("TagsLocalization").append(" as R on L.").append("tagId").append(" = R.").append("owner")
                    .append(" LEFT JOIN ").append("Tags").append(" as T on T.").append("_id").append(" = L.").append("tagId");

			StringBuilder selection = new StringBuilder();
			selection
                    .append("R.").append("language").append(" = ? AND ").append("itemId").append(" = ").append(itemId)
                    .append(" AND ").append("actionType").append(" = ").append(actionType);
			if (!isConditional) {
				selection.append(" AND ").append("and_conditional").append(" = 0");
			}

			String orderBy = String.format("%s, %s COLLATE LOCALIZED", "ord", "localizedTagsTitle");

            Cursor cursor = SQLiteDataHelper.this.getWritableDatabase().query(
                rawQuery.toString(), 
                new String[] {"_id"}, 
        		selection.toString(),
	        	new String[] {language}, 
		        null, 
        		null, 
        		orderBy
        	);

            try {
            	if (cursor.moveToFirst()) {
            		do {
					    result.add(cursor.getInt(cursor.getColumnIndex("_id")));
            		} while (cursor.moveToNext());
            	} else {
                    return null;
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

        	return result;
        }

        /**
         * Home buttons of one fixed type that are enabled, whose version does not exceed the bound
         * limit, in the language, sorted by sequence. The type and the version limit are passed as
         * bound arguments rather than written into the SQL.
         */
        public Cursor getHomeButtonsIds(String selectedLanguage, String... resultColumns) {
            String selection = String.format("%s = ? AND %s = 1 AND %s <= ? AND %s = ?"
		        , "type"
		        , "enabled"
                , "version"
                , "language"
        	);

	        return SQLiteDataHelper.this.getWritableDatabase().query(
        		HOME_BUTTONS_TABLE, 
        		resultColumns, 
        		selection, 
        		new String[] {String.valueOf(401), "1.6", selectedLanguage}, 
        		null, 
        		null, 
        		String.format("%s", "sequence")
        	);
        }

        /**
         * Look-and-feel rows in the language, optionally restricted to a set of ids, ordered by
         * sequence.
         */
        public Cursor getLooknFeelButtons(String language, Set<Integer> ids, String... columns) {

            SQLiteDatabase db = getWritableDatabase();

            StringBuilder whereClause = new StringBuilder();
            whereClause.append("language").append(" = ?");
            if (ids != null && !ids.isEmpty()) {
                whereClause.append(" AND ")
                        .append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids)).append(")");
            }

            String orderBy = String.format("%s", "sequence");

            return db.query(HOME_BUTTONS_TABLE, columns, whereClause.toString(), new String[]{language}, null, null, orderBy);
        }

        /**
         * Reads the stored color text for an owner and color type and converts it with
         * Color.parseColor, which accepts forms such as "#RRGGBB" and "#AARRGGBB". Returns -1 when
         * no row exists.
         */
        public int getLooknFeelColor(String owner, int colorType) {
            SQLiteDatabase db = getWritableDatabase();

            int color = -1;

            String whereClause = String.format("%s = ? AND %s = ?", "owner", "type");
            Cursor cursor = db.query("LooknFeelColor", new String[]{"color"},
                    whereClause, new String[]{owner, String.valueOf(colorType)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    String stringColor = cursor.getString(cursor.getColumnIndex("color"));
                    color = Color.parseColor(stringColor);
                }
            } catch (Exception ignore) {
                // an unreadable color falls back to -1
            } finally {
                cursor.close();
            }
            return color;
        }

        /**
         * Returns the stored parameter text for the owner and parameter type, or an empty string
         * when no row exists.
         */
        public String getLooknFeelParameter(String owner, int parameterType) {
            SQLiteDatabase db = getWritableDatabase();

            String valueOfParameter = "";

            String whereClause = String.format("%s = ? AND %s = ?", "owner", "type");
            Cursor cursor = null;
            try {
                cursor = db.query("LooknFeelParameters", new String[]{"parameter"},
                        whereClause, new String[]{owner, String.valueOf(parameterType)}, null, null, null);
                if (cursor.moveToFirst()) {
                    valueOfParameter = cursor.getString(cursor.getColumnIndex("parameter"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return valueOfParameter;
        }

        /**
         * Chooses the image column for the screen density and returns the int stored there for the
         * owner and image type, or 0 when no row exists.
         */
        public int getLooknFeelImage(String owner, int imageType, LFUtils.Dpi dpi) {
            SQLiteDatabase db = getWritableDatabase();

            String imageResolutionColumnName = "";
            switch (dpi) {
                case MDPI:
                    imageResolutionColumnName = "imageMdpi";
                    break;
                case HDPI:
                    imageResolutionColumnName = "imageHdpi";
                    break;
                case XHDPI:
                    imageResolutionColumnName = "imageXHdpi";
                    break;
                case XXHDPI:
                    imageResolutionColumnName = "imageXXHdpi";
                    break;
                default:
                    break;
            }
            int imageFile = 0;

            String whereClause = String.format("%s = ? AND %s = ?", "owner", "type");
            Cursor cursor = null;
            try {
                cursor = db.query("LooknFeelImage", new String[]{imageResolutionColumnName},
                        whereClause, new String[]{owner, String.valueOf(imageType)}, null, null, null);
                if (cursor.moveToFirst()) {
                    imageFile = cursor.getInt(cursor.getColumnIndex(imageResolutionColumnName));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return imageFile;
        }

        /**
         * Tells whether the module of an action type is public in the language. The clause is
         * formatted twice: "%%d" survives the first format as "%d", which the second format fills
         * with actionType, giving for example "language = ? AND actionType = 12".
         */
        public boolean isModuleActive(String language, int actionType) {
            SQLiteDatabase db = getWritableDatabase();

            boolean isEnable = true; // stays enabled when no row is found

            String whereClause = String.format("%s = ? AND %s = %%d",
                    "language", "actionType");

            Cursor cursor = null;
            try {
                cursor = db.query(HOME_BUTTONS_TABLE, new String[]{"isPublic"},
                        String.format(whereClause, actionType), new String[]{language}, null, null, null);
                if (cursor.moveToFirst()) {
                    isEnable = cursor.getInt(cursor.getColumnIndex("isPublic")) == 1;
                }
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }
            return isEnable;
        }

        /**
         * Lists events in the language for the chosen list mode. An event qualifies through its
         * own translated title or a translated title of one of its content pages, and needs a
         * start time on either one. FULL keeps public events not yet ended or with no end time,
         * PAST keeps public events already ended, and FAVORITES keeps downloaded or favorite
         * events with no date test.
         */
        public Cursor getEvents(String language, EventsListFragment.Mode mode, Set<Integer> ids, String[] columns) {

            String now = DateUtils.getNow();

            StringBuilder whereClause = new StringBuilder();

            whereClause.append("((")
                    .append("EL").append(".").append("localizedPublicEventTitle")
                    .append(" IS NOT NULL ")
                    .append("AND ").append("EL").append(".").append("language")
                    .append(" = ?")
                    .append(")")
                    .append(" OR(")
                    .append("CL").append(".").append("localizedContentPageTitle")
                    .append(" IS NOT NULL ")
                    .append("AND ").append("CL").append(".").append("language")
                    .append(" = ?")
                    .append(")) AND (")
                    .append("E").append(".").append("startTime")
                    .append(" IS NOT NULL")
                    .append(" OR ")
                    .append("C").append(".").append("startTime")
                    .append(" IS NOT NULL")
                    .append(")");

            switch (mode) {

                // SUBSTR(..., 1, 16) cuts the timestamp to the minute before comparing it with
                // now, so an event ending in the current minute still counts as not ended.
                case FULL:
                    whereClause.append(" AND (")
                            .append("(")
                            .append("SUBSTR(").append("E").append(".").append("endTime").append(",1,16)")
                            .append(" >= ?")
                            .append(" OR ")
                            .append("E").append(".").append("endTime")
                            .append(" IS NULL)")
                            .append(" OR (")
                            .append("SUBSTR(").append("C").append(".").append("endTime").append(",1,16)")
                            .append(" >= ?)")
                            .append(") AND ")
                            .append("isPublic").append(" = 1");
                    break;

                case PAST:
                    whereClause.append(" AND (")
                            .append("SUBSTR(").append("E").append(".").append("endTime").append(",1,16)")
                            .append(" < ?")
                            .append(" OR ")
                            .append("SUBSTR(").append("C").append(".").append("endTime").append(",1,16)")
                            .append(" < ?)")
                            .append(" AND ")
                            .append("isPublic").append(" = 1");
                    break;
                case FAVORITES:
                    whereClause.append(" AND (")
                            .append("isDownload").append(" = 1")
                            .append(" OR ")
                            .append("favorite").append(" = 1)");
                    break;
                default:
                    break;
            }

            // A non-empty id set restricts the events to those ids through E._id, since the joined
            // content pages also have an _id column.
            if (ids != null && !ids.isEmpty()) {
                whereClause.append(" AND ")
                        .append("E").append(".").append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids)).append(")");
            }

            // (CASE WHEN (E.startTime IS NULL or E.startTime = '') THEN (C.startTime) ELSE (E.startTime) END),
            // (CASE WHEN (E.endTime IS NULL or E.endTime = '') THEN (C.endTime) ELSE (E.endTime) END),
            // (CASE WHEN (EL.localizedPublicEventTitle IS NULL or EL.localizedPublicEventTitle = '') THEN (CL.localizedContentPageTitle COLLATE LOCALIZED) ELSE (EL.localizedPublicEventTitle COLLATE LOCALIZED) END)
            String sqlReadyTemplate = "(CASE WHEN (%1$s IS NULL or %1$s = '') THEN (%4$s) ELSE (%1$s) END) %7$s, " +
                    "(CASE WHEN (%2$s IS NULL or %2$s = '') THEN (%5$s) ELSE (%2$s) END) %7$s, " +
                    "(CASE WHEN (%3$s IS NULL or %3$s = '') THEN (%6$s COLLATE LOCALIZED) ELSE (%3$s COLLATE LOCALIZED) END)";
            // The last argument adds DESC to the start and end keys in PAST mode, so the most
            // recent past events come first; other modes sort ascending.
            String orderBy = String.format(sqlReadyTemplate,
                    "E.startTime",
                    "E.endTime",
                    "EL.localizedPublicEventTitle",
                    "C.startTime",
                    "C.endTime",
                    "CL.localizedContentPageTitle",
                    (mode == EventsListFragment.Mode.PAST ? "DESC" : ""));

            // In FAVORITES mode downloaded events come first, then the normal date and title
            // order.
            if (mode == EventsListFragment.Mode.FAVORITES) {
                orderBy = String.format("%s DESC, %s", "isDownload", orderBy);
            }

            SQLiteDatabase db = getWritableDatabase();

            // FAVORITES has no time placeholders and binds the language twice; the other modes
            // bind the language twice and then now twice. Grouping on E._id returns one row per
            // event even when it has several content pages.
            return db.query(EVENTS_TABLE,
                    columns,
                    whereClause.toString(),
                    (mode == EventsListFragment.Mode.FAVORITES) ? new String[]{language, language} : new String[]{language, language, now, now},
                    "E._id",
                    null,
                    orderBy);
        }

        /**
         * True only when the event has a content page translated in the language and the event
         * passes the same title test as getEvents. The first cursor is closed before the variable
         * is reused for the second query, and finally closes whichever cursor is still open.
         */
        public boolean isEventAvailable(String language, int eventId) {
            SQLiteDatabase db = getWritableDatabase();

            Cursor cursor = null;
            try {
                cursor = db.query(CONTENT_PAGES_TABLE,
                        new String[]{"_id"},
                        String.format("%s IS NOT NULL AND %s = ? AND %s = ?",
                                "localizedContentPageTitle", "language", "eventId"),
                        new String[]{language, String.valueOf(eventId)},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    cursor.close();
                    cursor = db.query(EVENTS_TABLE,
                            new String[]{"E._id"},
                            String.format("((EL.%s IS NOT NULL AND EL.%s = ?) OR (CL.%s IS NOT NULL AND CL.%s = ?)) AND E.%s = ?",
                                    "localizedPublicEventTitle", "language",
                                    "localizedContentPageTitle", "language",
                                    "_id"),
                            new String[]{language, language, String.valueOf(eventId)},
                            null, null, null);
                    if (cursor.moveToFirst()) {
                        return true;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }

        /**
         * Programs of one event that are flagged isInEvent, read through the translation join
         * without a language filter, so a program appears once per translation row.
         */
        public Cursor allProgramForDeleteEvent(int eventId, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            return db.query(PROGRAMS_TABLE, columns, String.format("%s = 1 AND %s = %d", "isInEvent", "eventId", eventId), null, null, null, null);
        }

        /**
         * Raw speaker rows of one event from the base table, with no translation join or language
         * filter; the next two methods do the same for participants and content pages.
         */
        public Cursor allSpeakersForDeleteEvent(int eventId, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            return db.query("Speakers", columns, String.format("%s = %d", "eventId", eventId), null, null, null, null);
        }

        public Cursor allParticipantsForDeleteEvent(int eventId, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            return db.query("Participants", columns, String.format("%s = %d", "eventId", eventId), null, null, null, null);
        }

        public Cursor allContentPageForDeleteEvent(int eventId, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            return db.query("ContentPages", columns, String.format("%s = %d", "eventId", eventId), null, null, null, null);
        }

        public Cursor allContentListForEvent(int eventId, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            return db.query("Contentlist", columns, String.format("%s = '%s'", "eventId", eventId), null, null, null, null);
        }

        /**
         * Returns true when no row of the given table still holds this image id in its image
         * column, and false as soon as one does. The table name is inserted into the query as
         * given.
         */
        public boolean shouldWeRemoveImage(String table, int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        public boolean shouldWeRemoveMMImage(String table, int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        /**
         * Same test as shouldWeRemoveImage with the table fixed to Albums; the following methods
         * fix it to AlbumsImages, VideoAlbums and VideoItems.
         */
        public boolean shouldWeRemoveAlbumImage(int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();
            String table = "Albums";

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        public boolean shouldWeRemoveAlbumImageImage(int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();
            String table = "AlbumsImages";

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        public boolean shouldWeRemoveVideoAlbumImage(int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();
            String table = "VideoAlbums";

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        public boolean shouldWeRemoveVideoItemImage(int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();
            String table = "VideoItems";

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        /**
         * For each event flagged isConnectionBetweenEventAndPushNotDeleted, starts a
         * RegisterEventNotifications task in DELETE mode with the event code. A task reporting
         * success clears the flag on its event and saves it, while a failed task leaves the flag
         * set. Exceptions from the query are printed and not rethrown.
         */
        public void deleteAllConnectionBetweenEventsAndPush(final Context context) {
            try {
                final List<EventModel> events;
                final RuntimeExceptionDao<EventModel, Integer> eventsDao = getEventsDAO();
                events = getEventsDAO().queryBuilder().where().in("isConnectionBetweenEventAndPushNotDeleted", true).query();
                for (int i = 0; i < events.size(); i++) {
                    // eventIndex is a final copy of the loop counter so the anonymous task can
                    // find its own event later.
                    final int eventIndex = i;
                    RegisterEventNotifications task = new RegisterEventNotifications(context, RegisterEventNotifications.Mode.DELETE, events.get(i).getCode()) {
                        @Override
                        protected void onPostExecute(Boolean isOK) {
                            if (isOK) {
                                EventModel eventModel = events.get(eventIndex);
                                eventModel.setIsConnectionBetweenEventAndPushNotDeleted(false);
                                eventsDao.createOrUpdate(eventModel);
                            }
                        }
                    };
                    task.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the codes of downloaded events as one comma-separated string, with duplicates
         * removed by the HashSet, which keeps no particular order. It returns an empty string when
         * none are downloaded and null when the query throws.
         */
        public String getAllDownloadedEventsCodes(Context ctx) {
            try {
                Set<String> strings = new HashSet<>();
                RuntimeExceptionDao<EventModel, Integer> eventsDao = getEventsDAO();
                Where<EventModel, Integer> where = eventsDao.queryBuilder().where();
                where.in("isDownload", true);
                List<EventModel> query = where.query();
                for (int i = 0; i < query.size(); i++) {
                    strings.add(query.get(i).getCode());
                }
                return TextUtils.join(", ", strings);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Devices in the language, where rows without any translation, null language, also pass.
         * isFavorite must match exactly, so false lists only non-favorites. deviceName filters
         * serialNumber with LIKE and is bound as given.
         */
        public Cursor getDevices(String language,
                                 boolean isFavorite,
                                 Set<Integer> ids,
                                 String deviceName,
                                 String order,
                                 String... columns) {

            StringBuilder whereClause = new StringBuilder();
            whereClause.append("(").append("language").append(" is null or ").append("language").append(" = ?) AND ")
                    .append("isFavorite").append(" = ").append(isFavorite ? 1 : 0);

            if (ids != null && !ids.isEmpty()) {
                whereClause.append(" AND ")
                        .append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids)).append(")");
            }

            if (!TextUtils.isEmpty(deviceName)) {
                whereClause.append(" AND (")
                        .append("serialNumber").append(" LIKE ?)");
            }

            SQLiteDatabase db = getWritableDatabase();

            return db.query(DEVICES_TABLE,
                    columns,
                    whereClause.toString(), TextUtils.isEmpty(deviceName) ? new String[]{language} : new String[]{language, deviceName},
                    null,
                    null,
                    order);
        }

        /**
         * Counts favorite devices in the current global language and closes its cursor.
         */
        public int getFavoriteDevices() {
            Cursor cursor = getDevices(Global.currentLanguage, true, null, null, null, "_id");
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        /**
         * True when a device with this id and the given favorite flag exists in the current
         * language.
         */
        public boolean isDeviceAvailable(int id, boolean isFavorite) {
            boolean isAvailable = true;
            Set<Integer> ids = new HashSet<>();
            ids.add(id);
            Cursor cursor = getDevices(Global.currentLanguage,
                    isFavorite,
                    ids,
                    null,
                    null,
                    "_id");
            try {
                isAvailable = !(cursor.getCount() == 0);
            } finally {
                cursor.close();
            }

            return isAvailable;
        }

        /**
         * PDF files for one device and user group with file and category translations in the
         * language. categoryId -1 groups by FE.categoryId, giving one row per category sorted by
         * category sequence and title; any other id keeps that category's files sorted by title.
         */
        public Cursor getDevicePdf(String language, int categoryId, int deviceId, int userGroupId, String... columns) {

            StringBuilder whereClause = new StringBuilder();
            whereClause
                    .append("FED").append(".").append("device").append(" = ?")
                    .append(" AND ")
                    .append("FEUG").append(".").append("userGroup").append(" = ?")
                    .append(" AND ")
                    .append("FEL").append(".").append("language").append(" = ?")
                    .append(" AND ")
                    .append("CL").append(".").append("language").append(" = ?");

            if (categoryId != -1) {
                whereClause
                        .append("AND ")
                        .append("FE").append(".").append("categoryId")
                        .append(" = ").append(categoryId);
            }
            String sqlReadyTemplate = "%s COLLATE LOCALIZED";
            String orderBy = categoryId != -1 ?
                    String.format(sqlReadyTemplate, "title") :
                    String.format("C.%s, CL.%s COLLATE LOCALIZED", "sequence", "localizedCategoryTitle");

            SQLiteDatabase db = getWritableDatabase();

            return db.query(DEVICES_PDFS_TABLE,
                    columns,
                    whereClause.toString(), new String[]{String.valueOf(deviceId), String.valueOf(userGroupId), language, language},
                    categoryId == -1 ? "FE.categoryId" : null,
                    null,
                    orderBy);
        }

        /**
         * File entities linked to one device through FileEntityDevice, with no language filter,
         * read from the readable database.
         */
        public Cursor allPdfsForDevice(int deviceId, String... columns) {
            String FILE_ENTITIES_TABLE = String.format("%1$s as F LEFT JOIN %2$s as FD on F.%3$s = FD.%4$s",
                    "FileEntities", "FileEntityDevice",
                    "_id", "fileEntity");
            String whereClause = String.format("FD.%1$s = %2$d", "device", deviceId);

            SQLiteDatabase db = getReadableDatabase();
            return db.query(FILE_ENTITIES_TABLE, columns, whereClause, null, null, null, null);
        }

        /**
         * Returns the ids from fileIds that are also linked to some favorite device other than
         * excludeDevice. The id list is written by hand, so {4, 9} becomes "F._id IN(4, 9)".
         */
        public Set<Integer> checkFilesNotForDevice(Set<Integer> fileIds, int excludeDevice) {
            String FILE_ENTITIES_TABLE = String.format("%1$s as F LEFT JOIN %2$s as FD on F.%3$s = FD.%4$s LEFT JOIN %5$s as D on D.%6$s = FD.%7$s",
                    "FileEntities", "FileEntityDevice",
                    "_id", "fileEntity",
                    "Devices", "_id", "device");

            String[] columns = new String[]{"F._id", "F.link", "FD.device"};

            StringBuilder whereClause = new StringBuilder();
            whereClause.append("(").append("FD.").append("device").append(" != ").append(excludeDevice).append(")")
                    .append(" AND F.").append("_id").append(" IN(");

            int i = 0;
            for (Integer id : fileIds) {
                if (i > 0) {
                    whereClause.append(", ");
                }
                whereClause.append(id);
                i++;
            }

            // The Devices join serves only this favorite test; the file and link columns in the
            // projection are not read back.
            whereClause.append(")")
                    .append(" AND D.").append("isFavorite").append(" = 1");

            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(FILE_ENTITIES_TABLE, columns, whereClause.toString(), null, null, null, null);
            try {
                Set<Integer> filesId = new HashSet<>(5);
                if (cursor.moveToFirst()) {
                    do {
                        filesId.add(cursor.getInt(cursor.getColumnIndex("F._id")));
                    } while (cursor.moveToNext());
                }
                return filesId;
            } finally {
                cursor.close();
            }
        }

        /**
         * Searches networking users who have a full or last name, keeping rating rows written by
         * myUserId or no rating. The search text covers nine columns, and company and position
         * must equal the value under LOCALIZED collation. Any filter, search text included, clears
         * noFilters.
         */
        public Cursor getNetworkingUsers(int myUserId, boolean onlyFavorites, boolean showWithoutFilters, Set<Integer> userIds,
                String searchText, String orderBy, String company, String position, String expertise, String sector,
                boolean showHidden, boolean showNothing, String... columns) {
            boolean noFilters = TextUtils.isEmpty(searchText);
            List<String> args = new ArrayList<>();
            StringBuilder selection = new StringBuilder();
            selection.append("(full_name IS NOT NULL OR last_name IS NOT NULL)");
            // myUserId is written into the SQL here, while the text filters below are bound
            // through args in the same order as their placeholders.
            selection.append(" AND (UR.this_user = " + myUserId + " OR UR.this_user IS NULL)");
            if (!showHidden) {
                selection.append(" AND hidden = 0");
            }
            if (!TextUtils.isEmpty(searchText)) {
                selection.append(" AND (full_name LIKE ? OR first_name LIKE ? OR last_name LIKE ? OR company LIKE ?"
                        + " OR sector LIKE ? OR expertise LIKE ? OR name_insertion LIKE ? OR address LIKE ? OR position LIKE ?)");
                for (int index = 0; index < 9; index++) {
                    args.add(searchText);
                }
            }
            if (!TextUtils.isEmpty(company)) {
                selection.append(" AND company = ? COLLATE LOCALIZED");
                args.add(company);
                noFilters = false;
            }
            if (!TextUtils.isEmpty(position)) {
                selection.append(" AND position = ? COLLATE LOCALIZED");
                args.add(position);
                noFilters = false;
            }
            // Matches the value alone or as one item of a "+"-separated list
            if (!TextUtils.isEmpty(sector)) {
                selection.append(" AND (sector LIKE ? COLLATE LOCALIZED OR sector LIKE ? COLLATE LOCALIZED"
                        + " OR sector LIKE ? COLLATE LOCALIZED OR sector LIKE ? COLLATE LOCALIZED)");
                // For sector "IT" the four patterns are "%+ IT +%", "%+ IT", "IT +%" and "IT",
                // matching "Food + IT + Retail", "Food + IT", "IT + Retail" and "IT" but not
                // "ITS".
                args.add("%+ " + sector + " +%");
                args.add("%+ " + sector);
                args.add(sector + " +%");
                args.add(sector);
                noFilters = false;
            }
            if (!TextUtils.isEmpty(expertise)) {
                selection.append(" AND (expertiseShort LIKE ? COLLATE LOCALIZED OR expertiseShort LIKE ? COLLATE LOCALIZED"
                        + " OR expertiseShort LIKE ? COLLATE LOCALIZED OR expertiseShort LIKE ? COLLATE LOCALIZED)");
                args.add("%+ " + expertise + " +%");
                args.add("%+ " + expertise);
                args.add(expertise + " +%");
                args.add(expertise);
                noFilters = false;
            }
            if (onlyFavorites) {
                selection.append(" AND favorite = 1");
                noFilters = false;
            }
            // A user-id set also counts as a filter; favorites without an id set leave out the
            // current user.
            if (userIds != null && !userIds.isEmpty()) {
                selection.append(" AND _id in (" + TextUtils.join(", ", userIds) + ")");
                noFilters = false;
            } else if (onlyFavorites) {
                selection.append(" AND _id != ").append(myUserId);
            }
            // && binds tighter than ||, so the test reads (not showWithoutFilters and no filters)
            // or showNothing, and either case appends a condition that matches no row.
            if (!showWithoutFilters && noFilters || showNothing) {
                selection.append(" AND 1 = 0");
            }
            return getWritableDatabase().query(NETWORKING_USERS, columns, selection.toString(),
                    args.toArray(new String[args.size()]), null, null, orderBy);
        }

        /**
         * Users for building the filter choices: named and not hidden, either those in userIds or
         * everyone except myUserId.
         */
        public Cursor getNetworkingUsersFiltersData(int myUserId, Set<Integer> userIds, String... columns) {
            StringBuilder selection = new StringBuilder();
            selection.append("(full_name IS NOT NULL OR last_name IS NOT NULL) AND hidden = 0");
            if (userIds != null && !userIds.isEmpty()) {
                selection.append(" AND _id in (" + TextUtils.join(", ", userIds) + ")");
            } else {
                selection.append(" AND _id != ").append(myUserId);
            }
            return getWritableDatabase().query("MMUsers", columns, selection.toString(), null, null, null, null);
        }

        /**
         * Top-level messages, parent_msg_id -1, of the given table, newest first. Each row gets a
         * reactionsCount column from a correlated subquery counting rows whose parent is that
         * message. FAVORITE keeps favorite messages and MY keeps messages authored by myUserId.
         */
        public Cursor getNetworkingPublicMessages(String tableName, NetworkingListFragment.NetworkingListType type, int myUserId,
                Set<Integer> messageIds, String searchText, boolean searchMode, String... columns) {
            String table = String.format("%s as M", tableName);
            StringBuilder selection = new StringBuilder();
            selection.append("parent_msg_id = -1");
            switch (type) {
                case FAVORITE:
                    selection.append(" AND favorite = 1");
                    break;
                case MY:
                    selection.append(" AND author_id = ").append(myUserId);
                    break;
                default:
                    break;
            }
            if (messageIds != null && !messageIds.isEmpty()) {
                selection.append(" AND _id in (" + TextUtils.join(", ", messageIds) + ")");
            }

            List<String> fields = new ArrayList<>();
            fields.add(String.format("(SELECT COUNT(%s) FROM %s WHERE %s = M.%s) as %s", "_id", tableName, "parent_msg_id", "_id",
                    "reactionsCount"));
            fields.addAll(Arrays.asList(columns));

            String orderBy = String.format("%s DESC", "created");
            String[] selectionArgs = null;
            // The text filter is added in search mode only when searchText is not empty, and
            // outside search mode only for the SEARCH list type; in that second case searchText is
            // bound even if empty.
            if ((searchMode || type == NetworkingListFragment.NetworkingListType.SEARCH) && (!searchMode || !TextUtils.isEmpty(searchText))) {
                selection.append(" AND text LIKE ?");
                selectionArgs = new String[]{searchText};
            }
            return getWritableDatabase().query(table, fields.toArray(new String[fields.size()]), selection.toString(), selectionArgs,
                    null, null, orderBy);
        }

        /**
         * Auctions translated in the language whose exhibitor or facility is also translated; the
         * language is bound three times. The optional id sets narrow A._id, E._id (through
         * eventIds) and F._id.
         */
        public Cursor getAuctions(String language, Set<Integer> auctionIds, Set<Integer> eventIds, Set<Integer> facilityIds, String... columns) {
            StringBuilder selection = new StringBuilder();
            selection.append("ALOC.localizedAuctionTitle IS NOT NULL AND ALOC.language = ?");
            selection.append(" AND ((ELOC.title IS NOT NULL AND ELOC.language = ?)");
            selection.append(" OR (FLOC.localizedFacilityTitle IS NOT NULL AND FLOC.language = ?))");
            if (auctionIds != null && !auctionIds.isEmpty()) {
                selection.append(" AND A._id in (" + TextUtils.join(", ", auctionIds) + ")");
            }
            if (eventIds != null && !eventIds.isEmpty()) {
                selection.append(" AND E._id in (" + TextUtils.join(", ", eventIds) + ")");
            }
            if (facilityIds != null && !facilityIds.isEmpty()) {
                selection.append(" AND F._id in (" + TextUtils.join(", ", facilityIds) + ")");
            }
            String orderBy = String.format("%s COLLATE LOCALIZED", "localizedAuctionTitle");
            return getWritableDatabase().query(AUCTIONS_TABLE, columns, selection.toString(), new String[]{language, language, language},
                    null, null, orderBy);
        }

        /**
         * Device errors with their solutions. Each translation may be missing or in the language,
         * a row needs an error description or a solution description, and userGroup must match or
         * be null. deviceId -1 means errors of all devices.
         */
        public Cursor getDeviceErrors(String language, int deviceId, Set<Integer> errorSearchCriteria, int userGroup, String... fields) {
            StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append("(DL.language IS NULL OR DL.language = ?)");
            selectionBuilder.append(" AND (DEL.language IS NULL OR DEL.language = ?)");
            selectionBuilder.append(" AND (DESL.language IS NULL OR DESL.language = ?)");
            selectionBuilder.append(" AND (DEL.description IS NOT NULL OR DESL.solution_description IS NOT NULL)");
            selectionBuilder.append(" AND (userGroup = ? OR userGroup IS NULL)");

            // Titles with letters sort as text, purely numeric titles sort as numbers
            StringBuilder groupBy = new StringBuilder();
            groupBy.append("CASE WHEN (")
                    .append("title")
                    .append(" GLOB '*[A-Za-z]*') THEN ")
                    .append("title")
                    .append(" ELSE CAST(")
                    .append("title")
                    .append(" AS int) END, ")
                    .append("title")
                    .append(" COLLATE LOCALIZED");

            if (deviceId != -1) {
                selectionBuilder.append(" AND DE.deviceId = ").append(deviceId);
            }
            if (errorSearchCriteria != null && !errorSearchCriteria.isEmpty()) {
                selectionBuilder.append(" AND DE._id in (" + TextUtils.join(", ", errorSearchCriteria) + ")");
            }

            return getWritableDatabase().query(DEVICES_ERRORS_TABLE, fields, selectionBuilder.toString(), new String[]{language, language, language,
                    String.valueOf(userGroup)}, null, null, groupBy.toString());
        }

        /**
         * One error of one device with its title, description and solution text. The error
         * translation must be in the language, while device and solution translations may be
         * missing. Six values are bound in placeholder order: the language three times, then
         * device, error and user group.
         */
        public Cursor getDeviceErrorInfo(String language, int deviceId, int errorId, int userGroup) {
            StringBuilder selection = new StringBuilder();

            selection.append(String.format("(DL.%s IS NULL OR DL.%s = ?)", "language", "language"));
            selection.append(String.format(" AND DEL.%s = ?", "language"));
            selection.append(String.format(" AND (DESL.%s = ? OR DESL.%s IS NULL)", "language", "language"));
            selection.append(String.format(" AND %s = ?", "deviceId"));
            selection.append(String.format(" AND DE.%s = ?", "_id"));

            selection.append(String.format(" AND (%s = ? OR %s IS NULL)", "userGroup", "userGroup"));

            List<String> fields = new ArrayList<String>();
            fields.add("DE._id");
            fields.add("DEL.title");
            fields.add("DEL.description");
            fields.add("DESL.solution_description");

            return getWritableDatabase().query(DEVICES_ERRORS_TABLE, fields.toArray(new String[fields.size()]), selection.toString(), new String[]{language,
                    language, language, String.valueOf(deviceId), String.valueOf(errorId), String.valueOf(userGroup)}, null, null, null);
        }

        /**
         * Content list entries of submodules with action type 51 under one parentId, sorted by
         * _order and then translated title.
         */
        public Cursor hamburgerMenuContentListItems(String language, int parentId, String... columns) {
            String orderBy = String.format("%1$s.%2$s, %3$s.%4$s COLLATE LOCALIZED", "Contentlist", "_order",
                    "ContentListLocalization", "localized_title");
            return getReadableDatabase().query(HAMBURGER_ITEMS_TABLE, columns,
                    "(Submodule.actionType = 51) AND language = ? AND language IS NOT NULL AND parentId = " + parentId,
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * Same join as the menu entries, filtered to submodule action type 67 and with no parent
         * filter.
         */
        public Cursor tutorialContentListItems(String language, String... columns) {
            StringBuilder selection = new StringBuilder()
                    .append("(Submodule.actionType = ").append(67).append(")")
                    .append(" AND language = ? AND language IS NOT NULL ");
            String orderBy = String.format("%1$s.%2$s, %3$s.%4$s COLLATE LOCALIZED", "Contentlist", "_order",
                    "ContentListLocalization", "localized_title");
            return getReadableDatabase().query(TUTORIAL_ITEMS_TABLE, columns, selection.toString(), new String[]{language}, null, null, orderBy);
        }

        /**
         * Floors that hold at least one real, non-fictive location used for meetings, one row per
         * floor through GROUP BY F._id.
         */
        public Cursor getFloorsForMeetings(String language, String... columns) {
            StringBuilder selection = new StringBuilder(String.format("%s IS NOT NULL AND %s IS NOT NULL", "localizedLocationTitle", "localizedFloorTitle"));
            selection.append(String.format(" AND LL.%s = ? AND FL.%s = ?", "language", "language"));
            selection.append(String.format(" AND L.%s = 0 AND L.%s = 1", "fictive", "usedForMeetings"));

            String orderBy = String.format("%1$s, %2$s COLLATE LOCALIZED", "order_column", "localizedFloorTitle");
            return getWritableDatabase().query(FLOOR_LOCATIONS_TABLE, columns, selection.toString(), new String[]{
                    language, language
            }, "F._id", null, orderBy);
        }

        /**
         * Meeting locations with location and floor translations in the language, optionally on
         * one floor (floorId -1 for all). They sort by sequence and then title, with COLLATE
         * LOCALIZED applied only to titles that contain a letter.
         */
        public Cursor getLocationsForMeetings(String language, int floorId, String... columns) {
            StringBuilder selection = new StringBuilder()
                    .append("localizedLocationTitle IS NOT NULL AND localizedFloorTitle IS NOT NULL")
                    .append(" AND LL.language = ?")
                    .append(" AND FL.language = ?")
                    .append(" AND L.fictive = 0")
                    .append(" AND L.usedForMeetings = 1");
            if (floorId != -1) {
                selection.append(" AND F.").append("_id").append(" = ").append(floorId);
            }

            String orderBy = String.format("%1$s, CASE WHEN (%2$s GLOB '*[A-Za-z]*') THEN %2$s  COLLATE LOCALIZED ELSE CAST(%2$s AS int) END", "sequence",
                    "localizedLocationTitle");
            return getWritableDatabase().query(FLOOR_LOCATIONS_TABLE, columns, selection.toString(), new String[]{
                    language, language
            }, null, null, orderBy);
        }

        /**
         * Checks whether any meeting location exists; with no columns passed, the query selects
         * all columns, and only the first row matters.
         */
        public boolean haveLocationsForMeetings(String language) {
            Cursor cursor = getLocationsForMeetings(language, -1);
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }

        /**
         * Floor and location row for the location whose _id equals meetingId, with both
         * translations in the language.
         */
        public Cursor getOneFloorWithLocationForMeetings(String language, int meetingId, String... columns) {
            String selection = String.format("L.%s = %d AND LL.%s = ? AND FL.%s = ?", "_id", meetingId, "language", "language");

            return getWritableDatabase().query(FLOOR_LOCATIONS_TABLE, columns, selection, new String[]{
                    language, language
            }, null, null, null);
        }

        /**
         * Pending invitations (state UNKNOWN) with their meeting, author, the author's rating as
         * seen by myUserId, and the meeting's location and floor translations, either of which may
         * be missing. Sorted by start time, end time and author name; invitationId -1 lists all
         * pending invitations.
         */
        public Cursor getInvitations(String language, int invitationId, int myUserId, String... columns) {
            String tableList = String.format("%s as I LEFT JOIN %s as M on I.%s = M.%s LEFT JOIN %s as U on I.%s = U.%s LEFT JOIN %s as R on U.%s = R.%s "
                            + "LEFT JOIN %s as L on M.%s = L.%s LEFT JOIN %s as LL on L.%s = LL.%s LEFT JOIN %s as FL on L.%s = FL.%s",
                    "Invitations", "Meetings", "meetingId", "_id", "MMUsers", "authorId", "_id",
                    "MMUserRatings", "_id", "other_user", "Locations", "locationId", "_id", "LocationLocalization",
                    "_id", "owner", "FloorLocalization", "floor", "owner");

            StringBuilder selection = new StringBuilder()
                    .append("M.title IS NOT NULL")
                    .append(" AND state = '" + InvitationModel.State.UNKNOWN + "'")
                    .append(" AND (U.full_name IS NOT NULL OR U.last_name IS NOT NULL) ")
                    .append("AND (R.this_user = " + myUserId + " OR R.this_user IS NULL)")
                    .append(" AND (FL.language = ? OR FL.language IS NULL)")
                    .append(" AND (LL.language = ? OR LL.language IS NULL)");
            if (invitationId != -1) {
                selection.append(" AND I._id = ").append(invitationId);
            }

            String orderBy = String.format("%s, %s, %s", "startTime", "endTime",
                    MMUserModel.ORDER_BY_CURRENT_NAME);

            return getWritableDatabase().query(tableList, columns, selection.toString(),
                    new String[]{language,
                            language}, null, null, orderBy);
        }

        /**
         * Returns the user's unavailable periods as lines of the form "date | start - end", built
         * with DateUtils formats, one line per row with newlines between them. A row whose times
         * fail to parse is skipped with a printed stack trace. Returns null when the user has no
         * periods.
         */
        public String getNotAvailableMeetingTimeForUser(int userId) {
            String selection = String.format("%s = %d", "userId", userId);
            String orderBy = String.format("%s, %s", "startTime", "endTime");

            Cursor cursor = getWritableDatabase().query("MeetingNotAvailable", new String[]{"startTime", "endTime"},
                    selection, null, null, null, orderBy);
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }

                StringBuilder result = new StringBuilder();
                do {
                    String start = cursor.getString(cursor.getColumnIndex("startTime"));
                    String end = cursor.getString(cursor.getColumnIndex("endTime"));

                    try {
                        Date date1 = DateUtils.parseSqlDate(start);
                        Date date2 = DateUtils.parseSqlDate(end);

                        result.append(String.format("%s | %s - %s", DateUtils.PROGRAMS_TO_DATE.format(date1), DateUtils.PROGRAMS_TO_TIME.format(date1),
                                DateUtils.PROGRAMS_TO_TIME.format(date2)));
                        if (!cursor.isLast()) {
                            result.append("\n");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                while (cursor.moveToNext());

                return result.toString();
            } finally {
                cursor.close();
            }
        }

        /**
         * Rating that thisUser gave otherUser, or 0 when no rating row exists.
         */
        public int getScoreForOneUser(int otherUser, int thisUser) {
            String selection = String.format("%s = %d AND %s = %d", "this_user", thisUser, "other_user", otherUser);

            Cursor cursor = getWritableDatabase().query("MMUserRatings", new String[]{
                    "rating"
            }, selection, null, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return 0;
                }
                return cursor.getInt(cursor.getColumnIndex("rating"));
            } finally {
                cursor.close();
            }
        }

        /**
         * Updates or inserts rating rows inside one transaction. A row is updated by composite_id
         * only while its like_status is still NOT_CHOSEN. If nothing was updated and no row exists
         * for the user pair, a full new row is inserted; a pair already liked or disliked is left
         * as it is. Example: three items giving one update, one insert and one already-rated pair
         * return 2.
         */
        public int createOrUpdateRatingInstances(List<MMUserRatingsModel> ratingsModelList) {
            int count = 0;
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (MMUserRatingsModel item : ratingsModelList) {
                    ContentValues values = new ContentValues();
                    values.put("rating", item.getRating());
                    int mm = db.update(
                            "MMUserRatings",
                            values,
                            String.format("%1$s = ? AND %2$s = ?", "composite_id", "like_status"),
                            new String[]{String.valueOf(item.getId()), MMUserRatingsModel.LikeDislikeStatus.NOT_CHOSEN.toString()});
                    // mm is the number of rows the update changed; a non-zero value counts as
                    // handled without touching the insert path.
                    if (mm != 0) {
                        count++;
                    } else if (!checkUserRatingExist(db, item.getThisUserId(), item.getOtherUserId().getId())) {
                        values.put("composite_id", item.getId());
                        values.put("this_user", item.getThisUserId());
                        values.put("other_user", item.getOtherUserId().getId());
                        values.put("like_status", item.getLikeStatus().toString());
                        values.put("committed", item.isCommitted());
                        values.put("status_uploaded", item.wasLikeStatusUploaded() ? 1 : 0);
                        // insert returns the new row id or -1 on failure, so only a positive id
                        // adds to the count.
                        count += (db.insert("MMUserRatings", null, values) <= 0 ? 0 : 1);
                    }
                }
                // Marking the transaction successful before endTransaction commits every change;
                // an exception leaving the loop skips this line, and endTransaction then rolls
                // everything back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }

        /**
         * Existence check run inside the caller's transaction on the same database handle; it
         * counts rows for the pair regardless of like status.
         */
        private boolean checkUserRatingExist(SQLiteDatabase db, int thisUser, int otherUser) {
            String whereClause = String.format("%1$s = %3$d AND %2$s = %4$d", "this_user", "other_user", thisUser, otherUser);
            Cursor query = db.query(
                    "MMUserRatings", new String[]{"rating"}, whereClause, null, null, null, null);
            try {
                return query.getCount() > 0;
            }
            finally {
                query.close();
            }
        }

        /**
         * Deletes this user's suggestions still NOT_CHOSEN whose other user is missing from list,
         * so chosen rows survive. A list holding users 4 and 9 for user 2 yields "(this_user = 2)
         * AND (other_user NOT IN (4, 9)) AND (like_status = ?)".
         */
        public int removeNotNeededUserRatings(int thisUserId, List<MMUserRatingsModel> list) {
            int deletedCount = 0;
            StringBuilder sb = new StringBuilder(String.format("(%s = %d) AND (%s NOT IN (",
                    "this_user", thisUserId, "other_user"));
            boolean first = true;
            for (MMUserRatingsModel ratingsModel : list) {
                if (!first) {
                    sb.append(", ");
                } else {
                    first = false;
                }

                sb.append(ratingsModel.getOtherUserId().getId());
            }
            sb.append("))").append(" AND (").append("like_status").append(" = ?)");
            SQLiteDatabase db = getWritableDatabase();
            deletedCount = db.delete("MMUserRatings", sb.toString(), new String[]{MMUserRatingsModel.LikeDislikeStatus.NOT_CHOSEN.toString()});
            return deletedCount;
        }

        /**
         * Sets the like status only on an uncommitted row for the user pair; returns true when
         * exactly one row changed.
         */
        public boolean updateLikeStatusForSuggestion(int thisUserId, int otherUserId, MMUserRatingsModel.LikeDislikeStatus status) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("like_status", status.toString());
            String where = String.format("%1$s = %4$d AND %2$s = %5$d AND %3$s = 0", "this_user", "other_user", "committed", thisUserId, otherUserId);
            return db.update("MMUserRatings", values, where, null) == 1;
        }

        /**
         * Marks committed suggestions of userId for the given other users as uploaded. userId 5
         * with ids 3 and 7 builds "((this_user = 5) AND (committed = 1) AND (other_user IN (3,
         * 7)))". Returns the number of changed rows.
         */
        public int setUploadedForSuggestions(int userId, int... ids) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status_uploaded", 1);
            StringBuilder sbId = new StringBuilder(String.format("((%1$s = %4$d) AND (%2$s = 1) AND (%3$s IN (",
                    "this_user",
                    "committed",
                    "other_user",
                    userId));
            boolean first = true;
            for (int i : ids) {
                if (!first) {
                    sbId.append(", ");
                } else {
                    first = false;
                }

                sbId.append(String.valueOf(i));
            }
            sbId.append(")))");
            return db.update("MMUserRatings", values, sbId.toString(), null);
        }

        /**
         * Commits every uncommitted LIKED or DISLIKED suggestion of the user; the enum values are
         * written as quoted literals. Returns the number of rows committed.
         */
        public int commitAllPreparedSuggestion(int userId) {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder sbId = new StringBuilder(String.format("(%1$s = %4$d) AND (%2$s = 0) AND (%3$s IN ('%5$s', '%6$s'))",
                    "this_user",
                    "committed",
                    "like_status",
                    userId,
                    MMUserRatingsModel.LikeDislikeStatus.LIKED,
                    MMUserRatingsModel.LikeDislikeStatus.DISLIKED));
            ContentValues values = new ContentValues();
            values.put("committed", 1);
            return db.update("MMUserRatings", values, sbId.toString(), null);
        }

        /**
         * Counts the rows that commitAllPreparedSuggestion would commit right now, using the
         * identical condition.
         */
        public int getNReadyForCommitSuggestions(int userId) {
            Cursor query = null;
            StringBuilder sbId = new StringBuilder(String.format("(%1$s = %4$d) AND (%2$s = 0) AND (%3$s IN ('%5$s', '%6$s'))",
                    "this_user",
                    "committed",
                    "like_status",
                    userId,
                    MMUserRatingsModel.LikeDislikeStatus.LIKED,
                    MMUserRatingsModel.LikeDislikeStatus.DISLIKED));
            SQLiteDatabase db = getReadableDatabase();
            query = db.query("MMUserRatings", new String[]{"other_user"}, sbId.toString(), null, null, null, null);
            try {
                return query.getCount();
            }
            finally {
                query.close();
            }
        }

        /**
         * Matches of userId whose matched user has a full or last name, highest rating first, then
         * by name.
         */
        public Cursor selectMatchedUsers(int userId, String... projection) {
            String whereClause = String.format("M.%1$s = %2$d AND (%3$s IS NOT NULL OR %4$s IS NOT NULL)",
                    "this_user", userId, "full_name", "last_name");
            String orderBy = String.format("R.%1$s DESC, %2$s", "rating", MMUserModel.ORDER_BY_CURRENT_NAME);

            SQLiteDatabase db = getReadableDatabase();
            return db.query(
                MATCHED_USERS_TABLE, projection, whereClause,
                null, null, null, orderBy);
        }

        /**
         * Ids of uncommitted suggestions for thisUser, highest rating first, up to limit (-1 for
         * all). hidden = 0 sits in the ON clause, so hidden users join as NULL and are then
         * removed by the name test. The rating order only decides which ids fit under the limit;
         * the returned HashSet keeps no order.
         */
        public Set<Integer> getValidSuggestionsUserIds(int thisUser, long limit) {
            Set<Integer> ids = new HashSet<Integer>();
            String table = String.format("%s as UR LEFT JOIN %s as U on UR.%s = U.%s AND U.%s = 0",
                    "MMUserRatings", "MMUsers", "other_user", "_id", "hidden");

            String orderBy = String.format("UR.%s DESC ", "rating");
            Cursor cur = getReadableDatabase().query(table,
                    new String[]{"other_user"},
                    "this_user = " + thisUser + " AND committed = 0 AND (U.full_name IS NOT NULL OR U.last_name IS NOT NULL)",
                    null, null, null, orderBy, limit == -1 ? null : String.valueOf(limit));

            try {
                if (cur.moveToFirst()) {
                    do {
                        ids.add(cur.getInt(cur.getColumnIndex("other_user")));
                    } while (cur.moveToNext());
                }
                return ids;
            }
            finally {
                cur.close();
            }
        }

        /**
         * Geo locations with a positive radius, latitude strictly between -89 and 89, longitude
         * strictly between -180 and 180, and an existing action; id -1 returns all of them.
         */
        public Cursor getGeoLocations(int id, String... projections) {
            StringBuilder whereBuffer = new StringBuilder();
            whereBuffer.append("radius").append(" > ").append(0)
                .append(" AND ").append("latitude").append(" > ").append(-89.0f)
                .append(" AND ").append("latitude").append(" < ").append(89.0f)
                .append(" AND ").append("longitude").append(" > ").append(-180)
                .append(" AND ").append("longitude").append(" < ").append(180)
                .append(" AND A.").append("_id").append(" IS NOT NULL");
            if (id != -1) {
                whereBuffer
                    .append(" AND GL.").append("_id").append(" in (")
                    .append(String.valueOf(id)).append(")");
            }

            SQLiteDatabase db = getWritableDatabase();
            return db.query(GEO_LOCATION_WITH_ACTIONS_TABLE, projections, whereBuffer.toString(), null, null, null, null);
        }

        /**
         * Counts the geo locations that pass the same checks, selecting only GL._id, and closes
         * the cursor.
         */
        public int getGeoLocationsCount() {
            Cursor query = getGeoLocations(-1, "GL._id");
            try {
                return query.getCount();
            } finally {
                query.close();
            }
        }

        /**
         * Polls in the language with exact voted and not_sent flags; language is compared with
         * LIKE, so the bound value acts as a pattern. active keeps polls whose minute-precision
         * window contains now. f2f keeps polls starting now or later and sorts them by start date
         * after sequence. limit -1 means no limit.
         */
        public Cursor getPolls(String language, int id, int limit, boolean voted, boolean sent, boolean active, boolean f2f, String... projection) {
            String date = DateUtils.getNow();
            StringBuilder where = new StringBuilder();
            where.append("title").append(" IS NOT NULL AND ")
                .append("language").append(" LIKE ? AND ")
                .append("voted").append(" = ").append(voted ? 1 : 0).append(" AND ")
                .append("not_sent").append(" = ").append(sent ? 1 : 0);
            if (active) {
                where.append(" AND SUBSTR(").append("startDate").append(",1,16) <= ?")
                    .append(" AND SUBSTR(").append("endDate").append(",1,16) >= ?");
            }
            if (f2f) {
                where.append(" AND SUBSTR(")
                    .append("startDate").append(",1,16) >= ? ");
            }
            if (id != -1) {
                where.append(" AND ").append("_id").append(" in (")
                    .append(String.valueOf(id)).append(")");
            }

            StringBuilder sb = new StringBuilder();
            sb.append("sequence").append(", ");
            if (f2f) {
                sb.append("startDate").append(", ");
            }
            sb.append("title").append(" COLLATE LOCALIZED");

            String[] args = null;
            // The argument list follows the placeholders: the language, then now twice for active,
            // or once for f2f.
            if (active) {
                args = new String[]{language, date, date};
            } else if (f2f) {
                args = new String[]{language, date};
            } else {
                args = new String[]{language};
            }
            SQLiteDatabase db = getWritableDatabase();
            return db.query(POLLS_TABLE, projection, where.toString(), args,
                    null, null, sb.toString(), limit == -1 ? null : String.valueOf(limit));
        }

        /**
         * Answers in the language, optionally only checked ones, one answer id, or the answers of
         * one poll, sorted by sequence and then title.
         */
        public Cursor getPollAnswers(String language, int id, int pollId, boolean checked, String... projection) {
            StringBuilder where = new StringBuilder();
            where.append("title").append(" IS NOT NULL AND ")
                .append("language").append(" LIKE ?");
            if (checked) {
                where.append("AND ").append("checked").append(" = 1");
            }
            if (id != -1) {
                where.append(" AND ")
                    .append("_id").append(" in (")
                    .append(String.valueOf(id)).append(")");
            }
            if (pollId != -1) {
                where.append(" AND ")
                    .append("poll").append(" in (")
                    .append(String.valueOf(pollId)).append(")");
            }

            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "sequence", "title");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(POLL_ANSWERS_TABLE, projection, where.toString(),
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * Resends locally stored votes. Up to 24 polls that are voted and still flagged not_sent
         * are read; for each, the first checked answer is sent with a SendVoteTask, which sets
         * not_sent from the result when it finishes. A poll with no checked answer is marked as
         * sent. Nothing happens when the poll table is empty.
         */
        public void sendNotSendPollsToServer(final Context context, final int userId) {
            boolean needToSend = getPollDao().countOf() != 0;
            if (needToSend) {
                Cursor cursor = getPolls(Global.currentLanguage, -1, 24, true, true, false, false,
                        "_id");
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            final int pollId = cursor.getInt(cursor.getColumnIndex("_id"));

                            Cursor answersCursor = getPollAnswers(Global.currentLanguage, -1, pollId, true, "_id");
                            try {
                                if (answersCursor.moveToFirst()) {
                                    int pollAnswerId = answersCursor.getInt(answersCursor.getColumnIndex("_id"));
                                    // pollId is final so the task's onPostExecute can reload the
                                    // poll and store whether the vote went through.
                                    final SendVoteTask task = new SendVoteTask(context, userId, pollId, pollAnswerId) {
                                        @Override
                                        protected void onPostExecute(Boolean aBoolean) {
                                            super.onPostExecute(aBoolean);

                                            PollModel model = getPollDao().queryForId(pollId);
                                            if (aBoolean != null && aBoolean) {
                                                model.setNotSent(false);
                                            } else {
                                                model.setNotSent(true);
                                            }
                                            getPollDao().createOrUpdate(model);
                                        }
                                    };
                                    task.execute();
                                } else {
                                    PollModel model = getPollDao().queryForId(pollId);
                                    model.setNotSent(false);
                                    getPollDao().createOrUpdate(model);
                                }

                            } finally {
                                if (answersCursor != null && !answersCursor.isClosed()) {
                                    answersCursor.close();
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }

        /**
         * Buckets of a user for the chosen mode. code is bound against user_id with LIKE; when
         * code is 0 the token must also match userToken. isPrivate true keeps only rows with
         * isPrivate 0. Completed buckets sort by achievedDate and others by status, descending,
         * then by title.
         */
        public Cursor getBuckets(int id, int code, String token, boolean isPrivate, BucketsFragment.Mode mode, String... projection) {
            StringBuilder where = new StringBuilder();
            where.append("user_id").append(" LIKE ?")
                .append(" AND ")
                    .append("isCompleted").append(" = ").append(mode == BucketsFragment.Mode.COMPLETED ? 1 : 0);
            if (code == 0) {
                where.append(" AND ")
                    .append("userToken").append(" LIKE ?");
            }
            if (isPrivate) {
                where.append(" AND ")
                    .append("isPrivate").append(" = 0");
            }
            if (id != -1) {
                where
                    .append(" AND ").append("_id").append(" in (")
                    .append(String.valueOf(id)).append(")");
            }
            String orderBy = String.format("%s DESC, %s COLLATE LOCALIZED", mode == BucketsFragment.Mode.COMPLETED ? "achievedDate" : "status", "title");
            // The argument list mirrors the placeholders: the code alone, or the code and the
            // token when the code is 0.
            String[] args = code != 0 ? new String[]{String.valueOf(code)} : new String[]{String.valueOf(code), token};
            return getWritableDatabase().query("Buckets",
                    projection, where.toString(), args, null, null, orderBy);
        }

        /**
         * Timeline messages whose author has a name, newest first. filter matches the message text
         * with LIKE and is bound as given; likesOnly keeps cheers = 1; nameOnly keeps messages
         * posted by id.
         */
        public Cursor getTimeLineMessages(int id, boolean likesOnly, boolean nameOnly, Set<Integer> ids, String filter, String... projection) {
            StringBuilder where = new StringBuilder();
            where
                .append("(").append("full_name").append(" IS NOT NULL OR ")
                    .append("last_name").append(" IS NOT NULL)");
            if (!TextUtils.isEmpty(filter)) {
                where.append(" AND (").append("message").append(" LIKE ?)");
            }
            // With no filter an empty argument array is passed, since the selection then has no
            // placeholder.
            String[] args = TextUtils.isEmpty(filter) ? new String[]{} : new String[]{filter};

            if (ids != null && !ids.isEmpty()) {
                where.append(" AND T.").append("_id").append(" in (")
                    .append(TextUtils.join(", ", ids))
                    .append(")");
            }
            if (likesOnly) {
                where.append(" AND ").append("cheers")
                    .append(" = 1 ");
            }
            if (nameOnly) {
                where.append(" AND ").append("user_id")
                    .append(" = ").append(id);
            }
            String orderBy = String.format("%s DESC, %s", "postedAt", MMUserModel.ORDER_BY_CURRENT_NAME);
            Cursor cur =
                getWritableDatabase().query(TIME_LINE_MESSAGES_TABLE, projection, where.toString(),
                    args, null, null, orderBy);
            return cur;
        }

        /**
         * Likes on message id whose liker has a name, sorted by name.
         */
        public Cursor getTimeLineMessageLikes(int id, String... projection) {
            String orderBy = String.format("%s", MMUserModel.ORDER_BY_CURRENT_NAME);
            return getWritableDatabase().query(TIME_LINE_MESSAGE_LIKES_TABLE, projection,
                    "(full_name IS NOT NULL OR last_name IS NOT NULL) AND message = " + id, null, null, null, orderBy);
        }

        /**
         * Reactions to message id whose author has a name, newest first.
         */
        public Cursor getTimeLineMessageReacties(int id, String... projection) {
            String orderBy = String.format("%s DESC, %s", "postedAt", MMUserModel.ORDER_BY_CURRENT_NAME);
            return getWritableDatabase().query(TIME_LINE_MESSAGE_REACTIONS_TABLE, projection,
                    "(full_name IS NOT NULL OR last_name IS NOT NULL) AND parent_message_id = " +  id, null, null, null, orderBy);
        }

        /**
         * PDFs related to item id for one action type, sorted by title.
         */
        public Cursor getPdfs(int id, int actionId, String... projection) {
            String orderBy = String.format("%s COLLATE LOCALIZED", "title");
            return getWritableDatabase().query(PDFS_RELATIONS_TABLE, projection,
                "title" + " IS NOT NULL AND "
                    + "itemId" + " = " + id
                    + " AND " + "actionType" + " = " + actionId, null, null, null, orderBy);
        }

        /**
         * Ids of visible NearBy items for an action type; the cursor variable is named db and is
         * closed in finally.
         */
        public HashSet<Integer> getNearBy(int actionNearById) {
            HashSet<Integer> hs = new HashSet<Integer>();
            String where = String.format("%s = 1 AND %s = %d", "isVisible", "actionType", actionNearById);
            Cursor db = getWritableDatabase().
                    query("NearBy", new String[]{"itemId"}, where, null, null, null, null);
            try {
                if (db.moveToFirst()) {
                    do {
                        hs.add(db.getInt(db.getColumnIndex("itemId")));
                    } while (db.moveToNext());
                }
            } finally {
                if (!db.isClosed()) {
                    db.close();
                }
            }
            return hs;
        }

        /**
         * ActionNearBy rows of one action id; the caller closes the cursor.
         */
        public Cursor getActionNearBy(int id, String... projection) {
            String where = String.format("%s = %d", "actionId", id);
            return getWritableDatabase().
                query("ActionNearBy", projection, where, null, null, null, null);
        }
    }
}
