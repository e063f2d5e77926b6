/*
 * Shows tags drawn from several content modules and, as the user checks tags, lists every visible
 * item linked to any checked tag, grouped under titled sections. onCreate loads the section titles
 * and the tag list through the database helper, then initUI connects the tag list and a sectioned
 * result list. Each tag change calls refreshSearchResult, which cancels any running
 * ResultRefresher and starts a new one; its background step calls findItems once per enabled
 * module, and its main-thread step swaps the results into resultList, the list the result adapters
 * read. When a details screen reports changed data, onPerformDiffUpdatedResult reloads the tags
 * and keeps their checked states, or closes the screen when the tags are no longer visible or
 * cannot be read.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.SearchByTagsAdapter;
import com.elvato.rrtrading.adapters.TagsAdapter;
import com.elvato.rrtrading.adapters.sectionadapter.Sectionizer;
import com.elvato.rrtrading.adapters.sectionadapter.SimpleSectionAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.BaseDBModel;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.FacilityModel;
import com.elvato.rrtrading.models.mainmodels.HorecasModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.MMBasemodel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.MMmodel;
import com.elvato.rrtrading.models.mainmodels.NewsModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.models.mainmodels.TouristInfoModel;
import com.elvato.rrtrading.models.relations.TagsRelations;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.LocalizationUtils;
import com.elvato.rrtrading.widgets.PinnedSectionListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements SearchByTagsAdapter.UpdateListener so the result adapter can ask for a new search
 * through update().
 */
public class SearchByTagsActivity extends BaseActivity implements SearchByTagsAdapter.UpdateListener {

    /**
     * Flat list of found items, handed by reference to SearchByTagsAdapter in initUI and indexed
     * by the result click listener. It is final and only cleared and refilled on the main thread,
     * so every adapter keeps reading the same object.
     */
    private final List<Object> resultList = new ArrayList<>();
    private TagsAdapter tagAdapter;
    private SearchByTagsAdapter searchByTagsAdapter;
    private SimpleSectionAdapter<Object> resultAdapter;
    /**
     * The same list object is handed to TagsAdapter in initUI, and onPerformDiffUpdatedResult
     * refills it in place. Checked state lives on the TagModel objects themselves. It becomes an
     * empty list when loading in onCreate throws.
     */
    private List<TagModel> allTags;
    private TextView emptyTextView;
    /**
     * The search task currently running, or null once it has finished or been cancelled by a newer
     * search.
     */
    private ResultRefresher currentRefresher;
    /**
     * Set from the ARG_FILTER extra. FILTER_EXHIBITORS limits the search to exhibitors,
     * FILTER_SPEAKERS to speakers, and FILTER_ALL searches every module.
     */
    private int mFilter = FILTER_ALL;
    /**
     * Section header titles, filled in onCreate. A missing or empty look-and-feel title becomes
     * "".
     */
    private String scheduleTitle;
    private String newsTitle;
    private String sponsorsTitle;
    private String exhibitorsTitle;
    private String speakersTitle;
    private String connectTitle;
    private String noveltyTitle;
    private String facilityTitle;
    private String touristTitle;
    private String touristBTitle;
    private String horecasTitle;
    private String usersTitle;

    public static final String ARG_FILTER = "filter";

    public static final int FILTER_ALL = 0;
    public static final int FILTER_EXHIBITORS = 1;
    public static final int FILTER_SPEAKERS = 2;

    /**
     * Any change to the checked tags runs the search again.
     */
    private TagsAdapter.TagsListener tagsListener = new TagsAdapter.TagsListener() {
        @Override
        public void onChanged() {
            refreshSearchResult();
        }
    };

    private AdapterView.OnItemClickListener resultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The sectioned list also has header rows, so the adapter converts the clicked list
            // position into an index into resultList before the item is read.
            Object object = resultList.get(resultAdapter.getIndexForPosition(position));

