/*
 * Shows the details screen for one speaker loaded from the local SQLite database. onCreate binds
 * the views and starts InitDataTask, which runs initData off the main thread to copy the speaker's
 * fields into private fields, and then calls setData on the main thread to build the content: name
 * and photo, company and position, a collapsible description, linked program, novelty and
 * exhibitor rows, contact rows, social icons and sticky favorite buttons. A favorite click writes
 * the flag back through the speakers DAO, onResume re-reads it, and onBackPressed tells the caller
 * whether it changed. When a child screen reports an update or removal, onPerformDiffUpdatedResult
 * checks in the background whether the speaker still qualifies, then reloads, closes the screen,
 * or navigates away. Most database work pairs getHelperInternal with releaseHelperInternal in a
 * finally block.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.CircularImageView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SpeakerDetailsActivity extends BaseActivity {

  /**
   * Parent of the title view, whose current height is reported to the base class for the action
   * bar animation; it is 0 until the layout has been measured.
   */
  private LinearLayout header;

  private CircularImageView image;

  private LayoutInflater inflater;

  /**
   * isFavoriteFromStart is captured once in initData and compared on back; isInEvent drives the
   * event check in the diff update; fullInfoOpen tracks whether the description is expanded.
   */
  private boolean isFavoriteFromStart, isInEvent, fullInfoOpen;

  /**
   * Read from the intent; when true, the diff update also filters by the tag ids passed in
   * "checked_tags_ids".
   */
  private boolean fromSearchByTag = false;

  /**
   * Set in InitDataTask.onPreExecute and cleared in onBackPressed, so a load that finishes after
   * the user leaves does not build views.
   */
  private boolean initDataRun = false;

  private InitDataTask initDataTask = null;

  private ViewGroup itemsContainer, stickyContainer;

  /**
   * id is the speaker key from the "id" extra; eventId comes from the loaded model; baseMarginHalf
   * is a pixel padding used for the social icons and their row.
   */
  private int id, eventId, baseMarginHalf;

  private SpeakerModel model;

  private Button favoriteAdd, favoriteRemove;

  /**
   * Written by initData on the background thread and read by setData on the main thread; a null or
   * empty value hides its row or section.
   */
  private String email, phone, address, title, position, company, fullInfo, tags, twitter, linkedIn,
      webSite;

  private TextView titleView, fullInfoView;

  private LinearLayout positionView, companyView;

  private ImageView fullDescriptionArrow;

  private int interactiveTextColor;

  /**
   * When true, the diff update drops the speaker if the tag query for it comes back empty.
   */
  private boolean filterMode;

  @Override
  public boolean isHidingActionBar() {
    return true;
  }

  @Override
  public int getTopImageHeightForAbAnimation() {
    return header.getHeight();
  }

  @Override
  public boolean isSomeDetailsActivity() {
    return true;
  }

  @Override
  public int getContentViewId() {
    return R.layout.speaker_details;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // An explicit "title" extra wins; otherwise the title comes from LFUtils.getTitle with key 4.
    String title = getIntent().getStringExtra("title");
    SQLiteDataHelper database = getHelperInternal(this);
    try {
      setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(4, database) : title);
    } finally {
      if (database != null) {
        releaseHelperInternal();
      }
    }

    ViewUtils.setDetailsHeaderImage(this, findViewById(R.id.header));

    itemsContainer = (ViewGroup) findViewById(R.id.items_container);
    stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);
    titleView = (TextView) findViewById(R.id.title);
    image = (CircularImageView) findViewById(R.id.image);
    companyView = (LinearLayout) findViewById(R.id.company);
    positionView = (LinearLayout) findViewById(R.id.position);
    // The layout must keep the title directly inside a LinearLayout, since its parent is cast to
    // one here.
    header = (LinearLayout) titleView.getParent();
    fullInfoView = (TextView) findViewById(R.id.full_description_text_view);
    fullDescriptionArrow = (ImageView) findViewById(R.id.full_description_arrow);
    fullDescriptionArrow.setOnClickListener(onClickListener);

    inflater = LayoutInflater.from(this);

    // Loading runs in the background; the views below stay unfilled until setData runs in
    // onPostExecute.
    initDataTask = new InitDataTask();
    initDataTask.safeExecute();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only refreshes when the returned intent marks the data as updated or removed; other results
    // are ignored.
    if (isResultUpdated(data) || isResultRemoved(data)) {
      onPerformDiffUpdatedResult();
    }
  }

  @Override
  public void onBackPressed() {
    // Clearing the flag makes a pending InitDataTask's onPostExecute skip setData.
    if (initDataTask != null) {
      initDataRun = false;
    }
    // No result is set when loading failed, since there is no model to compare.
    if (model != null) {
      Intent intent = getResultIntent();
      if (intent == null) {
        intent = new Intent();
      }
      // True when the flag differs from its value at load time: false at start and true now gives
      // true; false then true then false again gives false.
      intent.putExtra("favorite_is_changed", isFavoriteFromStart != model.isFavorite());
      setResult(10001, intent);
    }
    super.onBackPressed();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Both buttons exist only after setData has run createFavorites, so the first resume before
    // loading finishes is skipped; re-reading the row picks up favorite changes made on other
    // screens.
    if (favoriteAdd != null && favoriteRemove != null) {
      SQLiteDataHelper database = getHelperInternal(this);
      try {
        model = database.getSpeakersDAO().queryForId(id);
        if (model != null) {
          updateFavoritesButtons();
        }
      } finally {
        if (database != null) {
          releaseHelperInternal();
        }
      }
    }
  }

  /**
   * Initializes activity data from database and saves them in private variables. Must be called
   * only from a background thread, not the main thread!
   */
  private void initData() {
    SQLiteDataHelper database = getHelperInternal(this);
    try {
      Bundle mBundle = getIntent().getExtras();
      // Bundle.getInt returns 0 when "id" is missing. If no speaker matches, model is null and the
      // next line throws, which the catch below absorbs; InitDataTask then sees the null model and
      // finishes.
      id = mBundle.getInt("id");
      filterMode = mBundle.getBoolean("filter_mode", false);
      fromSearchByTag = mBundle.getBoolean("from_search_by_tag", false);
      model = database.getSpeakersDAO().queryForId(id);
      eventId = model.getEventId();
      isInEvent = model.isInEvent();
      isFavoriteFromStart = model.isFavorite();
      baseMarginHalf = (int) getResources().getDimension(R.dimen.base_margin_half);
      interactiveTextColor = LFUtils.getInteractiveTextColor(database);
      phone = model.getPhoneNumber();
      webSite = model.getWebsite() == null ? null : model.getWebsite().replaceAll("https?://", "");
      address = model.getAddress();
      // The tag list is fetched as a single string for the current language and this speaker, and
      // is shown as a non-clickable row.
      tags =
          database.getPreparedQueries().getTagsListForDetails(Global.currentLanguage, id, 4,
              false);
      email = model.getEmail();
      twitter = model.getTwitterUrl();
      linkedIn = model.getLinkedinUrl();
      fullInfo = model.getFullInfo();
      position = model.getPosition();
      company = model.getCompanyName();
      // The format places the optional parts with their own trailing space. For example, title
      // "Dr", first "Ann", no insertion and last "Lee" give "Dr " + "Ann" + " " + "" + "Lee" = "Dr
      // Ann Lee"; with insertion "van" it gives "Ann van Lee".
      title =
          String.format("%s%s %s%s",
              TextUtils.isEmpty(model.getNameTitle()) ? "" : String.format("%s ",
                  model.getNameTitle()), model.getFirstName(),
              TextUtils.isEmpty(model.getInsertion()) ? "" : String.format("%s ",
                  model.getInsertion()), model.getLastName());
    } catch (Exception e) {
      // Any failure stops filling fields at that point, leaving later fields at their previous
      // values.
      e.printStackTrace();
    } finally {
      if (database != null) {
        releaseHelperInternal();
      }
    }
  }

  private void setData() {

    updateEventId(model.getEventId());

    // Clearing both containers lets setData run again after a diff-update reload without
    // duplicating sections.
    itemsContainer.removeAllViews();
    stickyContainer.removeAllViews();

    // Title and image.
    if (isVisible(title)) {
      titleView.setText(title);
    } else {
      titleView.setVisibility(View.GONE);
    }
    image.setBorderColor(Color.WHITE);
    image.setBorderWidth(LFUtils.getPixelsFromDp(this, 2));
    AsyncImageLoader.displayImage(image, model.getImageId());

    // Company and position.
    if (isVisible(company)) {
      ((TextView) companyView.findViewById(R.id.text)).setText(company);
      ((ImageView) companyView.findViewById(R.id.icon)).setImageDrawable(getResources()
          .getDrawable(R.drawable.ic_company_white));
      companyView.findViewById(R.id.arrow).setVisibility(View.GONE);
      companyView.setVisibility(View.VISIBLE);
    } else {
      companyView.setVisibility(View.GONE);
    }
    if (isVisible(position)) {
      ((TextView) positionView.findViewById(R.id.text)).setText(position);
      ((ImageView) positionView.findViewById(R.id.icon)).setImageDrawable(getResources()
          .getDrawable(R.drawable.ic_position_white));
      positionView.findViewById(R.id.arrow).setVisibility(View.GONE);
      positionView.setVisibility(View.VISIBLE);
    } else {
      positionView.setVisibility(View.GONE);
    }

    // Description.
    if (isVisible(fullInfo)) {
      // The posted runnable runs after layout, when getLineCount reflects the wrapped text. Text
      // longer than 5 lines is clamped to 5 and the down arrow is shown; shorter text shows no
      // arrow.
      fullInfoView.post(new Runnable() {

        @Override
        public void run() {
          if (fullInfoView.getLineCount() > 5) {
            fullInfoView.setMaxLines(5);
            fullDescriptionArrow.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_arrow_down_black));
            fullDescriptionArrow.setVisibility(View.VISIBLE);
          }
          ((View) fullInfoView.getParent()).setBackgroundColor(getResources().getColor(
              R.color.white));
          fullInfoView.setVisibility(View.VISIBLE);
        }
      });
      // INVISIBLE rather than GONE keeps the view in layout so it can be measured before it is
      // revealed.
      fullInfoView.setVisibility(View.INVISIBLE);
      fullInfoView.setText(fullInfo);
      ViewUtils.setWebUrlPattern(fullInfoView);
      fullInfoView.setLinkTextColor(interactiveTextColor);
    }

    // Programs, Novelties and Exhibitors.
    createPrograms();
    createNovelties();
    createExhibitors();

    // Details.
    if (isVisible(webSite) || isVisible(phone) || isVisible(address) || isVisible(tags)) {
      addDivider(true);
    }
    // The last argument says whether a later row follows, so thin dividers sit only between rows.
    // For example, with a website and tags but no phone or address, the output is website,
    // divider, tags.
    initDetailsButton(webSite, R.id.website, true, R.drawable.ic_web, onClickListener,
        isVisible(phone) || isVisible(address) || isVisible(tags));
    initDetailsButton(phone, R.id.telephone, true, R.drawable.ic_phone, onClickListener,
        isVisible(address) || isVisible(tags));
    // Address and tags get id -1 and no listener, so they keep their layout id and are not
    // clickable.
    initDetailsButton(address, -1, false, R.drawable.ic_address, null, isVisible(tags));
    initDetailsButton(tags, -1, false, R.drawable.ic_tags, null, false);

    // Socials.
    if (isVisible(email) || isVisible(linkedIn) || isVisible(twitter)) {
      addDivider(true);
      createSocials();
    }

    // Add To Favorites.
    addDivider(true);
    createFavorites();
  }

  /**
   * Dispatches on view ids set by the row and button builders; program, exhibitor and novelty rows
   * carry the target id in their tag. Child screens start with request code 0, and their results
   * return through onActivityResult.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.program:
          startActivityForResult(
              new Intent(SpeakerDetailsActivity.this, ProgramDetailsActivity.class).putExtra("id",
                  (Integer) v.getTag()), 0);
          break;
        case R.id.exhibitor:
          startActivityForResult(
              new Intent(SpeakerDetailsActivity.this, ExhibitorDetailsActivity.class).putExtra("id",
                  (Integer) v.getTag()), 0);
          break;
        case R.id.novelty:
          startActivityForResult(
              new Intent(SpeakerDetailsActivity.this, NoveltyDetailsActivity.class).putExtra("id",
                  (Integer) v.getTag()), 0);
          break;
        case R.id.website:
          ActivityUnits.goToWebSite(SpeakerDetailsActivity.this, webSite);
          break;
        case R.id.telephone:
          ActivityUnits.makeCall(SpeakerDetailsActivity.this, phone);
          break;
        case R.id.email:
          // A speakersContact setting of 1 opens the in-app SendEmailActivity with the model's
          // email; any other value hands the address to ActivityUnits.writeEmail.
          if (getConfig().getSpeakersContact() == 1) {
            startActivityForResult(
                new Intent(SpeakerDetailsActivity.this, SendEmailActivity.class).putExtra(
                    "recipient", model.getEmail()), 0);
          } else {
            ActivityUnits.writeEmail(SpeakerDetailsActivity.this, email);
          }
          break;
        case R.id.linkedin:
          ActivityUnits.goToWebSite(SpeakerDetailsActivity.this, linkedIn);
          break;
        case R.id.twitter:
          ActivityUnits.goToWebSite(SpeakerDetailsActivity.this, twitter);
          break;
        case R.id.favorite_add:
          // The button stays disabled during the DAO update, which runs on the main thread;
          // updateFavoritesButtons then swaps which button is shown.
          v.setEnabled(false);
          model.setFavorite(true);
          SQLiteDataHelper database = getHelperInternal(SpeakerDetailsActivity.this);
          try {
            database.getSpeakersDAO().update(model);
            updateFavoritesButtons();
          } finally {
            if (database != null) {
              releaseHelperInternal();
            }
          }
          v.setEnabled(true);
          break;
        case R.id.favorite_remove:
          v.setEnabled(false);
          model.setFavorite(false);
          SQLiteDataHelper database2 = getHelperInternal(SpeakerDetailsActivity.this);
          try {
            database2.getSpeakersDAO().update(model);
            updateFavoritesButtons();
          } finally {
            if (database2 != null) {
              releaseHelperInternal();
            }
          }
          v.setEnabled(true);
          break;
        case R.id.full_description_arrow:
          // Toggles between the 5-line clamp and unlimited lines, flipping the arrow icon to
          // match.
          if (fullInfoOpen) {
            fullInfoView.setMaxLines(5);
            fullDescriptionArrow.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_arrow_down_black));
          } else {
            fullInfoView.setMaxLines(Integer.MAX_VALUE);
            fullDescriptionArrow.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_arrow_up_black));
          }
          fullInfoOpen = !fullInfoOpen;
          break;
        default:
          break;
      }
    }

  };

  /**
   * Exactly one of the two buttons is visible, according to the model's current flag; it requires
   * both buttons and a non-null model.
   */
  private void updateFavoritesButtons() {
    favoriteAdd.setVisibility(model.isFavorite() ? View.GONE : View.VISIBLE);
    favoriteRemove.setVisibility(model.isFavorite() ? View.VISIBLE : View.GONE);
  }

  /**
   * Builds the programs section: nothing is added, not even the divider or caption, when the query
   * returns no rows; thin dividers go between rows only, so 3 programs get 2 dividers.
   */
  private void createPrograms() {

    // Gets programs from database.
    Cursor cursor = null;
    String[] cols = {"_id", "localizedProgramsTitle", "startTime", "endTime"};
    SQLiteDataHelper database = getHelperInternal(this);
    try {
      cursor = database.getPreparedQueries().programsInSpeakerById(Global.currentLanguage, id, cols);
      if (cursor.moveToFirst()) {
        int count = cursor.getCount();
        addDivider(true);
        // Adds caption.
        ViewGroup caption =
            (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
        ((TextView) caption.findViewById(R.id.title)).setText(LFUtils.getTitle(1, database));
        itemsContainer.addView(caption);
        // Adds item Views.
        for (int i = 0; i < count; i++) {
          // Each program is loaded fully by createProgramRow, which takes its own helper while
          // this one is still held.
          int programID = cursor.getInt(cursor.getColumnIndex("_id"));
          itemsContainer.addView(createProgramRow(programID));
          if (i != count - 1) {
            addDivider(false);
          }
          cursor.moveToNext();
        }
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (database != null) {
        releaseHelperInternal();
      }
    }
  }

  private View createProgramRow(int programID) {
    // Creates row View.
    ViewGroup row =
        (ViewGroup) inflater.inflate(R.layout.details_program_list_row, itemsContainer, false);
    row.setId(R.id.program);

    SQLiteDataHelper database = getHelperInternal(this);
    try {
      // If the query fails or returns no program, the catch leaves the row with its layout's
      // default labels and no tag.
      ProgramModel model = database.getProgramsDAO().queryForId(programID);
      row.setTag(model.getId());
      row.setOnClickListener(onClickListener);
      // Sets labels.
      ((TextView) row.findViewById(R.id.title)).setText(model.getTitle());
      // Subtitle is "date | start - end": the date uses the full month name in the current
      // language, lower-cased, and both times use DateUtils.PROGRAMS_TO_TIME.
      SimpleDateFormat format =
          new SimpleDateFormat("dd MMMM yyyy", new Locale(Global.currentLanguage));
      ((TextView) row.findViewById(R.id.sub_title)).setText(String.format("%s | %s - %s",
          format.format(model.getStartTime()).toLowerCase(),
          DateUtils.PROGRAMS_TO_TIME.format(model.getStartTime()),
          DateUtils.PROGRAMS_TO_TIME.format(model.getEndTime())));
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (database != null) {
        releaseHelperInternal();
      }
    }
    // Returns row View.
    return row;
  }

  /**
   * Same pattern as programs, but the image and title come straight from the cursor, so no per-row
   * query is needed.
   */
  private void createNovelties() {

    // Gets novelties from database.
    Cursor cursor = null;
    String[] cols = {"_id", "image", "title"};
    SQLiteDataHelper database = getHelperInternal(this);
    try {
      cursor = database.getPreparedQueries().noveltiesInSpeaker(Global.currentLanguage, id, cols);
      if (cursor.moveToFirst()) {
        int count = cursor.getCount();
        addDivider(true);
        // Adds caption.
        ViewGroup caption =
            (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
        ((TextView) caption.findViewById(R.id.title)).setText(LFUtils.getTitle(13, database));
        itemsContainer.addView(caption);
        // Adds item Views.
        for (int i = 0; i < count; i++) {
          int noveltyID = cursor.getInt(cursor.getColumnIndex("_id"));
          int imageID = cursor.getInt(cursor.getColumnIndex("image"));
          String title = cursor.getString(cursor.getColumnIndex("title"));
          itemsContainer.addView(createNoveltyRow(noveltyID, imageID, title));
          if (i != count - 1) {
            addDivider(false);
          }
          cursor.moveToNext();
        }
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (database != null) {
        releaseHelperInternal();
      }
    }
  }

  /**
   * The tag holds the novelty id that onClick passes to NoveltyDetailsActivity.
   */
  private View createNoveltyRow(int noveltyID, int imageID, String title) {
    // Creates row View.
    ViewGroup row =
        (ViewGroup) inflater.inflate(R.layout.details_novelty_list_row, itemsContainer, false);
    row.setId(R.id.novelty);
    row.setTag(noveltyID);
    row.setOnClickListener(onClickListener);
    // Sets labels.
    ((TextView) row.findViewById(R.id.title)).setText(title);
    AsyncImageLoader.displayImage((ImageView) row.findViewById(R.id.image), imageID);
    // Returns row View.
    return row;
  }

  /**
   * Same pattern as novelties, with the caption from title key 2 and rows built by
   * createExhibitorRow.
   */
  private void createExhibitors() {
    // Gets exhibitors from database.
    Cursor cursor = null;
    String[] cols = {"_id", "image", "title"};
    SQLiteDataHelper database = getHelperInternal(this);
    try {
      cursor = database.getPreparedQueries().exhibitorsInSpeaker(Global.currentLanguage, id, cols);
      if (cursor.moveToFirst()) {
        int count = cursor.getCount();
        addDivider(true);
        // Adds caption.
        ViewGroup caption =
            (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
        ((TextView) caption.findViewById(R.id.title)).setText(LFUtils.getTitle(2, database));
        itemsContainer.addView(caption);
        // Adds item Views.
        for (int i = 0; i < count; i++) {
          int exhibitorID = cursor.getInt(cursor.getColumnIndex("_id"));
          int imageID = cursor.getInt(cursor.getColumnIndex("image"));
          String title = cursor.getString(cursor.getColumnIndex("title"));
          itemsContainer.addView(createExhibitorRow(exhibitorID, imageID, title));
          if (i != count - 1) {
            addDivider(false);
          }
          cursor.moveToNext();
        }
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (database != null) {
        releaseHelperInternal();
      }
    }
  }

  private View createExhibitorRow(int exhibitorID, int imageID, String title) {
    // Creates row View.
    ViewGroup row =
        (ViewGroup) inflater.inflate(R.layout.details_exhibitor_list_row, itemsContainer, false);
    row.setId(R.id.exhibitor);
    row.setTag(exhibitorID);
    row.setOnClickListener(onClickListener);
    // Sets labels.
    ((TextView) row.findViewById(R.id.title)).setText(title);
    // Locations are looked up per exhibitor; the subtitle is hidden when they are empty.
    String locations = ExhibitorModel.getLocations(this, exhibitorID);
    TextView subTitleView = (TextView) row.findViewById(R.id.sub_title);
    if (!TextUtils.isEmpty(locations)) {
      subTitleView.setText(locations);
      subTitleView.setVisibility(View.VISIBLE);
    } else {
      subTitleView.setVisibility(View.GONE);
    }
    AsyncImageLoader.displayImage((ImageView) row.findViewById(R.id.image), imageID);
    // Returns row View.
    return row;
  }

  /**
   * Adds one horizontal row of icons to itemsContainer in the fixed order email, LinkedIn,
   * Twitter, skipping any that are empty.
   */
  private void createSocials() {
    LinearLayout container = new LinearLayout(this);
    container.setPadding(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
    container.setBackgroundColor(getResources().getColor(R.color.white));

    if (isVisible(email)) {
      container.addView(createSocial(R.id.email, R.drawable.ic_details_email));
    }
    if (isVisible(linkedIn)) {
      container.addView(createSocial(R.id.linkedin, R.drawable.ic_details_linkedin));
    }
    if (isVisible(twitter)) {
      container.addView(createSocial(R.id.twitter, R.drawable.ic_details_twitter));
    }

    itemsContainer.addView(container);
  }

  /**
   * The id parameter shadows the speaker id field; it becomes the view id that onClick switches
   * on.
   */
  private ImageView createSocial(int id, int drawableId) {
    ImageView social = new ImageView(this);
    social.setId(id);
    social.setPadding(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
    social.setImageResource(drawableId);
    social.setOnClickListener(onClickListener);
    return social;
  }

  /**
   * Both buttons get weight 1 at full width, but only one is visible at a time, so the visible one
   * fills the row.
   */
  private void createFavorites() {
    LinearLayout containerFavorites = new LinearLayout(this);
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    favoriteAdd = createFavorite(true);
    favoriteRemove = createFavorite(false);
    containerFavorites.addView(favoriteAdd, layoutParams);
    containerFavorites.addView(favoriteRemove, layoutParams);
    new ImageView(this).setBackgroundColor(getResources().getColor(R.color.background));

    SQLiteDataHelper database = getHelperInternal(this);
    try {
      // The row background uses the look-and-feel color for the favorites module.
      containerFavorites.setBackgroundColor(database.getPreparedQueries().getLooknFeelColor(
              Integer.toString(LooknFeelModel.MODULE_DET_FAV), 1));
    } finally {
      if (database != null) {
        releaseHelperInternal();
      }
    }

    // Replaces the initial visibility set in createFavorite with the model's actual favorite
    // state.
    updateFavoritesButtons();
    stickyContainer.addView(containerFavorites);
  }

  /**
   * isAdd picks everything that differs between the two buttons: main or additional look-and-feel
   * image, text, text color, background, and view id.
   */
  private Button createFavorite(boolean isAdd) {
    String lnfKey = Integer.toString(LooknFeelModel.MODULE_DET_FAV);

    Button favorite = new DrawableAlignedButton(this);

    SQLiteDataHelper database = getHelperInternal(this);
    try {
      favorite.setCompoundDrawablesWithIntrinsicBounds(
          LFUtils.getDrawableForImage(this, database.getPreparedQueries().getLooknFeelImage(lnfKey,
              isAdd ? LooknFeelImage.TYPE_MAIN_IMAGE : LooknFeelImage.TYPE_ADDITIONAL_IMAGE,
              LFUtils.getScreenDpi(this))), null, null, null);
      favorite.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
      favorite.setText(getString(isAdd ? R.string.button_favorite_add : R.string.button_favorite));
      favorite.setTextColor(getResources().getColor(
          isAdd ? R.color.favorite_add_text : R.color.favorite_delete_text));
      favorite.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          getResources().getDimension(R.dimen.default_text_size));
      if (isAdd) {
        // The add button gets a masked selector built from the module color; the remove button
        // gets a flat color.
        LFUtils.setBgDrawable(favorite, LFUtils.getMaskedSelector(database.getPreparedQueries()
            .getLooknFeelColor(lnfKey, 1)));
      } else {
        favorite.setBackgroundColor(getResources().getColor(R.color.favorite_delete));
      }
      favorite.setId(isAdd ? R.id.favorite_add : R.id.favorite_remove);
      favorite.setOnClickListener(onClickListener);
      favorite.setVisibility(isAdd ? View.VISIBLE : View.GONE);
    } finally {
      if (database != null) {
        releaseHelperInternal();
      }
    }

    return favorite;
  }

  /**
   * Adds nothing when value is empty. An id of -1 keeps the layout's own text id, and isUrl colors
   * the text with the interactive color instead of black.
   */
  private void initDetailsButton(String value, int id, boolean isUrl, int drawableId,
                                 View.OnClickListener listener, boolean isNeedNextDivider) {
    if (!TextUtils.isEmpty(value)) {
      ViewGroup row = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
      ((ImageView) row.findViewById(R.id.icon)).setImageResource(drawableId);
      TextView text = (TextView) row.findViewById(R.id.text);
      text.setText(value);
      if (id != -1) {
        text.setId(id);
      }
      if (listener != null) {
        text.setOnClickListener(listener);
      }
      if (isUrl) {
        text.setTextColor(interactiveTextColor);
        text.setLinkTextColor(interactiveTextColor);
      } else {
        text.setTextColor(getResources().getColor(R.color.black));
      }
      itemsContainer.addView(row);
      if (isNeedNextDivider) {
        addDivider(false);
      }
    }
  }

  /**
   * isShown picks the full divider with shadow that separates sections; otherwise the plain
   * divider that separates rows.
   */
  private void addDivider(boolean isShown) {
    itemsContainer.addView(inflater.inflate(isShown ? R.layout.details_divider_full_with_shadow
        : R.layout.details_divider, itemsContainer, false));
  }

  private boolean isVisible(String value) {
    return !TextUtils.isEmpty(value);
  }

  /**
   * The background step returns null when the speaker belongs to an event that is no longer
   * available, true when it still passes the query, and false when it no longer matches or a
   * SQLiteException occurs.
   */
  @Override
  protected void onPerformDiffUpdatedResult() {
    super.onPerformDiffUpdatedResult();
    diffUpdateRun = true;
    new AsyncTaskCompat<Void, Void, Boolean>() {

      @Override
      protected Boolean doInBackground(Void... params) {
        SQLiteDataHelper database = getHelperInternal(SpeakerDetailsActivity.this);
        Cursor c = null;
        try {
          // Speakers outside events skip the availability check.
          if (!isInEvent
              || database.getPreparedQueries().isEventAvailable(Global.currentLanguage, eventId)) {
            // The set holds only this speaker's id, so both queries below are limited to it.
            Set<Integer> cultureInfosForCurrentLanguage = new HashSet<Integer>();
            cultureInfosForCurrentLanguage.add(id);
            Set<Integer> checkedTags = null;
            if (fromSearchByTag) {
              checkedTags = new HashSet<Integer>();
              ArrayList<Integer> tags =
                  getIntent().getIntegerArrayListExtra("checked_tags_ids");
              checkedTags.addAll(tags);
            }

            // In filter mode an empty tag result means the speaker no longer matches the active
            // filter, so it counts as removed.
            if (filterMode
                && database.getPreparedQueries().tagsByActionType(4,
                    cultureInfosForCurrentLanguage, checkedTags, eventId, isInEvent,
                    Global.currentLanguage, !fromSearchByTag, false, false).isEmpty()) {
              return false;
            }

            // A non-zero count means the speaker still appears under the current language, event
            // and favorite settings.
            c =
                database.getPreparedQueries().getSpeakers(Global.currentLanguage, eventId,
                    isInEvent, model.isFavorite(), cultureInfosForCurrentLanguage, null, null,
                    "_id");
            return c.getCount() != 0;
          } else {
            return null;
          }
        } catch (SQLiteException e) {
          e.printStackTrace();
        } finally {
          if (database != null) {
            // This path releases through OpenHelperManager.releaseHelper directly rather than
            // releaseHelperInternal.
            OpenHelperManager.releaseHelper();
          }
          if (c != null && !c.isClosed()) {
            c.close();
          }
        }
        return false;
      }

      @Override
      protected void onPostExecute(Boolean hasSpeakers) {
        super.onPostExecute(hasSpeakers);
        // Acts only while the base class's diffUpdateRun flag is still set.
        if (diffUpdateRun) {
          if (hasSpeakers == null) {
            Bundle params = new Bundle();
            params.putBoolean("clear_top_flag", true);
            // Null means the event is gone, so the app moves to the module for action type 27 with
            // clear_top_flag set.
            ActivityUnits.goToModuleByActionType(27, SpeakerDetailsActivity.this, getConfig(), "",
                    params);
          } else if (hasSpeakers) {
            // A new InitDataTask reloads the fields, and setData rebuilds the views, which its
            // removeAllViews permits.
            initDataTask = null;
            initDataTask = new InitDataTask();
            initDataTask.safeExecute();
          } else {
            // The removed result tells the caller this speaker is gone before the screen closes.
            setResultRemoved();
            model = null;
            finish();
          }
        }
      }

    }.safeExecute();
  }

  /**
   * onPreExecute sets initDataRun and shows progress on the main thread, doInBackground runs
   * initData, and onPostExecute builds the views only if initDataRun was not cleared meanwhile.
   */
  private class InitDataTask extends AsyncTaskCompat<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      initDataRun = true;
      updateProgressBarVisibility(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
      initData();
      return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
      if (initDataRun) {
        if (model == null) {
          // The speaker no longer exists, so there is nothing to show.
          updateProgressBarVisibility(false);
          finish();
          return;
        }
        setData();
        updateProgressBarVisibility(false);
      }
    }

  }

}
