/*
 * Shows a tabbed timeline screen: a ViewPager whose pages are TimeLineListFragment instances built
 * by initFragments, with tabs drawn by a PagerSlidingTabStrip. Each time the activity starts, a
 * background GetTimeLineMessagesTask checks the server and shows the refresh button when it
 * reports true. Tapping refresh reloads the messages, then either rebuilds the pages or refreshes
 * them. Only the visible page reloads at once; the others are flagged in isNeedUpdateFragments and
 * reload when selected. Search text goes only to the page that was current when the search field
 * opened, and posting needs an external login flag kept in shared preferences.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.astuetz.PagerSlidingTabStrip;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;
import com.elvato.rrtrading.adapters.TimeLineCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment;
import com.elvato.rrtrading.fragments.TimeLineListFragment;
import com.elvato.rrtrading.interfaces.UpdateInterface;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.tasks.GetTimeLineMessagesTask;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.SearchViewStyle;

import java.util.ArrayList;
import java.util.List;

public class TimeLineActivity extends BaseActivity implements TimeLineCursorAdapter.UpdateFragmentListener {

  /**
   * Page positions in the order initFragments adds them when a user exists and tags are shown.
   */
  private final int FULL = 0, FAVORITES = 1, MY = 2, FILTERS = 3;
  private ViewPager viewPager;
  private List<String> pageTitles = new ArrayList<>();
  /**
   * currentUserId is -1 when ensureSelfUserExist finds no user. countOfFragments is the largest
   * possible number of pages.
   */
  private int currentUserId, countOfFragments = 4;
  private PagerSlidingTabStrip titles;
  private ArrayList<BaseFragment> fragments;
  /**
   * Sized from countOfFragments, which is already 4 here because field initializers run in
   * declaration order. Each entry is one page that must reload the next time it is selected.
   */
  private boolean[] isNeedUpdateFragments = new boolean[countOfFragments];
  private MenuItem searchItem;
  private View searchEditFrame;
  private Button newMessage, refresh;
  /**
   * Stays -1 until the global layout listener first reads the visibility of the search edit frame.
   */
  private int currentSearchVisibility = -1;
  private int currentFragmentForSearch = 0;
  private GetTimeLineMessagesTask checkNewMessages = null;
  private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
    @Override
    public boolean onQueryTextSubmit(String query) {
      // Returning false leaves submit handling to the SearchView, because results already update
      // as the text changes.
      return false;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
      // Forwards the text while the field is open or not empty. updateSearch still requires that
      // the field is open and the page matches.
      if(currentSearchVisibility == View.VISIBLE || !TextUtils.isEmpty(newText))
        updateSearch(newText, viewPager.getCurrentItem());
      return true;
    }
  };

  private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrollStateChanged(int i) {}

    @Override
    public void onPageScrolled(int i, float v, int i2) {}

    @Override
    public void onPageSelected(int position) {
      // Collapsing the search fires onMenuItemActionCollapse, which clears the search on the page
      // it was opened on.
      if(currentSearchVisibility == View.VISIBLE)
        MenuItemCompat.collapseActionView(searchItem);
      if (isTagsAvailable)
        setSubTitle(position == (currentUserId != -1 ? 3 : 1) ? filterFragment.getSubTitle() : null);
      // Stale pages reload lazily here, and the flag is cleared first so each one reloads only
      // once.
      if(isNeedUpdateFragments[position]){
        isNeedUpdateFragments[position] = false;
        updateFragment(position);
      }
    }
  };

  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()){
        case R.id.new_message: SQLiteDataHelper databaseHelper = getHelperInternal(TimeLineActivity.this);
          try {
            SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // The login flag lives in the private preferences file named after the package. A
            // missing key counts as not logged in.
            boolean externallyLoggedIn = pref.getBoolean("externallyLoggedIn", false);
            if (!externallyLoggedIn){
              ExternalLoginDialogFragment dialog = ExternalLoginDialogFragment.newInstance(true, true);
              dialog.setListener(new ExternalLoginDialogFragment.OnLoginListener() {
                @Override
                public void onSuccess(int userId) {
                  SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                  // commit writes the flag synchronously before the fetch starts. The stored
                  // timestamp key is removed so the following task runs without it.
                  pref.edit().putBoolean("externallyLoggedIn", true).commit();
                  pref.edit().remove("time_line_messages_timestamp").apply();

                  new GetTimeLineMessagesTask(TimeLineActivity.this, true, false) {
                    @Override
                    protected void onPostExecute(final Boolean success) {
                      super.onPostExecute(success);
                      // After the fetch, the pages are rebuilt, which adds the Cheers and My posts
                      // tabs once a user exists. Then the compose screen opens with the intent's
                      // title passed along.
                      userLoggedInListener.update();
                      startActivity(new Intent(TimeLineActivity.this, TimeLineNewMessageActivity.class).putExtra("title", getIntent().getStringExtra("title")));
                    }
                  }.execute();
                }

                @Override
                public void onCancel() {

                }
              });
              dialog.show(getSupportFragmentManager(),"LOGIN_DIALOG");
            } else {
              startActivity(new Intent(TimeLineActivity.this, TimeLineNewMessageActivity.class).putExtra("title", getIntent().getStringExtra("title")));
            }
          } finally {
            if (databaseHelper != null)
              releaseHelperInternal();
          }

          break;
        // Manual refresh hides the button once the fetch ends, whatever the outcome. Tag
        // visibility is recomputed only when the fetch succeeds.
        case R.id.update: new GetTimeLineMessagesTask(TimeLineActivity.this, true, false) {
          @Override
          protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            refresh.setVisibility(View.GONE);
            if (success) {
              SQLiteDataHelper databaseHelper = getHelperInternal(TimeLineActivity.this);
              // The old value is kept so a change in tag visibility can be detected after the
              // query.
              final boolean wasTagsAvailable = isTagsAvailable;
              try {
                ConfigModel model = databaseHelper.getConfigDAO().queryForId(0);
                // Tags count as available only when both the prepared query and the config flag
                // say so.
                isTagsAvailable = databaseHelper.getPreparedQueries().tagsIsVisible(66, 0, false, Global.currentLanguage, false) && model.isTimeLineTagsEnabled();
              } finally {
                if (databaseHelper != null)
                  releaseHelperInternal();
              }
              // When tag visibility changes, the Filter tab has to be added or removed, so the
              // adapter is rebuilt. Otherwise the pages are just refreshed.
              if (wasTagsAvailable != isTagsAvailable)
                initFragments();
              else
                updateFragments(false);
            }
          }
        }.execute();
          break;
      }
    }
  };

  /**
   * Passed to every page. It rebuilds the pages and hides the refresh button. Its Parcelable
   * methods write nothing.
   */
  private UpdateInterface userLoggedInListener = new UpdateInterface() {

    @Override
    public void update() {
      initFragments();
      if (refresh != null)
        refresh.setVisibility(View.GONE);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
  };

  /**
   * Passed to every page. It refreshes all pages and hides the refresh button.
   */
  private UpdateInterface updateFragmentListener = new UpdateInterface() {

    @Override
    public void update() {
      updateFragments(true);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
  };

  private boolean isTagsAvailable;
  /**
   * fullFragment is created once and reused across rebuilds. filterFragment is recreated on each
   * rebuild that shows tags, so its subtitle belongs to the current filter page.
   */
  private TimeLineListFragment filterFragment, fullFragment;
  private String title;

  @SuppressWarnings("ConstantConditions")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The helper is released in finally even if a query throws. The title from the intent wins,
    // and an empty one falls back to the stored title.
    SQLiteDataHelper databaseHelper = getHelperInternal(this);
    try {
      ConfigModel model = databaseHelper.getConfigDAO().queryForId(0);
      final String title = getIntent().getStringExtra("title");
      this.title = TextUtils.isEmpty(title) ? LFUtils.getTitle(66, databaseHelper) : title;
      setTitle(this.title);
      isTagsAvailable = databaseHelper.getPreparedQueries().tagsIsVisible(66, 0, false, Global.currentLanguage, false) && model.isTimeLineTagsEnabled();
      // All flags start false. initFragments later marks them and reloads the current page.
      setIsNeedUpdateFragments(false);
    } finally {
      if (databaseHelper != null)
        releaseHelperInternal();
    }
    // fragments and viewPager must be set before initFragments, which fills the one and sets an
    // adapter on the other.
    fragments = new ArrayList<>();
    viewPager = (ViewPager)findViewById(R.id.pages);
    initFragments();
    newMessage = (Button) findViewById(R.id.new_message);
    newMessage.setOnClickListener(onClickListener);
    refresh = (Button) findViewById(R.id.update);
    refresh.setOnClickListener(onClickListener);
    // Removing the transformation method drops the button theme's all-caps text. On API 21+ the
    // null state list animator removes the press elevation animation.
    refresh.setTransformationMethod(null);
    refresh.setTypeface(Typeface.DEFAULT);
    if (Build.VERSION.SDK_INT >= 21) {
      refresh.setStateListAnimator(null);
    }
    ((GradientDrawable)((LayerDrawable) refresh.getBackground()).findDrawableByLayerId(R.id.background)).setColor(getActionBarBgColor());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start, so returning to the screen checks again for new messages.
    checkNewMessages();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.time_line_activity, menu);
    searchItem = menu.findItem(R.id.action_search);
    searchItem.setVisible(true);
    // Styled white to sit on the action bar. Query changes go to onQueryTextListener.
    SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    SearchViewStyle.on(searchView).setCursorColor(Color.WHITE)
            .setTextColor(Color.WHITE)
            .setHintTextColor(Color.WHITE)
            .setCloseBtnImageResource(R.drawable.ic_cancel_white)
            .setSearchHintDrawable(R.drawable.ic_search_white);
    searchView.setOnQueryTextListener(onQueryTextListener);
    MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
      }
      @Override
      public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Clears the search on the page where it was opened, which may differ from the current
        // page after a swipe.
        updateSearch(null, currentFragmentForSearch);
        return true;
      }
    });

    searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
    searchEditFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      // Kept per listener so that only real visibility changes act, not every layout pass.
      int oldVisibility = -1;
      @Override
      public void onGlobalLayout() {
        currentSearchVisibility = searchEditFrame.getVisibility();
        if(currentSearchVisibility != oldVisibility) {
          oldVisibility = currentSearchVisibility;
          // Opening records the current page as the search target. Closing hides the progress bar.
          if(currentSearchVisibility == View.VISIBLE)
            currentFragmentForSearch = viewPager.getCurrentItem();
          else
            updateProgressBarVisibility(false);
        }
      }
    });
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A returning screen that updated or removed an item triggers a refresh of every page.
    if (isResultUpdated(data) || isResultRemoved(data))
      onPerformDiffUpdatedResult();
    // If no user existed, check again after the other screen returns. When a user now exists,
    // rebuild the pages to add the user tabs.
    if (currentUserId == -1) {
      SQLiteDataHelper databaseHelper = getHelperInternal(this);
      try {
        currentUserId = NetworkingUtils.ensureSelfUserExist(databaseHelper);
      } finally {
        if (databaseHelper != null)
          releaseHelperInternal();
      }
      if (currentUserId != -1)
        userLoggedInListener.update();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void checkNewMessages() {
    if (checkNewMessages != null)
      checkNewMessages = null;
    // The flags (false, true) make this a background check. A true result shows the refresh
    // button, and false or null from the base class hides it.
    checkNewMessages = new GetTimeLineMessagesTask(this, false, true) {

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (refresh != null)
          refresh.setVisibility(result ? View.VISIBLE : View.GONE);
      }
    };
    checkNewMessages.execute();
  }

  @Override
  public void updateFragments(boolean hideRefresh) {
    if (hideRefresh && refresh != null)
      refresh.setVisibility(View.GONE);
    setIsNeedUpdateFragments(true);
    isNeedUpdateFragments[viewPager.getCurrentItem()] = false;
    updateFragment(viewPager.getCurrentItem());
  }

  private void updateSearch(String text, int position) {
    // Text is applied only while the field is open and only to the page recorded when it opened.
    if (currentSearchVisibility == View.VISIBLE && position == this.currentFragmentForSearch) {
      TimeLineListFragment item = (TimeLineListFragment) ((FragmentPageAdapter) viewPager.getAdapter()).getItem(position);
      item.updateSearch(text);
    }
  }

  private void updateFragment(int position) {
    // The cast requires every adapter item to be a TimeLineListFragment, which initFragments
    // ensures.
    TimeLineListFragment item = (TimeLineListFragment) ((FragmentPageAdapter) viewPager.getAdapter()).getItem(position);
    item.update();
  }

  private void setIsNeedUpdateFragments(boolean isNeedUpdate) {
    for(int i = 0; i < countOfFragments; i++)
      isNeedUpdateFragments[i] = isNeedUpdate;
  }

  private void initFragments() {
    // Lists are cleared so a rebuild does not append duplicate pages and titles.
    if (fragments.size() > 0) {
      fragments.clear();
      pageTitles.clear();
    }
    SQLiteDataHelper databaseHelper = getHelperInternal(this);
    try {
      // The user id is refreshed on each rebuild. A value of -1 leaves only the All tab and the
      // optional Filter tab.
      currentUserId = NetworkingUtils.ensureSelfUserExist(databaseHelper);
    } finally {
      if (databaseHelper != null)
        releaseHelperInternal();
    }
    if (fullFragment == null)
      fullFragment = TimeLineListFragment.newInstance(TimeLineListFragment.Mode.ALL, title, userLoggedInListener, updateFragmentListener);
    fragments.add(fullFragment);
    pageTitles.add(getString(R.string.all));
    if (currentUserId != -1) {
      fragments.add(TimeLineListFragment.newInstance(TimeLineListFragment.Mode.FAVORITE, title, userLoggedInListener, updateFragmentListener));
      pageTitles.add(getString(R.string.timeline_cheers));
      fragments.add(TimeLineListFragment.newInstance(TimeLineListFragment.Mode.MY, title, userLoggedInListener, updateFragmentListener));
      pageTitles.add(getString(R.string.timeline_my_posts));
    }

    if (isTagsAvailable) {
      filterFragment = TimeLineListFragment.newInstance(TimeLineListFragment.Mode.FILTERS, title, userLoggedInListener, updateFragmentListener);
      fragments.add(filterFragment);
      pageTitles.add(getString(R.string.tab_filter));
    }
    // A new adapter replaces the old page set. For example, logged out with tags gives two pages
    // (All, Filter), while logged out without tags gives one page and the tab strip is hidden.
    viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragments, pageTitles));
    titles = (PagerSlidingTabStrip) findViewById(R.id.titles);
    titles.setBackgroundColor(getResources().getColor(R.color.tab_background));
    titles.setDividerColor(getResources().getColor(R.color.tab_divider));
    titles.setTextColor(getResources().getColor(R.color.tab_text));
    titles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
    titles.setViewPager(viewPager);
    titles.setOnPageChangeListener(pagerListener);
    titles.setVisibility(pageTitles.size() != 1 ? View.VISIBLE : View.GONE);
    // Marks every page stale and reloads the current one, because the page set may have changed.
    updateFragments(false);
  }

  @Override
  protected void onPerformDiffUpdatedResult() {
    // After the base class handles the diff result, the pages are marked stale and the visible one
    // reloads.
    super.onPerformDiffUpdatedResult();
    updateFragments(false);
  }

  @Override
  public int getContentViewId() {
    // Layout that must contain the pages, titles, new_message and update views used in onCreate
    // and initFragments.
    return R.layout.timeline_activity;
  }

  @Override
  public boolean isHidingActionBar() {
    // The action bar stays visible because it holds the search item.
    return false;
  }

  @Override
  public boolean isSomeDetailsActivity() {
    return false;
  }

  @Override
  public int getTopImageHeightForAbAnimation() {
    // No top image here, so the action bar animation gets a height of 0.
    return 0;
  }
}
