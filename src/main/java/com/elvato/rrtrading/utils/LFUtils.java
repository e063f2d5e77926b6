package com.elvato.rrtrading.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelParameter;

import java.io.File;

/**
 * Look'n'feel helpers. GetDecorTask stores the decor as LooknFeel rows with fixed ids (101 to 112,
 * and the module rows whose ids are the first element of LooknFeelModel.TABLE); each row owns
 * colors (LooknFeelColor), images (LooknFeelImage, files under ImageUtils.getDecorFile) and
 * parameters (LooknFeelParameter), all read here through SQLiteDataHelper.PreparedQueries.
 */
public class LFUtils {

    private static final String ACTION_BAR_ID = String.valueOf(LooknFeelModel.ACTION_BAR);
    private static final String FAVORITE_ID = String.valueOf(LooknFeelModel.MODULE_DET_FAV);
    private static final String INTERACTIVE_TEXT_ID = String.valueOf(LooknFeelModel.INTERACTIVE_TEXT);
    private static final String APPLICATION_ID = String.valueOf(LooknFeelModel.APPLICATION);

    // Color types as GetDecorTask stores them.
    private static final int COLOR_TYPE_BACKGROUND = 1;
    private static final int COLOR_TYPE_FONT = 2;
    private static final int COLOR_TYPE_CATEGORY_BAR = 3;

    // getLooknFeelColor gives -1 when no color is stored.
    private static final int NO_COLOR = -1;

    /**
     * The home page shows one button a row (MainButtonsFragment); a page holds this many rows of the
     * type-one buttons (button type 0) and of the taller type-two buttons.
     */
    private static final int HOME_ROWS_BUTTON_TYPE_ONE = 5;
    private static final int HOME_ROWS_BUTTON_TYPE_TWO = 4;
    private static final int HOME_COLUMNS = 1;

    /**
     * Used when the decor gives no (or no numeric) value. The interval parameter is in seconds.
     */
    private static final int DEFAULT_SPONSOR_FEED_INTERVAL_SECONDS = 5;
    private static final int DEFAULT_SPONSOR_FEED_DISPLAYED_ITEMS = 1;

    /**
     * The pressed state of a masked selector draws this over the color.
     */
    private static final int SELECTOR_MASK_COLOR = 0x33000000;

    /**
     * The density buckets the decor images come in. The name, lowercased, is part of the decor
     * JSON key (see GetDecorTask.parseImagesSection).
     */
    public enum Dpi {
        MDPI(DisplayMetrics.DENSITY_MEDIUM),
        HDPI(DisplayMetrics.DENSITY_HIGH),
        XHDPI(DisplayMetrics.DENSITY_XHIGH),
        XXHDPI(DisplayMetrics.DENSITY_XXHIGH);

        private final int density;

        Dpi(int density) {
            this.density = density;
        }

        public int getDensity() {
            return density;
        }
    }

