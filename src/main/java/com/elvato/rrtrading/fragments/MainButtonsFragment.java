/*
 * Builds the home screen's column of module buttons from look-and-feel data. The model ids and
 * button style come from the arguments, and the rows are filled in onActivityCreated, so the host
 * activity must implement OpenNavigationDrawerInterface by then. For each button the query returns
 * in the current language, it inflates a button with a background colour, an uppercased label, a
 * font colour and an action type stored in its tag. Buttons of four action types get a badge whose
 * count comes from LFUtils. Clicking a button either opens the drawer through the host or launches
 * the module for its action type. updateBadge is public so counts can be refreshed after the list
 * is built.
 */
package com.elvato.rrtrading.fragments;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.BadgeView;

import java.util.HashSet;
import java.util.Set;

public class MainButtonsFragment extends BaseFragment {
    public static final String MODEL_IDS = "model_ids";
    public static final String ARG_TYPE = "type";
    /**
     * Only TYPE_ONE selects the type-one layout and height; any other argument value, including a
     * missing one (0), gives type two.
     */
    public static final int TYPE_ONE = 1001;
    public static final int TYPE_TWO = 1002;

    private int[] modelIds;
    private boolean isButtonTypeOne;
    private LayoutInflater inflater;
    private LinearLayout row;
    private LinearLayout view;
    /**
     * Buttons per row. With 1, every button after the first starts a new row.
     */
    private final int COUNT_OF_COLUMNS = 1;
    private BadgeView connectBadge, messagesBadge, publicMessagesBadge, matchesBadge;

    public interface OpenNavigationDrawerInterface {
        void open();
    }

