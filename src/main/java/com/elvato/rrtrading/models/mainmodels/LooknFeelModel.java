/*
 * Persists one look-and-feel entry with its type, action type, order, version, enabled and public
 * flags, and reads its localized titles through an ORMLite foreign collection that
 * BaseLocalizableModel uses. The integer constants are module codes. The static TABLE maps each
 * mapped code to a pair of strings: a second numeric code and a screen name, which is sometimes
 * empty. An entry counts as visible only when the current localization gives a non-empty title.
 * Parceling carries only id, type and order, so every other field comes back at its default after
 * a parcel round trip.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.LooknFeelLocalization;

import java.util.HashMap;

/**
 * ORMLite database model
 */
@DatabaseTable(tableName = LooknFeelModel.TABLE_NAME)
public class LooknFeelModel extends BaseLocalizableModel<LooknFeelLocalization> implements Parcelable {

    public static final String TABLE_NAME = "LooknFeel";
    public static final String TYPE_COLUMN = "type";
    public static final String ACTION_TYPE_COLUMN = "actionType";
    public static final String VERSION_COLUMN = "version";
    public static final String IS_PUBLIC_COLUMN = "isPublic";
    public static final String ORDER_COLUMN = "sequence";
    public static final String ENABLED_COLUMN = "enabled";

    public static final int TYPE_MODULE_BUTTON = 401;

    /**
     * Module codes used as TABLE keys and in the group arrays below. They are not contiguous: 11,
     * 16 and 17 are absent, and POLL is 39 even though it is declared between 30 and 33.
     */
    public static final int SCHEDULES = 1;
    public static final int EXHIBITORS = 2;
    public static final int FLOORS = 3;
    public static final int SPEAKERS = 4;
    public static final int NEWS = 5;
    public static final int SPONSORS = 6;
    public static final int INFORMATION = 7;
    public static final int TWITTER = 8;
    public static final int ETALAGE = 9;
    public static final int LINKEDIN = 10;
    public static final int NOVELTY = 13;
    public static final int PARTICIPANTS = 14;
    public static final int TOURISTICINFO = 15;
    public static final int GALLERY = 18;
    public static final int CONTENTPAGE1 = 19;
    public static final int CONTENTPAGE2 = 20;
    public static final int CONTENTPAGE3 = 21;
    public static final int WEBCONTAINER1 = 22;
    public static final int WEBCONTAINER2 = 23;
    public static final int WEBCONTAINER3 = 24;
    public static final int CALLNUMBER = 25;

    public static final int EVENTS = 27;
    public static final int CONTENTLIST = 28;
    public static final int FACILITY = 29;
    public static final int HORECAS = 30;
    public static final int POLL = 39;
    public static final int CONTENTLIST_2 = 33;
    public static final int CONTENTLIST_3 = 34;
    public static final int TOURISTICINFO_B = 35;
    public static final int FAQ = 36;
    public static final int CONTENTLIST_4 = 37;
    public static final int CONTENTLIST_5 = 38;
    public static final int MANUALS = 47;
    public static final int ERROR_CODES = 48;
    public static final int FILTER_ALERT = 49;
    public static final int SETTINGS = 50;
    public static final int HAMBURGER_MENU = 51;
    public static final int HOME_PAGE = 52;
    public static final int LIST_OF_PUSHES = 53;
    public static final int ROUTE_PLANNER = 54;
    public static final int SUGGEST_AND_SWIPE = 55;
    public static final int VIDEO_GALLERY = 57;
    public static final int EVENT_MENU = 58;
    public static final int QR_CODE = 59;
    public static final int READ_MORE = 60;
    public static final int PUBLIC_MESSAGES = 61;
    public static final int PARTICIPANTS_USERS = 62;
    public static final int MESSAGES = 63;
    public static final int MY_PROFILE = 64;
    public static final int BUCKLIST = 65;
    public static final int TIMELINE = 66;
    public static final int TUTORIAL = 67;
    /**
     * These codes from 101 up, like EVENT_MENU, have no TABLE entry, so TABLE.get returns null for
     * them.
     */
    public static final int HOME_SCREEN= 101;
    public static final int ACTION_BAR = 104;

    public static final int MODULE_DET_FAV = 105;
    public static final int MODULE_DET_SHARE = 106;
    public static final int MODULE_TWITTER = 107;
    public static final int MODULE_HEADER_IMAGE = 108;
    public static final int INTERACTIVE_TEXT = 109;
    public static final int MODULE_DET_BROCHURE = 110;
    public static final int MODULE_DET_AUCTION = 111;