            // Each item type opens its own details screen. Most use REQUEST_DETAILS so that
            // onActivityResult can react to changes made there.
            if (object instanceof ProgramModel) {
                startActivityForResult(new Intent(SearchByTagsActivity.this, ProgramDetailsActivity.class)
                                .putExtra("id", ((ProgramModel) object).getId()),
                        REQUEST_DETAILS);
            }
            if (object instanceof NewsModel) {
                startActivityForResult(new Intent(SearchByTagsActivity.this, NewsDetailsActivity.class)
                                .putExtra("id", ((NewsModel) object).getId()),
                        REQUEST_DETAILS);
            }
            if (object instanceof NoveltiesModel) {
                startActivityForResult(new Intent(SearchByTagsActivity.this, NoveltyDetailsActivity.class)
                                .putExtra("id", ((NoveltiesModel) object).getId()),
                        REQUEST_DETAILS);
            }
            if (object instanceof FacilityModel) {
                startActivityForResult(new Intent(SearchByTagsActivity.this, FacilityDetailsActivity.class)
                                .putExtra("id", ((FacilityModel) object).getId()),
                        REQUEST_DETAILS);
            }
            // Besides the id, the tourist details screen gets a came_from_other_module marker and
            // the item's isTouristInfoA flag.
            if (object instanceof TouristInfoModel) {
                startActivityForResult(new Intent(SearchByTagsActivity.this, TouristInfoDetailsActivity.class)
                                .putExtra("id", ((TouristInfoModel) object).getId())
                                .putExtra("came_from_other_module", true)
                                .putExtra("isTouristInfoA", ((TouristInfoModel) object).isTouristInfoA()),
                        REQUEST_DETAILS);
            }
            // The profile screen is keyed by "user_id" rather than "id" and is given the users
            // section title.
            if (object instanceof MMUserModel) {
                startActivityForResult(new Intent(SearchByTagsActivity.this, NetworkingProfileActivity.class)
                                .putExtra("user_id", ((MMUserModel) object).getId())
                                .putExtra("current_user_from_list", true)
                                .putExtra("title", usersTitle),
                        REQUEST_DETAILS);
            }

            if (object instanceof HorecasModel) {
                startActivityForResult(new Intent(SearchByTagsActivity.this, HorecasDetailsActivity.class)
                                .putExtra("id", ((HorecasModel) object).getId()),
                        REQUEST_DETAILS);
            }

            Intent intent = null;

