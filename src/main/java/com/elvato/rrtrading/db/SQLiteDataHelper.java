package com.elvato.rrtrading.db;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.models.localization.TimeLineMessageLocalization;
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
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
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
import com.elvato.rrtrading.models.relations.ProgramSession;
import com.elvato.rrtrading.models.relations.ProgramsExhibitors;
import com.elvato.rrtrading.models.relations.ProgramsSpeakers;
import com.elvato.rrtrading.models.relations.ProgramsTourists;
import com.elvato.rrtrading.models.relations.ProgramsUsers;
import com.elvato.rrtrading.models.relations.SavedTags;
import com.elvato.rrtrading.models.relations.SponsorLocations;
import com.elvato.rrtrading.models.relations.TagsRelations;
import com.elvato.rrtrading.models.relations.TimeLineMessagesLikes;
import java.util.Locale;

/**
 * Opens one SQLite file through ORMLite and keeps one DAO field per stored model or relation
 * table. Both constructors open the database at once, not on first query.
 */
public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Changing this name makes the helper open a different, empty file. Data in the old file stays
     * on the device and is no longer read.
     */
    public static final String DB_NAME = "doublertrading.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file when it opens it. Raising
     * it runs onUpgrade on existing installs. Lowering it below the stored value runs onDowngrade,
     * which by default throws, so the database fails to open.
     */
    public static final int DB_VERSION = 1;
    /**
     * Kept for the helper's whole lifetime. An Activity passed here stays reachable as long as the
     * helper does.
     */
    private Context context;

    public SQLiteDataHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        // Opening here means any schema creation or upgrade runs during construction, on the
        // calling thread. Building the helper on the main thread therefore does disk work there. A
        // file that cannot be opened makes the constructor throw, rather than the first query.
        SQLiteDatabase db = getWritableDatabase();
        // Sets the locale used by SQLite's LOCALIZED collation to English, so sorting with that
        // collation does not follow the device language. It is applied after the open, each time a
        // helper is built.
        db.setLocale(new Locale("en"));
    }

    /**
     * Same setup with a caller-chosen file name, cursor factory and version. A null factory gives
     * the default cursors. The English locale is applied to whichever file this opens.
     */
    public SQLiteDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        SQLiteDatabase db = getWritableDatabase();
        // Runs after the explicit version has been checked, so an upgrade or downgrade for that
        // version has already happened by this point.
        db.setLocale(new Locale("en"));
    }


    /**
     * ORMLite's RuntimeExceptionDao rethrows SQLException as an unchecked RuntimeException, so
     * callers of these DAOs get no checked exception to handle. Most tables are keyed by Integer
     * ids. These null initialisers run after super(...) returns and before the rest of each
     * constructor body, so they are already in place when getWritableDatabase() is called.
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
     * This DAO and the next one are keyed by String, unlike the others, so lookups and deletes by
     * id on them take a string, not an int.
     */
    private RuntimeExceptionDao<MMUserMatchesModel, String> mmUserMatchesDAO = null;
    private RuntimeExceptionDao<MMUserRatingsModel, String> mmUserRatingsDAO = null;
    private RuntimeExceptionDao<ProgramTheme, Integer> programThemeDAO = null;

    /**
     * Created once per helper, together with the fields above, before the constructor opens the
     * database.
     */
    private PreparedQueries preparedQueries = new PreparedQueries();

}