    /**
     * Columns requested from the button query; actionType and localizedLFTitle are looked up by
     * name below.
     */
    private final String[] COLUMNS = new String[]{"_id", "actionType", "localizedLFTitle"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry MODEL_IDS, because the array is iterated in onActivityCreated.
        modelIds = getArguments().getIntArray(MODEL_IDS);
        isButtonTypeOne = getArguments().getInt(ARG_TYPE) == TYPE_ONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = (int) inflater.getContext().getResources().getDimension(R.dimen.base_margin_half);
        view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding goes on the top and sides only; the rows below add no bottom spacing.
        view.setPadding(padding, padding, padding, 0);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fails fast when the host cannot open the drawer that action type 60 asks for.
        if (!(getActivity() instanceof OpenNavigationDrawerInterface))
            throw new IllegalArgumentException("Activity must implement OpenNavigationDrawerInterface interface");
        openNavigationDrawerInterface = (OpenNavigationDrawerInterface) getActivity();
        inflater = LayoutInflater.from(getActivity());
        SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
        try {
            SQLiteDataHelper.PreparedQueries preparedQueries = dataHelper.getPreparedQueries();
            int buttonsCountOnPage = LFUtils.getHomeButtonsCountOnPage(dataHelper);
            int buttonHeight = (int) getActivity().getResources().getDimension(
                    isButtonTypeOne ? R.dimen.home_button_height_type_one : R.dimen.home_button_height_type_two
            );
            // One LayoutParams object with weight 1 is shared by each button and filler, so a
            // button and its filler split the row width equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

            // Duplicate model ids collapse here before they reach the query.
            Set<Integer> ids = new HashSet<>();
            for (int modelId : modelIds) {
                ids.add(modelId);
            }

            // A row exists before the cursor is read, so the first button has somewhere to go.
            createNewRow(buttonHeight);
            Cursor cursor = preparedQueries.getLooknFeelButtons(Global.currentLanguage, ids, COLUMNS);
            try {
                // An empty result leaves the container with no rows.
                if (cursor.moveToFirst()) {
                    int index = 0;
                    int actionTypeColumnIndex = cursor.getColumnIndex("actionType");
                    int labelColumnIndex = cursor.getColumnIndex("localizedLFTitle");
                    do {
                        if (index == COUNT_OF_COLUMNS) {
                            createNewRow(buttonHeight);
                            index = 0;
                        }
                        int type = cursor.getInt(actionTypeColumnIndex);
                        // The first TABLE entry for the action type is the look-and-feel key used
                        // below for the colour, the image and the font colour.
                        String looknFeelId = LooknFeelModel.TABLE.get(type)[0];
                        View button = inflater.inflate(isButtonTypeOne ? R.layout.button_type_one : R.layout.button_type_two, null);
                        button.setVisibility(View.VISIBLE);

                        LinearLayout buttonContainer = (LinearLayout) button.findViewById(R.id.button);
                        // The listener reads the action type back from this tag and casts it to
                        // int.
                        buttonContainer.setTag(type);
                        buttonContainer.setOnClickListener(moduleButtonListener);
                        LFUtils.setBgDrawable(buttonContainer, LFUtils.getMaskedSelector(preparedQueries.getLooknFeelColor(looknFeelId, 1)));

                        ImageView icon = (ImageView) buttonContainer.findViewById(R.id.image);
                        icon.setImageDrawable(LFUtils.getDrawableForImage(getActivity(),
                                preparedQueries.getLooknFeelImage(looknFeelId, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(getActivity()))));
                        // The icon is loaded but kept hidden on home buttons
                        icon.setVisibility(View.GONE);


                        TextView label = (TextView) buttonContainer.findViewById(R.id.title);
                        label.setText(cursor.getString(labelColumnIndex).toUpperCase());
                        label.setTextColor(LFUtils.getFontColor(dataHelper, looknFeelId));
                        label.setTypeface(null, Typeface.BOLD);

                        row.addView(button, layoutParams);

                        // Each badge is filled as soon as it is created; later counts arrive
                        // through updateBadge.
                        if (type == 12) {
                            connectBadge = createBadge(button);
                            updateBadge(type);
                        }
                        if (type == 63) {
                            messagesBadge = createBadge(button);
                            updateBadge(type);
                        }
                        if (type == 61) {
                            publicMessagesBadge = createBadge(button);
                            updateBadge(type);
                        }
                        if (type == 55) {
                            matchesBadge = createBadge(button);
                            updateBadge(type);
                        }

                        // The first button of a row gets a trailing filler, and the row is
                        // attached at that point. A later position attaches its row only on the
                        // last cursor row or when a page holds one button.
                        if (index == 0) {
                            View fill = new View(getActivity());
                            fill.setLayoutParams(layoutParams);
                            row.addView(fill);
                            view.addView(row);
                        } else if (cursor.isLast() || buttonsCountOnPage == 1) {
                            View fill = new View(getActivity());
                            fill.setLayoutParams(layoutParams);
                            row.addView(fill);
                            view.addView(row);
                        }
                        index++;
                    } while (cursor.moveToNext());
                }

            } finally {
                // The cursor is closed even if building a button throws, and the outer finally
                // then releases the helper.
                cursor.close();
            }
        } finally {
            if (dataHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * Set in onActivityCreated; the click listener checks for null before using it.
     */
    private OpenNavigationDrawerInterface openNavigationDrawerInterface;
    private View.OnClickListener moduleButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int looknFeelActionType = (int) v.getTag();
            // Action type 60 opens the navigation drawer instead of a module
            if (looknFeelActionType == 60) {
                if (openNavigationDrawerInterface != null) {
                    openNavigationDrawerInterface.open();
                }
            } else {
                // Other action types look up the config row with id 0 and a title, then hand both
                // to ActivityUnits to launch the module.
                SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
                try {
                    ConfigModel configModel = dataHelper.getConfigDAO().queryForId(0);
                    String title = LFUtils.getTitle(looknFeelActionType, dataHelper);
                    ActivityUnits.goToModuleByActionType(looknFeelActionType, getActivity(), configModel, title);
                } finally {
                    if (dataHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
            }
        }
    };

    /**
     * Replaces the current row with a new, fixed-height horizontal row; it is attached to the
     * container only when a button completes it.
     */
    private void createNewRow(int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(params);
    }

    /**
     * Returns true only when a badge exists for this action type, that is, when a button of that
     * type was built. Otherwise it returns false without touching the database.
     */
    public boolean updateBadge(int looknFeelActionType) {
        BadgeView badgeView = null;
        switch (looknFeelActionType) {
            case 12:
                badgeView = connectBadge;
                break;
            case 63:
                badgeView = messagesBadge;
                break;
            case 55:
                badgeView = matchesBadge;
                break;
            case 61:
                badgeView = publicMessagesBadge;
                break;
        }
        if (badgeView != null) {
            SQLiteDataHelper dataHelper = getHelperInternal();
            try {
                int count = LFUtils.getBadgeCount(looknFeelActionType, dataHelper);
                setTextInBadge(badgeView, count);
            } finally {
                if (dataHelper != null) {
                    releaseHelperInternal();
                }
            }
            return true;
        }
        return false;
    }

    private void setTextInBadge(BadgeView badgeView, int count) {
        if (badgeView != null) {
            // A count of zero or less hides the badge. Single digits are padded with spaces, so 7
            // shows as " 7 " while 12 shows as "12".
            if (count > 0) {
                String text;
                if (count < 10) {
                    text = " %d ";
                } else {
                    text = "%d";
                }
                badgeView.setText(String.format(text, count));
                badgeView.show();
            } else {
                badgeView.hide();
            }
        }
    }

    public BadgeView createBadge(View button) {
        BadgeView badge = new BadgeView(getActivity(), button);
        badge.setTextAppearance(getActivity(), R.style.BadgeHome);

        badge.setBadgePosition(2);
        badge.setTextColor(getResources().getColor(R.color.badge_text_home));
        badge.setBackgroundResource(R.drawable.badge_home);
        badge.setBadgeMargin((int) getResources().getDimension(R.dimen.badge_home));
        // The side padding is 2dp in pixels, and the top padding is minus half of it; for example,
        // 4 px on the sides gives a top padding of -2.
        int savePaddingLeft = LFUtils.getPixelsFromDp(getActivity(), 2);
        int savePaddingBottom = -(int)((float)savePaddingLeft/2);
        badge.setPadding(savePaddingLeft, savePaddingBottom,savePaddingLeft,0);
        badge.setGravity(Gravity.CENTER);
        return badge;

    }

}
