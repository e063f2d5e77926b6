package com.elvato.rrtrading.activities;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.utils.ViewUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The base class for all activities that show fragments in tabs.
 */
public abstract class TabActivity extends BaseActivity {

    protected static final String TAG = "TabActivity";

    /**
     * Interface definition through which we can handle tab click events
     */
    public static interface OnTabSelectedListener {
        /**
         * Called when someone click on tab indicator. Return true if click is handled, false
         * otherwise..
         */
        boolean onTabSelected();
    }

    public static interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * Class which hold information about its own tab
     */
    public class FragmentTab {
        /** Tab fragment */
        private BaseFragment fr;
        /** Tab layout, this will be showed in tab indicator area */
        private View indicator;

        private String tabTitle;

        private OnTabSelectedListener onSelectTabListener;

        private OnTabClickListener onTabClickListener;

        private boolean enabled = true;

        public String getTabTitle() {
            return tabTitle;
        }

        public void setTabTitle(String tabTitle) {
            this.tabTitle = tabTitle;
        }

        public BaseFragment getFr() {
            return fr;
        }

        public void setFragment(BaseFragment fr) {
            this.fr = fr;
        }

        public View getIndicator() {
            return indicator;
        }

        /**
         * Applies the stored enabled flag, so setEnabled may be called before or after the
         * indicator is set.
         */
        public void setTabIndicator(View indicator) {
            this.indicator = indicator;
            if (this.indicator != null) {
                this.indicator.setEnabled(enabled);
            }
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Only changes the flag and the view; reselection is left to updateTabsSelection.
         */
        public void setEnabled(boolean enabled) {
            if (indicator != null) {
                indicator.setEnabled(enabled);
            }
            this.enabled = enabled;
        }

        public void setOnSelectTabListener(OnTabSelectedListener onSelectTabListener) {
            this.onSelectTabListener = onSelectTabListener;
        }

        private OnTabSelectedListener getOnSelectTabListener() {
            return this.onSelectTabListener;
        }

        public void setOnTabClickListener(OnTabClickListener listener) {
            onTabClickListener = listener;
        }

        public OnTabClickListener getOnTabClickListener() {
            return onTabClickListener;
        }
    }

    private FragmentManager mManager;

    private LinearLayout tabsContainer;

    private HashMap<View, FragmentTab> tabs;

    private FragmentTab currentTab;

    private LayoutInflater inflater;

    private LinearLayout.LayoutParams cachedLinearParams;

    /**
     * Selection runs first, so the tab's click listener sees the updated current tab; the hook and
     * onTabClick still run when the select listener consumes the click or the current tab is
     * clicked again.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTabByItsIndicator(v);
            newTabWasSelectedByUser();
            FragmentTab f = tabs.get(v);
            if(f != null && f.getOnTabClickListener() != null) {
                f.getOnTabClickListener().onTabClick((Integer) v.getTag(R.id.tab_position));
            }
        }
    };

    private int tabsCount;
    private int currentTabPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get new fragment manager instance
        mManager = getSupportFragmentManager();

        // create map of indicators and tabs
        tabs = new HashMap<View, FragmentTab>(3);

        // set inflater
        inflater = LayoutInflater.from(this);

        // get tabs container - layout where tabs must be added
        tabsContainer = (LinearLayout) findViewById(R.id.tabs_container);

        // One params object is shared by every indicator: full height, zero-priority width plus
        // weight 1, so the tabs split the container width equally.
        cachedLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        cachedLinearParams.weight = 1;
    }

    public FragmentTab getCurrentTab() {
        return currentTab;
    }

    protected int getTabsCount() {
        return tabsCount;
    }

    protected int getCurrentTabPosition() {
        return currentTabPosition;
    }

    /**
     * Adds a tab. The first added tab gets selected.
     */
    public void addTab(FragmentTab fr) {
        // A tab given no indicator gets the default one, labelled with its title.
        if (fr.getIndicator() == null) {
            fr.setTabIndicator(createTabIndicator(0, fr.getTabTitle()));
        }
        View tabIn = fr.getIndicator();
        // Position is the map size before insertion, so tabs get 0, 1, 2 in add order. Re-adding
        // the same indicator replaces its entry and repeats a position, while tabsCount still
        // grows.
        tabIn.setTag(R.id.tab_position, tabs.size());
        tabs.put(tabIn, fr);
        tabIn.setOnClickListener(tabClickListener);
        
        tabIn.setLayoutParams(cachedLinearParams);
        tabsContainer.addView(tabIn);

        Log.d(TAG, "---> addTab(): " + fr.hashCode());

        // fragment should be added into the Fragment manager
        mManager.beginTransaction()
                .add(R.id.fragment_container, fr.getFr())
                .hide(fr.getFr())
                .commit();

        // The first tab is force-enabled and selected so currentTab is set. The tab bar is made
        // visible only from the second tab on.
        if (1 == tabs.size()) {
            fr.setEnabled(true);
            selectTabByItsIndicator(fr.getIndicator());
        } else {
            if (0 < tabs.size()) {
                ((View) tabsContainer.getParent()).setVisibility(View.VISIBLE);
            }
        }

        tabsCount++;
    }

    public void hideTabs() {
        ((View) tabsContainer.getParent()).setVisibility(View.GONE);
    }