    public static final int APPLICATION = 112;

    /**
     * CONNECT belongs to the low range despite where it is declared, and it is mapped in TABLE to
     * "506".
     */
    public static final int BUTTON_TAGS = 103;
    public static final int CONNECT = 12;

    /**
     * Groups of module codes. MESSAGES appears in three groups, so a code can match more than one
     * group.
     */
    public static final int[] NOTIFICATION_MODULES = {LIST_OF_PUSHES, MESSAGES};
    public static final int[] CONNECT_MODULES = {CONNECT, MESSAGES, PUBLIC_MESSAGES, PARTICIPANTS_USERS};
    public static final int[] INVITATION_MODULES = {MESSAGES};
    public static final int[] SUGGEST_AND_SWIPE_MODULES = {SUGGEST_AND_SWIPE};

    /**
     * Mutable static map from module code to a two-element array: [0] is a numeric code as a
     * string and [1] is a screen name, "callNumber", or "". The first element is not the key plus
     * a fixed offset; for example SCHEDULES (1) maps to "502" and EXHIBITORS (2) maps to "501".
     */
    public static final HashMap<Integer, String[]> TABLE = new HashMap<>();

    static {
        TABLE.put(EXHIBITORS, new String[]{"501", "ExhibitorsActivity"});
        TABLE.put(SCHEDULES, new String[]{"502", "ProgramActivity"});
        TABLE.put(FLOORS, new String[]{"503", "FloorMapActivity"});
        TABLE.put(SPEAKERS, new String[]{"504", "SpeakersActivity"});
        TABLE.put(NEWS, new String[]{"505", "NewsActivity"});
        TABLE.put(CONNECT, new String[]{"506", "NetworkingActivity"});
        TABLE.put(LINKEDIN, new String[]{"507", "InfoActivity"});
        TABLE.put(TWITTER, new String[]{"508", "TwitterFeedActivity"});
        TABLE.put(INFORMATION, new String[]{"509", "InfoActivity"});
        TABLE.put(SPONSORS, new String[]{"510", "SponsorsListActivity"});
        TABLE.put(PARTICIPANTS, new String[]{"511", "ParticipantsActivity"});
        TABLE.put(ETALAGE, new String[]{"512", "AuctionsListActivity"});
        TABLE.put(NOVELTY, new String[]{"513", "NoveltyActivity"});
        TABLE.put(TOURISTICINFO, new String[]{"514", "TouristInfoActivity"});
        TABLE.put(GALLERY, new String[]{"515", "GalleryListActivity"});
        TABLE.put(CONTENTPAGE1, new String[]{"516", "ContentPageActivity"});
        TABLE.put(CONTENTPAGE2, new String[]{"517", "ContentPageActivity"});
        TABLE.put(CONTENTPAGE3, new String[]{"518", "ContentPageActivity"});
        TABLE.put(CALLNUMBER, new String[]{"519", "callNumber"});
        TABLE.put(WEBCONTAINER1, new String[]{"520", "WebViewActivity"});
        TABLE.put(WEBCONTAINER2, new String[]{"521", "WebViewActivity"});
        TABLE.put(WEBCONTAINER3, new String[]{"522", "WebViewActivity"});
        TABLE.put(EVENTS, new String[]{"524", "EventsActivity"});
        TABLE.put(CONTENTLIST, new String[]{"525", "ContentListActivity"});
        TABLE.put(FACILITY, new String[]{"526", "FacilitiesActivity"});
        TABLE.put(HORECAS, new String[]{"527", "HorecasActivity"});
        TABLE.put(POLL, new String[]{"528", "PollActivity"});
        TABLE.put(CONTENTLIST_2, new String[]{"530", "ContentListActivity"});
        TABLE.put(CONTENTLIST_3, new String[]{"531", "ContentListActivity"});
        TABLE.put(TOURISTICINFO_B, new String[]{"532", "TouristInfoActivity"});
        TABLE.put(FAQ, new String[]{"533", "FaqActivity"});
        TABLE.put(CONTENTLIST_4, new String[]{"534", "ContentListActivity"});
        TABLE.put(CONTENTLIST_5, new String[]{"535", "ContentListActivity"});

        TABLE.put(MANUALS, new String[]{"547", "ManualsActivity"});
        TABLE.put(ERROR_CODES, new String[]{"548", "ErrorCodesActivity"});
        TABLE.put(FILTER_ALERT, new String[]{"549", "FilterAlertActivity"});
        TABLE.put(SETTINGS, new String[]{"550", "SettingsActivity"});
        // HAMBURGER_MENU and ROUTE_PLANNER both carry "553", so the first element alone does not
        // identify one module. Four entries here have an empty screen name that callers must
        // handle.
        TABLE.put(HAMBURGER_MENU, new String[]{"553", ""});
        TABLE.put(HOME_PAGE, new String[]{"551", ""});
        TABLE.put(LIST_OF_PUSHES, new String[]{"552", "MessagesActivity"});
        TABLE.put(ROUTE_PLANNER, new String[]{"553", ""});
        TABLE.put(SUGGEST_AND_SWIPE, new String[]{"555", "SuggestAndSwipeActivity"});
        TABLE.put(VIDEO_GALLERY, new String[]{"557", "VideoGalleryAlbumsActivity"});
        TABLE.put(QR_CODE, new String[]{"558", "QRCodeActivity"});
        TABLE.put(READ_MORE, new String[]{"560", ""});
        TABLE.put(PUBLIC_MESSAGES, new String[]{"561", "PublicMessagesActivity"});
        TABLE.put(PARTICIPANTS_USERS, new String[]{"562", "ParticipantsUsersActivity"});
        TABLE.put(MESSAGES, new String[]{"563", "MessagesActivity"});
        TABLE.put(MY_PROFILE, new String[]{"564", "NetworkingProfileActivity"});
        TABLE.put(BUCKLIST, new String[]{"565", "BucketsActivity"});
        TABLE.put(TIMELINE, new String[]{"566", "TimeLineActivity"});
        TABLE.put(TUTORIAL, new String[]{"567", "TutorialActivity"});

    }

