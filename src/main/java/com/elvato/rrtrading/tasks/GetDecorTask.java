/*
 * Downloads the app's look-and-feel settings from the server in the background and stores them in
 * local SQLite tables through ORMLite DAOs. doInBackground loads the config row, asks the server
 * for changes since the last stored timestamp and, unless the reply is 304, passes the
 * "homeScreen", "application" and "m_twitter" sections to three fetch methods. Each fetch method
 * builds LooknFeelModel rows with fixed ids, calls clearModel to delete the colors, images and
 * parameters that id owned before, then writes new ones and downloads any referenced image files.
 * The dao and imageDAO fields are set at the start of doInBackground, and every fetch and parse
 * method relies on them being set first. The isInit flag decides whether images for every density
 * are fetched and whether files already on disk are downloaded again.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.localization.LooknFeelLocalization;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelColor;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelParameter;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDecorTask extends BaseAsyncTask<Map<String, Object>> {

    /**
     * Infix for per-density image keys: an image section under key K holds entries named K +
     * "_android_" + the lower-cased LFUtils.Dpi constant name.
     */
    public static final String ANDROID_KEY = "_android_";
    /**
     * Key of the returned map; its Boolean value is true when the update ran (including a 304
     * reply) and false when any exception was thrown.
     */
    public static final String RESULT_KEY_RESULT = "result";

    /**
     * JSON field names read from the server response; each value is looked up as a nested object,
     * as shown in parseSectionBoolean.
     */
    private static final String ENABLED_KEY = "isActive";
    private static final String PUBLIC_KEY = "isPublic";
    private static final String MODULES_KEY = "modules";
    private static final String BG_IMAGE_KEY = "backgroundImage";
    private static final String TOP_BANNER_KEY = "appLogoImage";
    private static final String BG_COLOR_KEY = "bgColor";
    private static final String FONT_COLOR_KEY = "fontColor";
    private static final String ACTION_TYPE_KEY = "actionType";
    private static final String NAV_BAR_ICON_KEY = "navBarIcon";
    private static final String NAV_BAR_COLOR_KEY = "navBarColor";
    private static final String CATEGORY_BAR_COLOR_KEY = "categoryBarColor";
    private static final String ADD_FAV_ICON_KEY = "add2FavImg";
    private static final String REM_FAV_ICON_KEY = "remFromFavImg";
    private static final String BTN_FAV_COLOR_KEY = "add2FavBg";
    private static final String SHARE_ICON_KEY = "shareBtnImg";
    private static final String BTN_SHARE_COLOR_KEY = "shareBtnBg";
    private static final String BROCHURE_ICON_KEY = "brochureBtnImg";
    private static final String BTN_BROCHURE_BG_KEY = "brochureBtnBgColor";
    private static final String BTN_BROCHURE_FONT_KEY = "brochureBtnFontColor";
    private static final String AUCTION_ICON_KEY = "actionBtnImg";
    private static final String BTN_AUCTION_BG_KEY = "actionBtnBgColor";
    private static final String BTN_AUCTION_FONT_KEY = "actionBtnFontColor";
    private static final String INTERACTIVE_TEXT_FONT_COLOR_KEY = "interactiveTextFontColor";
    private static final String BG_DETAILS_PAGE_HEADER = "bgDtPageHead";
    private static final String CONTENT_COLOR_KEY = "contentColor";
    private static final String HASH_COLOR_KEY = "hashColor";
    private static final String LINK_COLOR_KEY = "linkColor";
    private static final String TITLE_KEY = "caption";
    private static final String IMAGE_KEY = "image";
    private static final String ORDER_KEY = "order";
    private static final String AUTHOR_COLOR_KEY = "authorColor";
    private static final String ACCOUNT_COLOR_KEY = "accountColor";
    private static final String CREATE_DATE_COLOR_KEY = "createDateColor";
    private static final String SEPARATOR_COLOR_KEY = "separatorColor";
    private static final String DROP_ICON_KEY = "dropdownIconImage";
    private static final String SEARCH_BY_TAG_KEY = "searchByTag";
    private static final String VERSION_KEY = "appVersion";
    private static final String SPONSOR_FEED_BACKGROUND_KEY = "sponsorsFeedBgColor";
    private static final String SPONSOR_FEED_TURN_ON_ANIMATION_KEY = "sponsorFeedTurnOnAnimation";
    private static final String SPONSOR_FEED_ANIMATION_INTERVAL_KEY = "sponsorFeedAnimationInterval";
    private static final String SPONSOR_FEED_DISPLAYED_ITEMS_KEY = "sponsorFeedItems";
    private static final String HOME_BUTTON_TYPE_KEY = "buttonType";

    /**
     * Filled at the start of doInBackground; put replaces any existing value, so the same three
     * headers are sent on each run.
     */
    private final HashMap<String, String> httpHeaders = new HashMap<>();

    private SQLiteDataHelper sQLiteHelper;
    private RuntimeExceptionDao<LooknFeelModel, Integer> dao;
    /**
     * ImageModel DAO used by saveImage; parseImagesSection declares a local variable with the same
     * name for LooknFeelImage, which hides this field inside that method.
     */
    RuntimeExceptionDao<ImageModel, Integer> imageDAO;

    /**
     * When true, images are fetched for every density and downloaded even if the file already
     * exists.
     */
    private boolean isInit = false;

    public GetDecorTask(Context context, boolean isInit) {
        super(context);
        sQLiteHelper = new SQLiteDataHelper(context);

        this.isInit = isInit;
    }

    @Override
    protected Map<String, Object> doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-type", "application/json");
        httpHeaders.put("EO-Event-Code", "843");

        try {
            Map<String, Object> result = new HashMap<>();

            dao = sQLiteHelper.getLooknFeelDAO();
            imageDAO = sQLiteHelper.getImageDAO();
            // The config row with id 0 supplies the look-and-feel base URL; without it nothing can
            // be requested, so the task fails early.
            ConfigModel config = sQLiteHelper.getConfigDAO().queryForId(0);
            if (null == config) {
                throw new IllegalStateException("No config loaded");
            }

            SharedPreferences settings = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            // During database initialization no timestamp is sent, so the server returns the full
            // configuration instead of a 304.
            String timestamp = Global.isDBInitialization ? null : settings.getString("decor_timestamp", null);

            // For example, a base URL "B/" with a stored timestamp "1500" gives "B/843?t=1500";
            // with no timestamp it is just "B/843".
            String urlString = config.getLookAndFeelURL() + "843" + (null == timestamp ? "" : "?t=" + timestamp);
            NetworkRequest request = new NetworkRequest(urlString, null, NetworkRequest.Method.GET, httpHeaders);
            NetworkResponse response = Network.doRequest(request);

            // A 304 means nothing changed since the sent timestamp, so the stored data and
            // timestamp are left as they are and the run still counts as successful.
            if (response.getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED) {
                String newResponseJsonString = response.readResponse();
                JSONObject newResponseJson = new JSONObject(newResponseJsonString);

                // Each section is optional; optJSONObject returns null for a missing one and each
                // fetch method then returns at once.
                fetchHomeScreen(newResponseJson.optJSONObject("homeScreen"));
                fetchApplication(newResponseJson.optJSONObject("application"));
                fetchTwitter(newResponseJson.optJSONObject("m_twitter"));

                // keep only the integer part of the server timestamp
                String newTimestamp = response.connection.getHeaderField("EO-Timestamp");
                // For example, "1500.25" and "1500,25" both become "1500". A missing header leaves
                // newTimestamp null, and the next run then reads no timestamp and sends no "?t=".
                if (!TextUtils.isEmpty(newTimestamp)) {
                    int dotIndex = newTimestamp.indexOf(".");
                    if (dotIndex != -1) {
                        newTimestamp = newTimestamp.substring(0, dotIndex);
                    } else {
                        int commaIndex = newTimestamp.indexOf(",");
                        if (commaIndex != -1) {
                            newTimestamp = newTimestamp.substring(0, commaIndex);
                        }
                    }
                }
                // commit writes synchronously; this is acceptable here because doInBackground
                // already runs off the main thread.
                settings.edit().putString("decor_timestamp", newTimestamp).commit();
            }

            Log.e(GetDecorTask.class.getSimpleName(), "Look'n'feel update fetched successfully");
            result.put(RESULT_KEY_RESULT, true);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(GetDecorTask.class.getSimpleName(), "Look'n'feel update failed (transaction framework) - " + e.getMessage());

            Map<String, Object> result = new HashMap<>();
            result.put(RESULT_KEY_RESULT, false);
            return result;
        }
    }

    /**
     * Writes the HOME_SCREEN model, then the BUTTON_TAGS model if "searchByTag" is present, then
     * one model per entry under "modules".
     */
    private void fetchHomeScreen(JSONObject homeScreen) throws JSONException {
        if (null == homeScreen) {
            return;
        }

        LooknFeelModel bgImageModel = new LooknFeelModel();
        bgImageModel.setId(LooknFeelModel.HOME_SCREEN);
        // Deleting the old colors, images and parameters for this owner id first means a value the
        // server no longer sends disappears instead of lingering.
        clearModel(bgImageModel);
        parseImagesSection(bgImageModel, homeScreen, BG_IMAGE_KEY, LooknFeelImage.TYPE_BG_IMAGE);
        parseImagesSection(bgImageModel, homeScreen, TOP_BANNER_KEY, LooknFeelImage.TYPE_MAIN_IMAGE);
        // The last argument is a color type number; across this file background colors use 1 and
        // font colors use 2.
        parseColorSection(bgImageModel, homeScreen, SPONSOR_FEED_BACKGROUND_KEY, 1);
        dao.createOrUpdate(bgImageModel);

        JSONObject searchByTag = homeScreen.optJSONObject(SEARCH_BY_TAG_KEY);
        if (null != searchByTag) {
            LooknFeelModel searchByTagModel = new LooknFeelModel();
            searchByTagModel.setId(LooknFeelModel.BUTTON_TAGS);
            clearModel(searchByTagModel);
            parseImagesSection(searchByTagModel, searchByTag, DROP_ICON_KEY, LooknFeelImage.TYPE_MAIN_IMAGE);
            // Rewrites this owner's localized captions; an absent "caption" object leaves the
            // existing ones untouched.
            parseTitleSection(searchByTagModel, searchByTag);
            parseColorSection(searchByTagModel, searchByTag, BG_COLOR_KEY, 1);
            parseColorSection(searchByTagModel, searchByTag, FONT_COLOR_KEY, 2);
            dao.createOrUpdate(searchByTagModel);
        }

        parseModules(homeScreen);
    }

    /**
     * Writes eight models (action bar, favorite, share, brochure and auction buttons, interactive
     * text, details header and application parameters), each by the same clear, parse,
     * createOrUpdate sequence.
     */
    private void fetchApplication(JSONObject application) throws JSONException {
        if (null == application) {
            return;
        }

        LooknFeelModel navLogoModel = new LooknFeelModel();
        navLogoModel.setId(LooknFeelModel.ACTION_BAR);
        clearModel(navLogoModel);
        parseImagesSection(navLogoModel, application, NAV_BAR_ICON_KEY, LooknFeelImage.TYPE_MAIN_IMAGE);
        parseColorSection(navLogoModel, application, NAV_BAR_COLOR_KEY, 1);
        parseColorSection(navLogoModel, application, CATEGORY_BAR_COLOR_KEY, 3);
        dao.createOrUpdate(navLogoModel);

        LooknFeelModel addFavBtnModel = new LooknFeelModel();
        addFavBtnModel.setId(LooknFeelModel.MODULE_DET_FAV);
        clearModel(addFavBtnModel);
        parseImagesSection(addFavBtnModel, application, ADD_FAV_ICON_KEY, LooknFeelImage.TYPE_MAIN_IMAGE);
        // The remove-from-favorites icon is stored under the same owner as the add icon, told
        // apart only by its image type.
        parseImagesSection(addFavBtnModel, application, REM_FAV_ICON_KEY, LooknFeelImage.TYPE_ADDITIONAL_IMAGE);
        parseColorSection(addFavBtnModel, application, BTN_FAV_COLOR_KEY, 1);
        dao.createOrUpdate(addFavBtnModel);

        LooknFeelModel shareBtnModel = new LooknFeelModel();
        shareBtnModel.setId(LooknFeelModel.MODULE_DET_SHARE);
        clearModel(shareBtnModel);
        parseImagesSection(shareBtnModel, application, SHARE_ICON_KEY, LooknFeelImage.TYPE_MAIN_IMAGE);
        parseColorSection(shareBtnModel, application, BTN_SHARE_COLOR_KEY, 1);
        dao.createOrUpdate(shareBtnModel);

        LooknFeelModel brochureBtnModel = new LooknFeelModel();
        brochureBtnModel.setId(LooknFeelModel.MODULE_DET_BROCHURE);
        clearModel(brochureBtnModel);
        parseImagesSection(brochureBtnModel, application, BROCHURE_ICON_KEY, LooknFeelImage.TYPE_MAIN_IMAGE);
        parseColorSection(brochureBtnModel, application, BTN_BROCHURE_FONT_KEY, 2);
        parseColorSection(brochureBtnModel, application, BTN_BROCHURE_BG_KEY, 1);
        dao.createOrUpdate(brochureBtnModel);

        LooknFeelModel auctionBtnModel = new LooknFeelModel();
        auctionBtnModel.setId(LooknFeelModel.MODULE_DET_AUCTION);
        clearModel(auctionBtnModel);
        parseImagesSection(auctionBtnModel, application, AUCTION_ICON_KEY, LooknFeelImage.TYPE_MAIN_IMAGE);
        parseColorSection(auctionBtnModel, application, BTN_AUCTION_FONT_KEY, 2);
        parseColorSection(auctionBtnModel, application, BTN_AUCTION_BG_KEY, 1);
        dao.createOrUpdate(auctionBtnModel);

        LooknFeelModel interactiveTextModel = new LooknFeelModel();
        interactiveTextModel.setId(LooknFeelModel.INTERACTIVE_TEXT);
        clearModel(interactiveTextModel);
        parseColorSection(interactiveTextModel, application, INTERACTIVE_TEXT_FONT_COLOR_KEY, 2);
        dao.createOrUpdate(interactiveTextModel);

        LooknFeelModel bgDtPageHead = new LooknFeelModel();
        bgDtPageHead.setId(LooknFeelModel.MODULE_HEADER_IMAGE);
        clearModel(bgDtPageHead);
        parseImagesSection(bgDtPageHead, application, BG_DETAILS_PAGE_HEADER, LooknFeelImage.TYPE_BG_IMAGE);
        dao.createOrUpdate(bgDtPageHead);

        LooknFeelModel applicationModel = new LooknFeelModel();
        applicationModel.setId(LooknFeelModel.APPLICATION);
        clearModel(applicationModel);
        // Parameters are attached by owner id alone; the applicationModel row itself carries no
        // other parsed data.
        parseParameter(applicationModel.getId(), application, SPONSOR_FEED_TURN_ON_ANIMATION_KEY, LooknFeelParameter.TYPE_SPONSOR_FEED_TURN_ON_ANIMATION);
        parseParameter(applicationModel.getId(), application, SPONSOR_FEED_ANIMATION_INTERVAL_KEY, LooknFeelParameter.TYPE_SPONSOR_FEED_ANIMATION_INTERVAL);
        parseParameter(applicationModel.getId(), application, SPONSOR_FEED_DISPLAYED_ITEMS_KEY, LooknFeelParameter.TYPE_SPONSOR_FEED_DISPLAYED_ITEMS);
        parseParameter(applicationModel.getId(), application, HOME_BUTTON_TYPE_KEY, LooknFeelParameter.TYPE_HOME_BUTTON_TYPE);
        dao.createOrUpdate(applicationModel);
    }

    /**
     * Unlike the other fetch methods this one parses no images, so it cannot throw JSONException.
     */
    private void fetchTwitter(JSONObject twitter) {
        if (null == twitter) {
            return;
        }

        LooknFeelModel twitterModel = new LooknFeelModel();
        twitterModel.setId(LooknFeelModel.MODULE_TWITTER);
        clearModel(twitterModel);
        // Color type numbers 3 to 9 tell apart the Twitter colors that share the MODULE_TWITTER
        // owner.
        parseColorSection(twitterModel, twitter, CONTENT_COLOR_KEY, 4);
        parseColorSection(twitterModel, twitter, HASH_COLOR_KEY, 5);
        parseColorSection(twitterModel, twitter, LINK_COLOR_KEY, 6);
        parseColorSection(twitterModel, twitter, AUTHOR_COLOR_KEY, 8);
        parseColorSection(twitterModel, twitter, ACCOUNT_COLOR_KEY, 9);
        parseColorSection(twitterModel, twitter, CREATE_DATE_COLOR_KEY, 7);
        parseColorSection(twitterModel, twitter, SEPARATOR_COLOR_KEY, 3);
        dao.createOrUpdate(twitterModel);
    }

    /**
     * Iterates over every entry of "modules"; entries that are not JSON objects or have an
     * unusable action type are skipped, so one bad entry does not stop the rest.
     */
    private void parseModules(JSONObject homeScreen) throws JSONException {
        JSONObject modules = homeScreen.optJSONObject(MODULES_KEY);
        if (null == modules) {
            return;
        }

        Iterator<String> iterator = modules.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();

            JSONObject moduleKey = modules.optJSONObject(key);
            if (null == moduleKey) {
                continue;
            }

            // A missing action type parses as 0, and a positive type that LooknFeelModel.TABLE
            // does not list is skipped.
            int actionType = parseSectionInt(moduleKey, ACTION_TYPE_KEY); //0 is not a correct action type
            if (actionType == 0 || (actionType > 0 && !LooknFeelModel.TABLE.containsKey(actionType))) {
                continue;
            }

            LooknFeelModel model = new LooknFeelModel();
            // The row id is taken from the first element of the TABLE entry for this action type,
            // parsed as an integer, so a module's id depends on its action type rather than its
            // JSON key.
            model.setId(Integer.parseInt(LooknFeelModel.TABLE.get(actionType)[0]));
            model.setType(401);
            model.setActionType(actionType);
            model.setEnabled(parseSectionBoolean(moduleKey, ENABLED_KEY));
            model.setIsPublic(parseSectionBoolean(moduleKey, PUBLIC_KEY));
            model.setVersion(parseSectionString(moduleKey, VERSION_KEY));
            model.setOrder(parseSectionInt(moduleKey, ORDER_KEY));
            // clearModel does not touch localizations, so the captions written here survive the
            // clearing on the next line.
            parseTitleSection(model, moduleKey);
            clearModel(model);
            parseColorSection(model, moduleKey, BG_COLOR_KEY, 1);
            parseColorSection(model, moduleKey, FONT_COLOR_KEY, 2);
            parseImagesSection(model, moduleKey, IMAGE_KEY, LooknFeelImage.TYPE_MAIN_IMAGE);
            dao.createOrUpdate(model);
        }
    }

    /**
     * Values sit two levels deep under the same key, e.g. {"isActive":{"isActive":{"value":true}}}
     * returns true; any missing level returns false.
     */
    private boolean parseSectionBoolean(JSONObject object, String key) {
        JSONObject section = object.optJSONObject(key);
        if (null != section) {
            JSONObject subSection = section.optJSONObject(key);
            if (null != subSection) {
                return subSection.optBoolean("value", false);
            }
        }

        return false;
    }

    /**
     * Same nested shape as parseSectionBoolean; returns "" when any level is missing.
     */
    private String parseSectionString(JSONObject object, String key) {
        JSONObject section = object.optJSONObject(key);
        if (null != section) {
            JSONObject subSection = section.optJSONObject(key);
            if (null != subSection) {
                return subSection.optString("value", "");
            }
        }

        return "";
    }

    /**
     * Same nested shape as parseSectionBoolean; returns 0 when any level is missing, which
     * parseModules treats as an invalid action type.
     */
    private int parseSectionInt(JSONObject object, String key) {
        JSONObject section = object.optJSONObject(key);
        if (null != section) {
            JSONObject subSection = section.optJSONObject(key);
            if (null != subSection) {
                return subSection.optInt("value", 0);
            }
        }

        return 0;
    }

    /**
     * Expects "caption" to contain one object per language, e.g. "caption_en" with a "value"
     * field, for each code in Global.availableLanguages.
     */
    private void parseTitleSection(LooknFeelModel model, JSONObject object) {
        JSONObject section = object.optJSONObject(TITLE_KEY);
        if (null == section) {
            return;
        }

        int ownerId = model.getId();
        RuntimeExceptionDao<LooknFeelLocalization, Integer> localizationDAO = sQLiteHelper.getRuntimeExceptionDao(LooknFeelLocalization.class);
        // All captions of this owner are deleted before any are written, so a language absent from
        // the new JSON ends up with no caption.
        localizationDAO.delete(localizationDAO.queryForEq("owner", ownerId));

        String key;
        for (String language : Global.availableLanguages) {
            key = TITLE_KEY + "_" + language;
            JSONObject subSection = section.optJSONObject(key);
            if (null != subSection) {
                // optString returns "" when "value" is absent, so a language object with no value
                // still gets a row with an empty title.
                String title = subSection.optString("value");

                LooknFeelLocalization locTitle = new LooknFeelLocalization();
                locTitle.setOwnerId(ownerId);
                locTitle.setLanguage(language);
                locTitle.setTitle(title);
                localizationDAO.createOrUpdate(locTitle);
            }
        }
    }

    /**
     * Deletes every color, image and parameter row whose owner equals the model id; call it before
     * the parse methods for that owner, never after.
     */
    private void clearModel(LooknFeelModel model) {
        clearColorsForModel(model.getId());
        clearImagesForModel(model.getId());
        clearParamsForModel(model.getId());
    }

    private void clearColorsForModel(int ownerId) {
        RuntimeExceptionDao<LooknFeelColor, Integer> colorDAO = sQLiteHelper.getRuntimeExceptionDao(LooknFeelColor.class);
        colorDAO.delete(colorDAO.queryForEq("owner", ownerId));
    }

    private void clearImagesForModel(int ownerId) {
        RuntimeExceptionDao<LooknFeelImage, Integer> imageDAO = sQLiteHelper.getRuntimeExceptionDao(LooknFeelImage.class);
        imageDAO.delete(imageDAO.queryForEq("owner", ownerId));
    }

    private void clearParamsForModel(int ownerId) {
        RuntimeExceptionDao<LooknFeelParameter, Integer> paramDAO = sQLiteHelper.getRuntimeExceptionDao(LooknFeelParameter.class);
        paramDAO.delete(paramDAO.queryForEq("owner", ownerId));
    }

    /**
     * Reads the nested "hexValue", e.g. {"bgColor":{"bgColor":{"hexValue":"#FFFFFF"}}}; a missing
     * section writes nothing, while a missing hexValue is stored as "".
     */
    private void parseColorSection(LooknFeelModel model, JSONObject object, String key, int colorType) {
        RuntimeExceptionDao<LooknFeelColor, Integer> colorDAO = sQLiteHelper.getRuntimeExceptionDao(LooknFeelColor.class);
        JSONObject section = object.optJSONObject(key);
        if (null != section) {
            JSONObject subSection = section.optJSONObject(key);
            if (null != subSection) {
                String color = subSection.optString("hexValue");

                LooknFeelColor colorModel = new LooknFeelColor();
                colorModel.setOwner(model.getId());
                colorModel.setType(colorType);
                colorModel.setColor(color);
                colorDAO.createOrUpdate(colorModel);
            }
        }
    }

    /**
     * A missing "logoId" throws JSONException outside the inner try, which aborts the whole run;
     * download and database errors inside the try are only printed.
     */
    private void saveImage(LooknFeelImage image, JSONObject imageJson, LFUtils.Dpi dpi) throws JSONException {
        if (null != imageJson) {
            int imageId = imageJson.getInt("logoId");
            String url = imageJson.optString("imageUrl");

            ImageModel img = new ImageModel();
            img.setId(imageId);
            img.setUrl(url);

            try {
                File decorFile = ImageUtils.getDecorFile(imageId);

                // Outside initialization an existing file for this image id is reused, so a
                // changed image at the same id is fetched only when isInit is true.
                if (isInit || !decorFile.exists()) {
                    NetworkRequest imageRequest = new NetworkRequest(url);
                    Network.downloadImage(decorFile, imageRequest);
                }

                // Runs only if the download did not throw, so a failed download leaves this
                // density unset on the image row and stores no ImageModel.
                image.setImage(imageId, dpi);
                imageDAO.createOrUpdate(img);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For example, with key "image" on a non-init run only the entry "image_android_" plus the
     * device density name is read; on init every density is read.
     */
    private void parseImagesSection(LooknFeelModel model, JSONObject object, String key, int imageType) throws JSONException {
        if(object == null) {
            return;
        }

        JSONObject section = object.optJSONObject(key);
        if (null != section) {
            // Local LooknFeelImage DAO; the ImageModel DAO field of the same name is the one
            // saveImage uses.
            RuntimeExceptionDao<LooknFeelImage, Integer> imageDAO = sQLiteHelper.getRuntimeExceptionDao(LooknFeelImage.class);
            LooknFeelImage image = new LooknFeelImage();
            image.setOwner(model.getId());
            image.setType(imageType);

            if (isInit) {
                for (LFUtils.Dpi dpi : LFUtils.Dpi.values()) {
                    saveImage(image, section.optJSONObject(key + ANDROID_KEY + dpi.name().toLowerCase()), dpi);
                }
            } else {
                LFUtils.Dpi dpi = LFUtils.getScreenDpi(getContext());
                saveImage(image, section.optJSONObject(key + ANDROID_KEY + dpi.name().toLowerCase()), dpi);
            }
            
            // The image row is written whenever the section exists, even if no density entry was
            // found and no image id was set.
            imageDAO.createOrUpdate(image);
        }
    }

    /**
     * Same nested shape as parseSectionString: the text of "value" is stored as the parameter of
     * the given type for ownerId, "" when the field is missing.
     */
    private void parseParameter(int ownerId, JSONObject object, String key, int type) {
        RuntimeExceptionDao<LooknFeelParameter, Integer> paramDAO = sQLiteHelper.getRuntimeExceptionDao(LooknFeelParameter.class);

        JSONObject section = object.optJSONObject(key);
        if (null != section) {
            JSONObject subSection = section.optJSONObject(key);
            if (null != subSection) {
                String param = subSection.optString("value");

                LooknFeelParameter parModel = new LooknFeelParameter();
                parModel.setOwner(ownerId);
                parModel.setType(type);
                parModel.setParameter(param);
                paramDAO.createOrUpdate(parModel);
            }
        }
    }
}