    public void showTabs() {
        ((View) tabsContainer.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Update tab positions. Used for updating positions after some tab is removed or disabled
     */
    protected void updateTabsSelection() {
        // check if current tab is not active
        boolean hasNotEnabledTabs;

        // Requires at least one added tab, since currentTab is set only by a selection. Nothing
        // happens while the current tab is still enabled.
        if (!currentTab.isEnabled()) {
            // in any case, we should set new current tab
            if (tabs.size() == 1) {
                getTabByPosition(0).setEnabled(true);
            } else if (tabs.size() > 1) {
                hasNotEnabledTabs = false;
                // set current tab to the first active tab
                for (FragmentTab tab : tabs.values()) {
                    if (tab.isEnabled()) {
                        // finally we've found an enabled tab, select it
                        selectTabByItsIndicator(tab.getIndicator());
                        // Despite its name, hasNotEnabledTabs becomes true once an enabled tab has
                        // been found.
                        hasNotEnabledTabs = true;
                        break;
                    }
                }

                // check if all tabs are disabled
                if (!hasNotEnabledTabs) {
                    // select the first tab
                    FragmentTab tab = getTabByPosition(0);
                    // When every tab is disabled, position 0 is re-enabled so a tab can always be
                    // shown.
                    tab.setEnabled(true);
                    selectTabByItsIndicator(tab.getIndicator());
                }
            }
        }
    }

    protected void selectTabManually(FragmentTab fragmentTab) {
        Log.d(TAG, "---> selectTabManually() - " + fragmentTab.hashCode());
        // Tabs whose indicator was never added are ignored.
        if (tabs.containsKey(fragmentTab.getIndicator())) {
            selectTabByItsIndicator(fragmentTab.getIndicator());
        }
    }

    protected FragmentTab getTabByPosition(int tabPosition) {
        FragmentTab res = null;
        // Positions are child indexes in the container. If the child is a wrapper, its first child
        // is tried as the key. Returns null for an out-of-range index or no match.
        View indicator = tabsContainer.getChildAt(tabPosition);
        if (indicator != null) {
            res = tabs.get(indicator);
        }

        if (res == null && indicator != null && indicator instanceof ViewGroup) {
            indicator = ((ViewGroup) indicator).getChildAt(0);
            res = tabs.get(indicator);
        }
        return res;
    }

    protected void newTabWasSelectedByUser() {

    }

    /**
     * The current fragment gets the back event first; this needs a current tab.
     */
    @Override
    public void onBackPressed() {
        // pass back event to current tab
        if (!currentTab.getFr().consumeBackEvent()) {
            //back event was not handled by fragment, than let activity to deal with it
            super.onBackPressed();
        }
    }

    /**
     * Notify tab indicators and fragments about unselected state.
     */
    private void unSelectAllTabs() {
        for (FragmentTab tab : tabs.values()) {
            tab.getIndicator().setSelected(false);
            tab.getFr().onInvisible();

            // Each tab is hidden in its own commit, including the one about to be shown. Hidden
            // tabs still get onInvisible.
            mManager.beginTransaction()
                    .hide(tab.getFr())
                    .commit();
        }
    }

    /**
     * Inflate default tab indicator
     */
    protected View initTabIndicator(int id) {
        // Inflated against the container for its layout params but not attached; addTab attaches
        // it.
        View indicator = inflater.inflate(R.layout.tab_indicator, tabsContainer, false);
        ImageView image = (ImageView) indicator.findViewById(R.id.tab_image);
        // Ids of zero or below skip the resource lookup and show a transparent drawable.
        Drawable drawable = id > 0 ? getResources().getDrawable(id) : new ColorDrawable(getResources()
                .getColor(android.R.color.transparent));
        image.setImageDrawable(drawable);

        return indicator;
    }

    /**
     * Inflate default tab indicator
     */
    protected View createTabIndicator(int imageId, int stringId) {
        View indicator = initTabIndicator(imageId);

        TextView text = (TextView) indicator.findViewById(R.id.tab_text);
        text.setText(stringId);

        return indicator;
    }

    /**
     * Inflate default tab indicator
     */
    protected View createTabIndicator(int resId, String text) {
        View indicator = initTabIndicator(resId);

        TextView textTV = (TextView) indicator.findViewById(R.id.tab_text);
        textTV.setText(text);

        return indicator;
    }

    /**
     * Select specified tab. Must be called in listeners or in callback
     */
    private void selectTabByItsIndicator(View currentTabIndicator) {
        final FragmentTab clickedTab = tabs.get(currentTabIndicator);
        // The position is stored before the select listener can consume the selection. A consumed
        // selection therefore leaves currentTabPosition changed but currentTab unchanged.
        currentTabPosition = (Integer) currentTabIndicator.getTag(R.id.tab_position);

        Log.d(TAG, "---> tabClickListener.onClick() for tab: " + clickedTab.hashCode());

        if (clickedTab.getOnSelectTabListener() != null) {
            // A listener returning true stops everything else: no keyboard hiding and no tab
            // switch.
            if (clickedTab.getOnSelectTabListener().onTabSelected()) {
                return;
            }
        }

        ViewUtils.hideSoftKeyboard(this);

        // Clicking the current tab refreshes it instead of switching.
        if (currentTab == clickedTab) {// current tab was clicked again
            currentTab.getFr().refreshState();
        } else { //not current tab was clicked
            // currentTab is assigned before every tab is hidden, so the show must follow the hide
            // commits or the new tab would stay hidden.
            currentTab = clickedTab;
            unSelectAllTabs();

            currentTab.getIndicator().setSelected(true);
            mManager.beginTransaction()
                    .show(currentTab.getFr())
                    .commit();
            currentTab.getFr().onVisible();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.tab_activty;
    }
}