            if (object instanceof ExhibitorModel) {
                startActivityForResult(new Intent(SearchByTagsActivity.this, ExhibitorDetailsActivity.class)
                                .putExtra("id", ((ExhibitorModel) object).getId()),
                        REQUEST_DETAILS);
            }
            if (object instanceof SpeakerModel) {
                startActivityForResult(new Intent(SearchByTagsActivity.this, SpeakerDetailsActivity.class)
                                .putExtra("id", ((SpeakerModel) object).getId()),
                        REQUEST_DETAILS);
            }
            // Sponsors are not started here. The intent is kept and launched by the final check at
            // the end of this method, with startActivity, so no result comes back.
            if (object instanceof SponsorModel) {
                intent = new Intent(SearchByTagsActivity.this, SponsorDetailsActivity.class)
                        .putExtra("id", ((SponsorModel) object).getId());
            }
            // Connect messages open only while the network is available; otherwise a toast is
            // shown and nothing opens.
            if (object instanceof MMmodel) {
                if (Network.isNetworkAvailable(SearchByTagsActivity.this)) {
                    MMBasemodel model = (MMBasemodel) object;
                    intent = new Intent(SearchByTagsActivity.this, NetworkingMessageDetails.class);
                    intent.putExtra("message_id", model.getId());
                    intent.putExtra("message_type", model.getMessageType());
                    intent.putExtra("user_id", model.getAuthorId());
                    startActivity(intent);
                } else {
                    Toast.makeText(SearchByTagsActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
                }
            }
            if (intent != null && object instanceof BaseDBModel) {
                startActivity(intent);
            }
        }
    };

    /**
     * Picks the section header for each result from its runtime type. Tourist items are split
     * between two titles by isTouristInfoA. A type not listed here gets the empty title.
     */
    private Sectionizer<Object> alphabetSectionizer = new Sectionizer<Object>() {
        @Override
        public String getSectionTitleForItem(Object item) {
            if (item instanceof ProgramModel) {
                return scheduleTitle;
            }
            if (item instanceof NewsModel) {
                return newsTitle;
            }
            if (item instanceof SponsorModel) {
                return sponsorsTitle;
            }
            if (item instanceof ExhibitorModel) {
                return exhibitorsTitle;
            }
            if (item instanceof SpeakerModel) {
                return speakersTitle;
            }
            if (item instanceof NoveltiesModel) {
                return noveltyTitle;
            }
            if (item instanceof FacilityModel) {
                return facilityTitle;
            }
            if (item instanceof HorecasModel) {
                return horecasTitle;
            }
            if (item instanceof TouristInfoModel) {
                return ((TouristInfoModel) item).isTouristInfoA() ? touristTitle : touristBTitle;
            }
            if (item instanceof MMUserModel) {
                return usersTitle;
            }
            if (item instanceof MMmodel) {
                return connectTitle;
            }
            return "";
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "title" extra wins. When it is empty, the title of the tags button in look-and-feel
        // is used instead.
        String title = getIntent().getStringExtra("title");
        // One helper serves every lookup below. The finally block releases it even when a lookup
        // throws.
        SQLiteDataHelper dataHelperInternal = getHelperInternal(this);
        try {
            setTitle(TextUtils.isEmpty(title) ? dataHelperInternal.getLooknFeelDAO()
                    .queryForId(LooknFeelModel.BUTTON_TAGS).getTitle() : title);
            mFilter = getIntent().getIntExtra(ARG_FILTER, FILTER_ALL);
            // Each title key matches the action type that findItems maps to the same content type,
            // for example 1 for programs and 2 for exhibitors. Key 12 has no case in findItems.
            // getTitle is called twice, and a null or empty result becomes "".
            scheduleTitle = !TextUtils.isEmpty(LFUtils.getTitle(1, dataHelperInternal)) ? LFUtils.getTitle(1, dataHelperInternal) : "";
            newsTitle = !TextUtils.isEmpty(LFUtils.getTitle(5, dataHelperInternal)) ? LFUtils.getTitle(5, dataHelperInternal) : "";
            sponsorsTitle = !TextUtils.isEmpty(LFUtils.getTitle(6, dataHelperInternal)) ? LFUtils.getTitle(6, dataHelperInternal) : "";
            exhibitorsTitle = !TextUtils.isEmpty(LFUtils.getTitle(2, dataHelperInternal)) ? LFUtils.getTitle(2, dataHelperInternal) : "";
            speakersTitle = !TextUtils.isEmpty(LFUtils.getTitle(4, dataHelperInternal)) ? LFUtils.getTitle(4, dataHelperInternal) : "";
            connectTitle = !TextUtils.isEmpty(LFUtils.getTitle(12, dataHelperInternal)) ? LFUtils.getTitle(12, dataHelperInternal) : "";
            noveltyTitle = !TextUtils.isEmpty(LFUtils.getTitle(13, dataHelperInternal)) ? LFUtils.getTitle(13, dataHelperInternal) : "";
            facilityTitle = !TextUtils.isEmpty(LFUtils.getTitle(29, dataHelperInternal)) ? LFUtils.getTitle(29, dataHelperInternal) : "";
            touristTitle = !TextUtils.isEmpty(LFUtils.getTitle(15, dataHelperInternal)) ? LFUtils.getTitle(15, dataHelperInternal) : "";
            touristBTitle = !TextUtils.isEmpty(LFUtils.getTitle(35, dataHelperInternal)) ? LFUtils.getTitle(35, dataHelperInternal) : "";
            horecasTitle = !TextUtils.isEmpty(LFUtils.getTitle(30, dataHelperInternal)) ? LFUtils.getTitle(30, dataHelperInternal) : "";
            usersTitle = !TextUtils.isEmpty(LFUtils.getTitle(62, dataHelperInternal)) ? LFUtils.getTitle(62, dataHelperInternal) : "";
            allTags = fetchLocalizedTagList(dataHelperInternal);
        } catch (Exception e) {
            e.printStackTrace();
            // After any failure the screen still opens, with no tags. Titles assigned before the
            // failure keep their values.
            allTags = new ArrayList<>();
        } finally {
            if (dataHelperInternal != null) {
                releaseHelperInternal();
            }
        }

        // Runs after the finally block, so this helper is released before initUI takes its own.
        initUI();
    }

    /**
     * Collects the ids of tags used by one action type in the current language. The HashSet drops
     * repeated ids.
     */
    private HashSet<Integer> getTagsByActionType(int actionType, SQLiteDataHelper dataHelperInternal) {
        HashSet<Integer> tagList = new HashSet<Integer>();

        tagList.addAll(dataHelperInternal.getPreparedQueries().tagsByActionType(actionType, null,
                null, 0, null, Global.currentLanguage, false, false, actionType == 1, false));
        return tagList;
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // onPostExecute below applies its result only if this flag is still set when it runs.
        diffUpdateRun = true;

        new BaseAsyncTask<Boolean>() {
            private List<TagModel> freshTags;

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Runs off the main thread, so it takes its own helper from OpenHelperManager and
                // releases it in finally.
                SQLiteDataHelper helper = OpenHelperManager.getHelper(SearchByTagsActivity.this, SQLiteDataHelper.class);
                try {
                    // When the tags are not all visible in the current language, the task reports
                    // failure and onPostExecute closes the screen.
                    if (!helper.getPreparedQueries().allTagsIsVisible(Global.currentLanguage)) {
                        return false;
                    }

                    // allTags is refilled in place in onPostExecute rather than reassigned, so the
                    // same list object stays in use. The copy keeps the old entries so their
                    // checked flags can be read afterwards.
                    List<TagModel> copyTagModels = new ArrayList<>(allTags);
                    freshTags = fetchLocalizedTagList(helper);

                    // keep the checked state of tags that are still present
                    for (TagModel tagModel : copyTagModels) {
                        // Only checked old tags are looked up, and fresh tags keep their loaded
                        // state otherwise. Example: old tags 3 (checked) and 7 (unchecked), fresh
                        // tags 3 and 9 → fresh 3 becomes checked, 7 is gone, and 9 stays as
                        // loaded.
                        if (!tagModel.isChecked()) {
                            continue;
                        }
                        for (TagModel currentTag : freshTags) {
                            if (tagModel.getId() == currentTag.getId()) {
                                currentTag.setChecked(tagModel.isChecked());
                                break;
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (helper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                if (diffUpdateRun) {
                    if (isSuccess) {
                        // Refilled in place because TagsAdapter holds this same list. Notifying
                        // the adapter and running the search again keep the rows and the results
                        // in step with the new tags.
                        allTags.clear();
                        allTags.addAll(freshTags);
                        tagAdapter.notifyDataSetChanged();
                        refreshSearchResult();
                    } else {
                        // Reached when tags are hidden or the query threw. The caller is told the
                        // content was removed, and this screen closes.
                        setResultRemoved();
                        finish();
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An update or removal from a details screen reloads everything. Otherwise, a details
        // result that only reports a favourite change just reruns the search, with the tags left
        // alone.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        } else {
            if (requestCode == REQUEST_DETAILS && resultCode == 10001 && data != null) {
                if (data.getBooleanExtra("favorite_is_changed", false)) {
                    refreshSearchResult();
                }
            }
        }
    }

    /**
     * Takes the union of tag ids over the eleven action types that findItems handles, loads those
     * tags, applies LocalizationUtils.filter to the list, and sorts by order with title as
     * tie-breaker. Both onCreate and the diff update use this method.
     */
    private List<TagModel> fetchLocalizedTagList(SQLiteDataHelper helper) throws SQLException {
        HashSet<Integer> mIds = getTagsByActionType(5, helper);
        mIds.addAll(getTagsByActionType(2, helper));
        mIds.addAll(getTagsByActionType(4, helper));
        mIds.addAll(getTagsByActionType(1, helper));
        mIds.addAll(getTagsByActionType(6, helper));
        mIds.addAll(getTagsByActionType(13, helper));
        mIds.addAll(getTagsByActionType(29, helper));
        mIds.addAll(getTagsByActionType(30, helper));
        mIds.addAll(getTagsByActionType(15, helper));
        mIds.addAll(getTagsByActionType(35, helper));
        mIds.addAll(getTagsByActionType(62, helper));
        List<TagModel> localizedTagList = helper.getTagsDAO().queryBuilder()
                .where().in("_id", TextUtils.join(", ", mIds)).query();
        // Its return value is not used, so the filtering acts on the list passed in.
        LocalizationUtils.filter(localizedTagList);
        Collections.sort(localizedTagList, TagModel.getComparator(TagModel.SortParameter.BY_ORDER, TagModel.SortParameter.BY_TITLE));

        return localizedTagList;
    }

    private void initUI() {
        ListView searchByTagsTags = (ListView) findViewById(R.id.search_by_tags_tags);
        PinnedSectionListView currentSearchResult = (PinnedSectionListView) findViewById(R.id.found_by_tags);
        // The header color from look-and-feel is used both for the pinned-header shadow and for
        // the section headers, so the two match.
        int previewBackgroundColor = 0;
        SQLiteDataHelper dataHelperInternal = getHelperInternal(this);
        try {
            previewBackgroundColor = LFUtils.getListHeaderColor(dataHelperInternal);
        } finally {
            if (dataHelperInternal != null) {
                releaseHelperInternal();
            }
        }
        currentSearchResult.setShadowColor(previewBackgroundColor);
        emptyTextView = (TextView) findViewById(R.id.no_data);
        currentSearchResult.setEmptyView(emptyTextView);

        // Gets allTags itself rather than a copy, which is why the list is refilled in place
        // later.
        tagAdapter = new TagsAdapter(this, allTags, false);
        tagAdapter.setListener(tagsListener);
        searchByTagsTags.setAdapter(tagAdapter);
        searchByTagsTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row view is handed to the tag adapter. Changes to the checked tags
                // reach the search through tagsListener.
                tagAdapter.clickOnItem(view);
            }
        });

        // Reads resultList directly and is given the event time zone from config.
        searchByTagsAdapter = new SearchByTagsAdapter(this, resultList, getConfig().getEventsTimeZone());
        searchByTagsAdapter.setAvailableNoveltyOrder(getAvailableNoveltyOrder());
        // Wraps the item adapter and inserts header rows built from list_header, with titles from
        // alphabetSectionizer.
        resultAdapter = new SimpleSectionAdapter<>(this, searchByTagsAdapter, R.layout.list_header, R.id.title,
                alphabetSectionizer, previewBackgroundColor, R.id.divider, false);
        currentSearchResult.setAdapter(resultAdapter);
        currentSearchResult.setOnItemClickListener(resultClickListener);
    }

    /**
     * Cancels the running search first, so an older search cannot finish after a newer one and
     * overwrite its results.
     */
    public void refreshSearchResult() {
        if (currentRefresher != null) {
            currentRefresher.cancel(true);
            currentRefresher = null;
        }
        List<TagModel> checkedTags = new ArrayList<>();
        for (TagModel tag : allTags) {
            if (tag.isChecked()) {
                checkedTags.add(tag);
            }
        }
        // With nothing checked, the results are cleared at once without a background task, the
        // novelty order is reloaded, and the empty view explains that no tag is selected.
        if (checkedTags.isEmpty()) {
            resultList.clear();
            if (searchByTagsAdapter != null) {
                searchByTagsAdapter.setAvailableNoveltyOrder(getAvailableNoveltyOrder());
            }
            resultAdapter.notifyDataSetChanged();
            emptyTextView.setText(getString(R.string.no_data_by_tag));
        } else {
            // Set before the search starts, so an empty result shows the nothing-to-show message.
            emptyTextView.setText(getString(R.string.nothing_to_show));
            // Gets a snapshot of the checked tags, so tags toggled later do not change what this
            // run searches for.
            currentRefresher = new ResultRefresher(checkedTags);
            currentRefresher.execute();
        }
    }

    /**
     * Finds the items of one action type linked to any of the given tags, with OR semantics across
     * tags. Each relation's item is loaded from the table that matches the action type. Only
     * visible items that pass the type-specific checks are kept, and the result is sorted per
     * type. Called from ResultRefresher off the main thread.
     */
    private ArrayList<Object> findItems(int actionType, List<TagModel> checkedTagIds) {
        HashSet<Object> itemsSet = new HashSet<>();
        SQLiteDataHelper dataHelperInternal = getHelperInternal(this);
        try {
            List<TagsRelations> tagsRelationses = new ArrayList<>();
            // One query per checked tag; distinct and the itemId column apply only within that
            // query.
            for (TagModel tag : checkedTagIds) {
                tagsRelationses.addAll(dataHelperInternal.getTagsRelationsDAO()
                        .queryBuilder()
                        .distinct()
                        .selectColumns("itemId")
                        .where()
                        .eq("tagId", tag.getId())
                        .and()
                        .eq("actionType", actionType)
                        .query());
            }
            for (TagsRelations relation : tagsRelationses) {
                int itemId = relation.getItemId();
                BaseDBModel object = null;
                // Action types 15 and 35 both read the tourist table. An action type with no case
                // leaves object null, so the relation is skipped.
                switch (actionType) {
                    case 1:
                        object = dataHelperInternal.getProgramsDAO().queryForId(itemId);
                        break;
                    case 2:
                        object = dataHelperInternal.getExhibitorsDAO().queryForId(itemId);
                        break;
                    case 4:
                        object = dataHelperInternal.getSpeakersDAO().queryForId(itemId);
                        break;
                    case 5:
                        object = dataHelperInternal.getNewsDAO().queryForId(itemId);
                        break;
                    case 6:
                        object = dataHelperInternal.getSponsorsDAO().queryForId(itemId);
                        break;
                    case 13:
                        object = dataHelperInternal.getNoveltiesDAO().queryForId(itemId);
                        break;
                    case 29:
                        object = dataHelperInternal.getFacilitiesDao().queryForId(itemId);
                        break;
                    case 30:
                        object = dataHelperInternal.getHorecasDao().queryForId(itemId);
                        break;
                    case 15:
                        object = dataHelperInternal.getTouristDAO().queryForId(itemId);
                        break;
                    case 35:
                        object = dataHelperInternal.getTouristDAO().queryForId(itemId);
                        break;
                    case 62:
                        object = dataHelperInternal.getMMUserDAO().queryForId(itemId);
                        break;
                }
                // The short-circuit order matters: each type-specific cast is evaluated only for
                // its own action type. Programs must not be private, sponsors must be on the list,
                // and users must not be hidden.
                if (object != null &&
                        ((BaseLocalizableModel) object).isVisible() &&
                        (actionType != 1 || !((ProgramModel) object).isPrivate()) &&
                        (actionType != 6 || ((SponsorModel) object).isOnList()) &&
                        (actionType != 62 || !((MMUserModel) object).isHidden())) {
                    itemsSet.add(object);
                }
            }
        } catch (Exception e) {
            // Items found before the exception are still sorted and returned.
            e.printStackTrace();
        } finally {
            if (dataHelperInternal != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        ArrayList<Object> items = new ArrayList<>();
        items.addAll(itemsSet);
        // Programs sort by start time then title, speakers by their natural order, news newest
        // first then title, novelties by order then title, and users by current name. Every other
        // type sorts by title, ignoring case.
        switch (actionType) {
            case 1:
                Collections.sort(items, ProgramModel.getComparator(ProgramModel.SortParameter.BY_START_TIME, ProgramModel.SortParameter.BY_TITLE));
                break;
            case 4:
                Collections.sort(items, new Comparator<Object>() {
                    @Override
                    public int compare(Object left, Object right) {
                        return ((SpeakerModel) left).compareTo((SpeakerModel) right);
                    }
                });
                break;
            case 5:
                Collections.sort(items, NewsModel.getComparator(NewsModel.SortParameter.BY_DATE_DESC, NewsModel.SortParameter.BY_TITLE));
                break;
            case 13:
                Collections.sort(items, NoveltiesModel.getComparator(NoveltiesModel.SortParameter.BY_ORDER, NoveltiesModel.SortParameter.BY_TITLE));
                break;
            case 62:
                Collections.sort(items, MMUserModel.getComparator(MMUserModel.SortParameter.BY_CURRENT_NAME));
                break;
            default:
                Collections.sort(items, new ByTitleComparator());
                break;
        }
        return items;
    }

    /**
     * Returns the ids of the checked tags, in allTags order.
     */
    private ArrayList<Integer> fetchCheckedTags() {
        ArrayList<Integer> checkedTagIds = new ArrayList<>();

        for (TagModel model : allTags) {
            if (model.isChecked()) {
                checkedTagIds.add(model.getId());
            }
        }

        return checkedTagIds;
    }

    /**
     * Reads the novelty order for the current language. The helper is released even if the query
     * throws.
     */
    private int getAvailableNoveltyOrder() {
        SQLiteDataHelper dataHelperInternal = getHelperInternal(this);
        try {
            return dataHelperInternal.getPreparedQueries().getAvailableNoveltyOrder(Global.currentLanguage);
        } finally {
            if (dataHelperInternal != null) {
                releaseHelperInternal();
            }
        }
    }

    @Override
    public void update() {
        refreshSearchResult();
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public int getContentViewId() {
        return R.layout.search_by_tags;
    }

    /**
     * Runs findItems for each module allowed by mFilter and puts each list into a TreeMap keyed by
     * that module's sort order from config. Sections therefore come out in ascending sort order:
     * with exhibitors at 3 and speakers at 1, speakers come first. If two modules share a sort
     * order, the one queried later replaces the earlier one.
     */
    private class ResultRefresher extends BaseAsyncTask<Void> {

        private List<TagModel> checkedTags;
        private final List<Object> foundItems = new ArrayList<>();

        private ResultRefresher(List<TagModel> checkedTags) {
            this.checkedTags = checkedTags;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Map<Integer, ArrayList<Object>> objects = new TreeMap<>();

            // exhibitors
            if (isCancelled()) return null;
            if (mFilter == FILTER_ALL || mFilter == FILTER_EXHIBITORS) {
                objects.put(getConfig().getExhibSortOrder(), findItems(2, checkedTags));
            }

            if (isCancelled()) return null;
            if (mFilter == FILTER_ALL) {
                objects.put(getConfig().getSponsorSortOrder(), findItems(6, checkedTags));
            }

            if (isCancelled()) return null;
            if (mFilter == FILTER_ALL) {
                objects.put(getConfig().getProgramSortOrder(), findItems(1, checkedTags));
            }

            if (isCancelled()) return null;
            if (mFilter == FILTER_ALL) {
                objects.put(getConfig().getNewsSortOrder(), findItems(5, checkedTags));
            }

            if (isCancelled()) return null;
            if (mFilter == FILTER_ALL) {
                objects.put(getConfig().getHorecasSortOrder(), findItems(30, checkedTags));
            }

            if (isCancelled()) return null;
            if (mFilter == FILTER_ALL) {
                objects.put(getConfig().getTouristSortOrder(), findItems(15, checkedTags));
            }

            if (isCancelled()) return null;
            if (mFilter == FILTER_ALL) {
                objects.put(getConfig().getTouristBSortOrder(), findItems(35, checkedTags));
            }

            if (isCancelled()) return null;
            if (mFilter == FILTER_ALL) {
                objects.put(getConfig().getNoveltySortOrder(), findItems(13, checkedTags));
            }

            if (isCancelled()) return null;
            if (mFilter == FILTER_ALL) {
                objects.put(getConfig().getFacilitySortOrder(), findItems(29, checkedTags));
            }

            // speakers
            if (isCancelled()) return null;
            if (mFilter == FILTER_ALL || mFilter == FILTER_SPEAKERS) {
                objects.put(getConfig().getSpeakersSortOrder(), findItems(4, checkedTags));
            }

            if (mFilter == FILTER_ALL) {
                objects.put(getConfig().getParticipantsUsersSortOrder(), findItems(62, checkedTags));
            }

            // The shared result list is cleared and refilled only in onPostExecute, so a cancelled
            // run leaves the previous results on screen.
            if (isCancelled()) return null;
            // The maps are concatenated in key order into one flat list. The sectionizer then adds
            // a header wherever the item type changes.
            for (ArrayList<Object> itemsList : objects.values()) {
                foundItems.addAll(itemsList);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread. The task marks itself finished, and resultList is swapped
            // in one step before the adapter is notified.
            currentRefresher = null;
            resultList.clear();
            resultList.addAll(foundItems);
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders items by title, ignoring case. Both items must be BaseLocalizableModel, or the cast
     * throws ClassCastException.
     */
    public static class ByTitleComparator implements Comparator<Object> {

        @Override
        public int compare(Object obj1, Object obj2) {
            return ((BaseLocalizableModel) obj1).getTitle().compareToIgnoreCase(
                    ((BaseLocalizableModel) obj2).getTitle());
        }
    }

    /**
     * Orders messages newest first by created time, then by text ignoring case. Example: created
     * 200 vs 100 → -1, so 200 comes first. A null created value throws when it is unboxed.
     */
    public static class ConnectMessageComparator implements Comparator<Object> {

        @Override
        public int compare(Object obj1, Object obj2) {
            MMBasemodel leftModel = (MMBasemodel) obj1;
            Long leftCreated = leftModel.getCreated();
            MMBasemodel rightModel = (MMBasemodel) obj2;
            Long rightCreated = rightModel.getCreated();
            if (leftCreated < rightCreated) {
                return 1;
            } else if (leftCreated > rightCreated) {
                return -1;
            }
            return leftModel.getText().compareToIgnoreCase(
                    rightModel.getText());
        }
    }
}