    /**
     * This field represents the type of the button.
     */
    @DatabaseField(columnName = TYPE_COLUMN)
    private int type;

    @DatabaseField(columnName = ACTION_TYPE_COLUMN)
    private int actionType;

    /**
     * This attribute defines the order of a button.
     */
    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @DatabaseField(columnName = VERSION_COLUMN)
    private String version;

    @DatabaseField(columnName = ENABLED_COLUMN)
    private boolean enabled;

    @DatabaseField(columnName = IS_PUBLIC_COLUMN)
    private boolean isPublic;

    // Used by ORM Lite.
    @ForeignCollectionField
    private ForeignCollection<LooknFeelLocalization> localizationFields;

    /**
     * ORMLite needs this no-arg constructor to build instances from query rows.
     */
    public LooknFeelModel() {
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * An entry with no current localization gets "" from getTitle and so counts as not visible.
     * TextUtils.isEmpty also treats a null localized title as empty.
     */
    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    /**
     * checkCurrentLocalization runs before the inherited currentLocalization is read. A missing
     * localization yields "" instead of null.
     */
    @Override
    public String getTitle() {
        checkCurrentLocalization();
        return (currentLocalization == null) ? "" : currentLocalization.getTitle();
    }

    /**
     * Filled by ORMLite when rows are loaded. An instance built by the Parcel constructor never
     * sets this field, so it returns null.
     */
    @Override
    public ForeignCollection<LooknFeelLocalization> getLocalizationFields() {
        return localizationFields;
    }

	/* Parcelable interface implementation. */
    public int describeContents() {
        // Zero means the parcel contains no file descriptors.
        return 0;
    }

    /**
     * Writes one Object array of three boxed ints in the order id, type, order, which the Parcel
     * constructor reads back by position. actionType, version, the flags and localizations are not
     * written, and flags is ignored.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(new Object[]{getId(), type, order});
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<LooknFeelModel> CREATOR = new Parcelable.Creator<LooknFeelModel>() {
        public LooknFeelModel createFromParcel(Parcel in) {
            return new LooknFeelModel(in);
        }

        public LooknFeelModel[] newArray(int size) {
            return new LooknFeelModel[size];
        }
    };

    /**
     * The casts expect Integer at indices 0, 1 and 2, exactly as writeToParcel stores them;
     * changing the order in one method without the other breaks the round trip.
     */
    private LooknFeelModel(Parcel in) {
        Object[] params = in.readArray(LooknFeelModel.class.getClassLoader());
        setId((Integer) params[0]);
        type = (Integer) params[1];
        order = (Integer) params[2];
    }

}