    /**
     * The bucket nearest above the screen density; anything denser than xhdpi uses xxhdpi.
     */
    public static Dpi getScreenDpi(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return Dpi.MDPI;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return Dpi.HDPI;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return Dpi.XHDPI;
        }
        return Dpi.XXHDPI;
    }

    public static int getPixelsFromDp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The module's caption in Global.currentLanguage; "" for an action type without a look'n'feel
     * row or without a caption in that language.
     */
    public static String getTitle(int actionType, SQLiteDataHelper helper) {
        String[] entry = LooknFeelModel.TABLE.get(actionType);
        if (entry == null) {
            return "";
        }
        LooknFeelModel model = helper.getLooknFeelDAO().queryForId(Integer.parseInt(entry[0]));
        return model == null ? "" : model.getTitle();
    }

    /**
     * A module without a look'n'feel row counts as public.
     */
    public static boolean isModulePublic(int actionType, SQLiteDataHelper helper) {
        return helper.getPreparedQueries().isModuleActive(Global.currentLanguage, actionType);
    }

    public static boolean isNotificationModule(int actionType) {
        for (int module : LooknFeelModel.NOTIFICATION_MODULES) {
            if (module == actionType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unread items behind a module: the unread push notifications of all events for the
     * notification modules, plus the unread invitations for the invitation modules, and the new
     * matches of the local user for suggest and swipe. Other modules have no badge (0).
     */
    public static int getBadgeCount(int actionType, SQLiteDataHelper helper) {
        int count = 0;
        if (isNotificationModule(actionType)) {
            count += helper.getAllNotReadNotifications(Global.currentLanguage, 0);
        }
        for (int module : LooknFeelModel.INVITATION_MODULES) {
            if (module == actionType) {
                count += helper.getAllNotReadInvitations();
            }
        }
        for (int module : LooknFeelModel.SUGGEST_AND_SWIPE_MODULES) {
            if (module == actionType) {
                count += helper.getAllNotReadMatches(NetworkingUtils.ensureSelfUserExist(helper));
            }
        }
        return count;
    }

    /**
     * Unread push notifications of one event, together with those sent to every event.
     */
    public static int getBadgeCountForEvent(int eventId, SQLiteDataHelper helper) {
        return helper.getAllNotReadNotifications(Global.currentLanguage, eventId);
    }

    public static int getActionBarColor(SQLiteDataHelper helper) {
        return helper.getPreparedQueries().getLooknFeelColor(ACTION_BAR_ID, COLOR_TYPE_BACKGROUND);
    }

    /**
     * The action bar color, darkened as the status bar above it.
     */
    public static int getStatusBarColor(SQLiteDataHelper helper) {
        float[] hsv = new float[3];
        Color.colorToHSV(getActionBarColor(helper), hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public static int getCategoryBarColor(SQLiteDataHelper helper) {
        return helper.getPreparedQueries().getLooknFeelColor(ACTION_BAR_ID, COLOR_TYPE_CATEGORY_BAR);
    }

    /**
     * The category bar color; the action bar color when the decor gives no category bar color.
     */
    public static int getListHeaderColor(SQLiteDataHelper helper) {
        int color = getCategoryBarColor(helper);
        return color == NO_COLOR ? getActionBarColor(helper) : color;
    }

    public static int getInteractiveTextColor(SQLiteDataHelper helper) {
        return helper.getPreparedQueries().getLooknFeelColor(INTERACTIVE_TEXT_ID, COLOR_TYPE_FONT);
    }

    /**
     * The font color of a look'n'feel row, e.g. a module row ("501") or the tags button ("103").
     */
    public static int getFontColor(SQLiteDataHelper helper, String looknFeelId) {
        return helper.getPreparedQueries().getLooknFeelColor(looknFeelId, COLOR_TYPE_FONT);
    }

    /**
     * The favorite mark in lists: the decor color of the favorite button for a favorite item, the
     * app's gray for the others.
     */
    public static int getFavoriteListColor(boolean isFavorite, SQLiteDataHelper helper, Context context) {
        if (isFavorite) {
            return helper.getPreparedQueries().getLooknFeelColor(FAVORITE_ID, COLOR_TYPE_BACKGROUND);
        }
        return context.getResources().getColor(R.color.favorite_inactive);
    }

    public static Drawable getDrawableForColor(SQLiteDataHelper helper, String looknFeelId) {
        return new ColorDrawable(helper.getPreparedQueries().getLooknFeelColor(looknFeelId, COLOR_TYPE_BACKGROUND));
    }

    /**
     * The downloaded decor image with this id (as PreparedQueries.getLooknFeelImage gives it), shown
     * at the density of the bucket it was downloaded for. Null when there is no such image.
     */
    public static Drawable getDrawableForImage(Context context, int imageId) {
        if (imageId <= 0) {
            return null;
        }
        File file = ImageUtils.getDecorFile(imageId);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        bitmap.setDensity(getScreenDpi(context).getDensity());
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A background of the given color that darkens while pressed, focused or selected.
     */
    public static Drawable getMaskedSelector(int color) {
        Drawable masked = new LayerDrawable(new Drawable[]{new ColorDrawable(color), new ColorDrawable(SELECTOR_MASK_COLOR)});
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, masked);
        selector.addState(new int[]{android.R.attr.state_focused}, masked);
        selector.addState(new int[]{android.R.attr.state_selected}, masked);
        selector.addState(new int[]{}, new ColorDrawable(color));
        return selector;
    }

    /**
     * A null drawable clears the background.
     */
    public static void setBgDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * 0 for the type-one home buttons, 1 for type two.
     */
    public static int getHomeButtonType(SQLiteDataHelper helper) {
        return parseInt(getApplicationParameter(helper, LooknFeelParameter.TYPE_HOME_BUTTON_TYPE), 0);
    }

    public static int getHomeCountOfButtonsRow(SQLiteDataHelper helper) {
        return getHomeButtonType(helper) == 0 ? HOME_ROWS_BUTTON_TYPE_ONE : HOME_ROWS_BUTTON_TYPE_TWO;
    }

    public static int getHomeButtonsCountOnPage(SQLiteDataHelper helper) {
        return getHomeCountOfButtonsRow(helper) * HOME_COLUMNS;
    }

    public static boolean isSponsorFeedTurnOnAnimation(SQLiteDataHelper helper) {
        String value = getApplicationParameter(helper, LooknFeelParameter.TYPE_SPONSOR_FEED_TURN_ON_ANIMATION);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * In milliseconds; the decor gives seconds.
     */
    public static int getSponsorFeedAnimationInterval(SQLiteDataHelper helper) {
        return 1000 * parseInt(getApplicationParameter(helper, LooknFeelParameter.TYPE_SPONSOR_FEED_ANIMATION_INTERVAL),
                DEFAULT_SPONSOR_FEED_INTERVAL_SECONDS);
    }

    public static int getSponsorFeedDisplayedItems(SQLiteDataHelper helper) {
        return parseInt(getApplicationParameter(helper, LooknFeelParameter.TYPE_SPONSOR_FEED_DISPLAYED_ITEMS),
                DEFAULT_SPONSOR_FEED_DISPLAYED_ITEMS);
    }

    private static String getApplicationParameter(SQLiteDataHelper helper, int type) {
        return helper.getPreparedQueries().getLooknFeelParameter(APPLICATION_ID, type);
    }

    private static int parseInt(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
