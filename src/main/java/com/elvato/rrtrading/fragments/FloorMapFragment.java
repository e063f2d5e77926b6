/*
 * Shows an interactive floor plan: booth shapes come from the local ORMLite database and are drawn
 * over a decoded floor image, with locations highlighted when they are passed in the host
 * activity's intent or match tags the user picks. InitialFindFloorsTask picks a floor and hands
 * its id to showFloorById. The floor is one holding a requested location, else the configured
 * default, else the first sorted floor. showFloorById runs ShowFloorTask, and a successful load
 * starts SelectTagsForFloorTask to collect each location's tags for the filter menu. Tapping a
 * shape either jumps to another floor on overview floors or runs GoToDetailsTask, which opens a
 * details screen or a chooser dialog. All tasks read and write the fragment's fields from their
 * UI-thread callbacks, and onDetach cancels them and sets flPendingBackPressed so their callbacks
 * try to finish the activity.
 */
package com.elvato.rrtrading.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.ExhibitorDetailsActivity;
import com.elvato.rrtrading.activities.FacilityDetailsActivity;
import com.elvato.rrtrading.activities.HorecasDetailsActivity;
import com.elvato.rrtrading.activities.NetworkingProfileActivity;
import com.elvato.rrtrading.activities.NoveltyDetailsActivity;
import com.elvato.rrtrading.activities.ProgramDetailsActivity;
import com.elvato.rrtrading.activities.SponsorDetailsActivity;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.LocationLocalization;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.FacilityModel;
import com.elvato.rrtrading.models.mainmodels.FloorModel;
import com.elvato.rrtrading.models.mainmodels.HorecasModel;
import com.elvato.rrtrading.models.mainmodels.LocationMapShape;
import com.elvato.rrtrading.models.mainmodels.LocationModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.models.relations.ExhibitorLocations;
import com.elvato.rrtrading.models.relations.NoveltiesLocations;
import com.elvato.rrtrading.models.relations.SponsorLocations;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.LocalizationUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.LocationFilterDialog;
import com.elvato.rrtrading.widgets.MapPreviewDialog;
import com.elvato.rrtrading.widgets.SelectFloorDialog;
import com.elvato.rrtrading.widgets.SelectTagsForFloorsDialog;
import com.elvato.rrtrading.widgets.floorplan.PlanView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import lombok.SneakyThrows;

public class FloorMapFragment extends BaseFragment {

    /**
     * Serves both as the intent extra holding an ArrayList<Integer> of location ids and as the
     * saved-state key for argLocationIdsToHighlight.
     */
    public static final String BOOTHS_KYE = "booths";
    /**
     * Saved-state key for locationIdsToHighlightByTags, so a tag-based highlight survives
     * recreation.
     */
    public static final String BOOTHS_BY_TAGS_KYE = "boothsByTags";
    private static final String TAG = "FloorMapActivityNew";


    /**
     * Location ids from the intent or restored state; ShowFloorTask highlights them whenever no
     * tag-based highlight is active.
     */
    private HashSet<Integer> argLocationIdsToHighlight = new HashSet<>();
    /**
     * Locations that hold at least one selected tag; when non-empty, showFloorById highlights
     * these instead of argLocationIdsToHighlight.
     */
    private HashSet<Integer> locationIdsToHighlightByTags = new HashSet<>();

    private View vMainContent, vWaitLoading;
    private Button selectFloor;
    private View emptyText;
    private PlanView vPlan;

    private LocationFilterDialog mGoToDetailsDialog;
    /**
     * Only the latest tap's lookup is kept; a new tap cancels one still running.
     */
    private GoToDetailsTask mGoToDetailsTask;

    private InitialFindFloorsTask mInitialFindFloorsTask;

    /**
     * Set only when ShowFloorTask succeeds and cleared by releaseMemory, so it is null while a
     * floor loads and plan clicks are ignored then.
     */
    private FloorModel mCurrentFloor;
    /**
     * Updated as soon as a floor is requested, before it loads; -1 means no floor has been
     * requested yet.
     */
    private int mCurrentFloorId = -1;
    /**
     * Holds the shown floor's id between onStop, which frees the floor, and onStart, which reloads
     * it; -1 means nothing to restore.
     */
    private int floorIdForRestoring = -1;

    /**
     * Set by onNewIntent so the next onStart discards floorIdForRestoring instead of reloading the
     * floor shown before the new intent.
     */
    private boolean fromNewIntent = false;
    private boolean fromOtherModule = false;
    /**
     * Fluent setter; the values are read by every later query and click, so they govern loads that
     * start after the call.
     */
    public FloorMapFragment setData (boolean b, boolean fromOtherModule){
        displayFacilityOnly = b;
        this.fromOtherModule = fromOtherModule;
        return FloorMapFragment.this;
    }
    /**
     * When true, only facilities are collected per location, facility tag matching uses the AND/OR
     * tag rules, and a single facility tap shows a preview dialog instead of starting its details
     * screen.
     */
    private boolean displayFacilityOnly = false;

    /**
     * Set by onDetach when any background task existed; the task callbacks then try to finish the
     * activity instead of updating views.
     */
    private boolean flPendingBackPressed = false;
    /**
     * Reference to the one show task allowed at a time; showFloorById cancels it before starting
     * another.
     */
    private ShowFloorTask mShowFloorTaskRunning = null;
    private SelectTagsForFloorTask selectTagsForFloorTask = null;
    private String filterTitle;
    private MenuItem filterItem;
    /**
     * Union of tags of all items on the current floor; non-empty makes the filter menu item
     * visible. SelectTagsForFloorTask replaces this set rather than adding to it.
     */
    private HashSet<Integer> tagsIds = new HashSet<>();
    /**
     * Tags chosen in the filter dialog; besides highlighting, they narrow getItemsByLocationId
     * whenever findAll is false.
     */
    private HashSet<Integer> selectedTagsIds = new HashSet<>();
    private String title;
    /**
     * Maps each location id on the current floor to the tag ids of its items; filled by
     * SelectTagsForFloorTask and read by the tag listener.
     */
    private HashMap<Integer, HashSet<Integer>> locationsWithTags = new HashMap<>();

    /**
     * Rebuilds the tag highlight from the chosen tags, then reloads the current floor. Example:
     * chosen {7} with locationsWithTags {12:{7,9}, 15:{9}} highlights only location 12.
     */
    private SelectTagsForFloorsDialog.SelectListener selectTagsListener = new SelectTagsForFloorsDialog.SelectListener() {
        @Override
        public void selected(HashSet<Integer> selectedTags) {
            selectedTagsIds.clear();
            locationIdsToHighlightByTags.clear();
            if(selectedTags != null) {
                selectedTagsIds.addAll(selectedTags);
                for(Integer tagId : selectedTagsIds){
                    for(Map.Entry<Integer, HashSet<Integer>> location : locationsWithTags.entrySet()){
                        if(location.getValue().contains(tagId)){
                            // In facility-only mode a location counts only if some facility there
                            // still passes the tag filter, so each matching location is queried
                            // synchronously here.
                            if(displayFacilityOnly) {
                                SQLiteDataHelper helper = getHelperInternal();
                                try {
                                    List<BaseLocalizableModel> items = getItemsByLocationId(location.getKey(), false, helper);
                                    if(items != null && !items.isEmpty()){
                                        locationIdsToHighlightByTags.add(location.getKey());
                                    }
                                } finally {
                                    if (helper != null) {
                                        releaseHelperInternal();
                                    }
                                }
                            } else {
                                locationIdsToHighlightByTags.add(location.getKey());
                            }
                        }
                    }
                }
            } else {
                // A null selection leaves the tag highlight empty, so the reload falls back to the
                // intent's locations.
                locationIdsToHighlightByTags.clear();
            }
            // Same floor id, so showFloorById keeps selectedTagsIds. If no location matched, the
            // highlight set is empty and the filter item is hidden until SelectTagsForFloorTask
            // shows it again.
            showFloorById(mCurrentFloorId);
        }

        @Override
        public void cancel() {
            // Dropping the selection here leaves the current highlight on screen until the next
            // reload.
            selectedTagsIds.clear();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the tag filter item can be added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.new_floor_activtiy, container, false);

        vMainContent = root.findViewById(R.id.floor_main_content);
        vWaitLoading = root.findViewById(R.id.floor_wait_loading);

        vPlan = (PlanView) root.findViewById(R.id.floor_map_container);
        vPlan.setOnItemClickListener(new PlanView.OnItemClickListener() {
            @Override
            public void onItemClicked(long floorId, long itemId) {
                // Clicks from a floor other than the loaded one are ignored, including all clicks
                // while mCurrentFloor is null during loading.
                if (mCurrentFloor != null && floorId == mCurrentFloor.getId()) {
                    // On an overview floor each shape stands for another floor: the location's
                    // code is parsed as that floor's id. A non-numeric code or missing location
                    // throws and is only logged.
                    if (mCurrentFloor.isOverview()) {
                        SQLiteDataHelper helper = getHelperInternal();
                        try {
                            LocationModel locationModel = helper.getLocationModelDAO().queryForId((int) itemId);
                            // Move to another floor
                            showFloorById(Integer.parseInt(locationModel.getCode()));
                        } catch (Exception ex) {
                            Log.e(TAG, "Error move to other floor - " + ex.getMessage());
                            ex.printStackTrace();
                        } finally {
                            if (helper != null) {
                                releaseHelperInternal();
                            }
                        }
                    } else {
                        // A new lookup starts only while the chooser dialog is not showing, which
                        // avoids opening a second chooser over the first.
                        if (mGoToDetailsDialog == null || !mGoToDetailsDialog.isVisible()) {
                            if (mGoToDetailsTask != null && !mGoToDetailsTask.isCancelled()) {
                                mGoToDetailsTask.cancel(true);
                            }
                            mGoToDetailsTask = new GoToDetailsTask(getActivity());
                            mGoToDetailsTask.safeExecute((int) itemId);
                        }
                    }
                }
            }
        });

        emptyText = root.findViewById(R.id.empty_text);
        selectFloor = (Button) root.findViewById(R.id.select_floor);
        selectFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current floor and building ids, or 0 for both when no floor is
                // loaded.
                new SelectFloorDialog(getActivity(), R.style.SelectFloorDialog, (mCurrentFloor != null) ? mCurrentFloor.getId() : 0, (mCurrentFloor != null ? mCurrentFloor.getBuilding().getId() : 0), new SelectFloorDialog.SelectFloorListener() {
                    @Override
                    public void setFloor(int floorId) {
                        // Tag state belongs to the old floor, so it is dropped; with the tag
                        // highlight empty, showFloorById also clears selectedTagsIds because the
                        // floor id changes.
                        locationIdsToHighlightByTags.clear();
                        tagsIds.clear();
                        locationsWithTags.clear();
                        showFloorById(floorId);
                    }
                });
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty or missing "title" extra falls back to LFUtils.getTitle(3, helper); the filter
        // menu title comes from the BUTTON_TAGS look-and-feel row.
        title = getActivity().getIntent().getStringExtra("title");
        SQLiteDataHelper helper = getHelperInternal();
        try {
            title = TextUtils.isEmpty(title) ? LFUtils.getTitle(3, helper) : title;
            LooknFeelModel lookNfeelModel = helper.getLooknFeelDAO().queryForId(LooknFeelModel.BUTTON_TAGS);
            filterTitle = lookNfeelModel.getTitle();
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        // A fresh start reads location ids from the intent; after recreation both highlight sets
        // come from the saved bundle instead.
        if (savedInstanceState == null) {
            argLocationIdsToHighlight = getLocationIdsArgument(getActivity().getIntent());
        } else {
            argLocationIdsToHighlight = (HashSet<Integer>) savedInstanceState.getSerializable(BOOTHS_KYE);
            locationIdsToHighlightByTags = (HashSet<Integer>) savedInstanceState.getSerializable(BOOTHS_BY_TAGS_KYE);
        }
        // Find floors by locations IDs - by argument boothIds
        startInitialFindFloorTask();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both sets are HashSet, which is Serializable, so they can be stored in the bundle
        // directly.
        outState.putSerializable(BOOTHS_KYE, argLocationIdsToHighlight);
        outState.putSerializable(BOOTHS_BY_TAGS_KYE, locationIdsToHighlightByTags);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling does not clear the fields; the flag makes each task's onCancelled or
        // onPostExecute try to finish the activity instead of touching views.
        if ((mShowFloorTaskRunning != null) || (mInitialFindFloorsTask != null) || (selectTagsForFloorTask != null)) {
            if (mInitialFindFloorsTask != null) {
                mInitialFindFloorsTask.cancel(true);
            }
            if (mShowFloorTaskRunning != null) {
                mShowFloorTaskRunning.cancel(true);
            }
            if(selectTagsForFloorTask != null){
                selectTagsForFloorTask.cancel(true);
            }
            flPendingBackPressed = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onNewIntent already started loading the new floor, so the floor saved by onStop must not
        // be reloaded over it.
        if (fromNewIntent) {
            // There was fired new Intent, which lastly fired showing floor by it's ID in function 'onNewIntent()'
            // So this fragment is not more needed to save data about last floor
            fromNewIntent = false;
            floorIdForRestoring = -1;
        }
        // Reloads only when onStop freed a floor and nothing has loaded since; on the first start
        // floorIdForRestoring is -1 and InitialFindFloorsTask picks the floor.
        if ((mCurrentFloor == null) && (floorIdForRestoring > 0)) {
            // Previously visited floor for this fragment need to be restored
            Log.i(TAG, "onStart() - Restore previously shown floor by its ID: " + floorIdForRestoring);
            showFloorById(floorIdForRestoring);
            floorIdForRestoring = -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        vPlan.resumeBlinking();
    }

    @Override
    public void onPause() {
        super.onPause();
        vPlan.pauseBlinking();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees the floor model and plan data while the fragment is stopped, keeping only the id
        // for onStart to reload.
        if (mCurrentFloor != null) {
            Log.i(TAG, "onStop() - release memory from floor data and preserve floor ID: " + mCurrentFloor.getId());
            floorIdForRestoring = mCurrentFloor.getId();
            releaseMemory();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads when the details screen reports that data was updated or removed, so the plan
        // reflects changed locations.
        if (activity.isResultUpdated(data) || activity.isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the plan view too, since releaseMemory alone leaves it to be reused.
        releaseMemory();
        vPlan.clear();
        System.gc();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.floors, menu);
        filterItem = menu.findItem(R.id.action_search_tags_for_floors);
        filterItem.setTitle(filterTitle);
        // Visible only when the current floor's items carry tags; SelectTagsForFloorTask updates
        // it once its scan ends.
        filterItem.setVisible(tagsIds != null && !tagsIds.isEmpty());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search_tags_for_floors:
                // The dialog receives the floor's tag set and the current selection and reports
                // the outcome through selectTagsListener.
                new SelectTagsForFloorsDialog(getActivity(), R.style.SelectTagsDialog, displayFacilityOnly ? 29 : 3, tagsIds, selectedTagsIds, selectTagsListener, true);
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts loading a floor in the background. With no floors at all, InitialFindFloorsTask
     * passes -1, not null, so this branch runs and ShowFloorTask shows the empty text if no floor
     * row has that id.
     */
    private void showFloorById(Integer floorId) {
        if (null != floorId) {
            // Tag highlighting wins over intent highlighting only while at least one location
            // matched the chosen tags.
            boolean fByTags = locationIdsToHighlightByTags != null && !locationIdsToHighlightByTags.isEmpty();
            // The filter item is hidden during a non-tag load and shown again by
            // SelectTagsForFloorTask if the new floor has tags.
            if(filterItem != null && !fByTags){
                filterItem.setVisible(false);
            }
            // Keeps the selection only when reloading the same floor or when tag highlights are
            // active; moving to another floor drops it.
            if(!fByTags && floorId != mCurrentFloorId){
                selectedTagsIds.clear();
            }
            // Set before the load finishes, so onPerformDiffUpdatedResult and the tag listener
            // reload the requested floor even if that load fails.
            mCurrentFloorId = floorId;
            Log.i(TAG, "Show floor by its ID: " + floorId);

            emptyText.setVisibility(View.GONE);
            // A cancelled task's onCancelled does not clear mShowFloorTaskRunning, because by then
            // it holds the task created below.
            if (mShowFloorTaskRunning != null) {
                mShowFloorTaskRunning.cancel(true);
            }
            // ShowFloorTask copies the chosen set, so later changes to either field do not affect
            // a load in progress.
            mShowFloorTaskRunning = new ShowFloorTask(getActivity(), fByTags ? locationIdsToHighlightByTags : argLocationIdsToHighlight);
            mShowFloorTaskRunning.safeExecute(floorId);
        } else {
            // The null branch clears the plan and shows the empty text without starting a task.
            Log.e(TAG, "Show floor by its ID: no floor to be shown.");
            if(!fromOtherModule)
            setTitle(title);
            emptyText.setVisibility(View.VISIBLE);
            vPlan.clear();
        }
    }

    /**
     * Copies the ArrayList extra into a set, collapsing duplicates; a missing or empty extra
     * yields a new empty set, never null.
     */
    private HashSet<Integer> getLocationIdsArgument(Intent intent) {
        ArrayList<Integer> iLocationIds = (ArrayList<Integer>) intent.getSerializableExtra(BOOTHS_KYE);
        if ((null != iLocationIds) && (iLocationIds.size() > 0)) {
            HashSet<Integer> fLocationIds = new HashSet<>();
            for (int i : iLocationIds) {
                fLocationIds.add(i);
            }
            return fLocationIds;
        }
        return new HashSet<>();
    }

    public void onPerformDiffUpdatedResult() {
        // mCurrentFloorId stays set even after a failed load, so the requested floor is retried
        // rather than the floor search.
        if (mCurrentFloorId != -1) {
            // There is opened floor - simply open it again for updated location
            showFloorById(mCurrentFloorId);
        } else {
            startInitialFindFloorTask();
        }
    }

    /**
     * Drops the floor model and plan contents but keeps mCurrentFloorId, so the same floor can be
     * requested again.
     */
    private void releaseMemory() {
        mCurrentFloor = null;
        vPlan.clear();
        System.gc();
    }

    private void startInitialFindFloorTask() {
        // Copies the set into an array for the varargs task; the HashSet's iteration order decides
        // which id is tried first when the ids lie on several floors.
        Integer[] locationIds = new Integer[argLocationIdsToHighlight.size()];
        Iterator<Integer> iterator = argLocationIdsToHighlight.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            locationIds[index] = iterator.next();
            index++;
        }
        mInitialFindFloorsTask = new InitialFindFloorsTask(getActivity());
        mInitialFindFloorsTask.safeExecute(locationIds);
    }

    /**
     * Replaces the intent highlight and drops any tag highlight before picking a floor.
     */
    public void onNewIntent(Intent intent) {
        locationIdsToHighlightByTags.clear();
        argLocationIdsToHighlight = getLocationIdsArgument(intent);
        int floorToShowId = -1;
        SQLiteDataHelper helper = getHelperInternal();
        try {
            // Each id with a floor overwrites the previous pick, so the floor of the last id in
            // iteration order wins. Unlike InitialFindFloorsTask, any result other than -1 is
            // accepted without checking the floor list.
            Iterator<Integer> bItr = argLocationIdsToHighlight.iterator();
            while (bItr.hasNext()) {
                int bId = bItr.next();
                int floorId = helper.getPreparedQueries().getFloorIdByLocation(bId);
                if (floorId != -1) {
                    floorToShowId = floorId;
                }
            }
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        // If no id maps to a floor nothing reloads now; the new highlight applies at the next
        // floor load.
        if (floorToShowId != -1) {
            fromNewIntent = true;
            showFloorById(floorToShowId);
        }
    }

    /**
     * Collects the items placed at one location, group by group, each group sorted on its own.
     * Groups are keyed by configured order numbers in a TreeMap, so they come out in ascending
     * order; two groups with the same number keep only the later one. Example: facility order 1
     * and exhibitor order 2 put facilities first. With findAll false and tags selected, every item
     * must pass itemContainsSelectedTags. In facility-only mode only the facility group is added.
     * Any exception returns null.
     */
    private List<BaseLocalizableModel> getItemsByLocationId(long currentLocationId, boolean findAll, SQLiteDataHelper helper){
        List<BaseLocalizableModel> items = new ArrayList<>();
        try {
            // The config row with id 0 supplies the order number of every group.
            ConfigModel configModel = helper.getConfigDAO().queryForId(0);

            Map<Integer, List<? extends BaseLocalizableModel>> allItems = new TreeMap<>();

            List<FacilityModel> facilities = helper.getFacilitiesDao().queryBuilder().where().eq("location", currentLocationId).query();
            // Private programs are excluded at query time, before any visibility or tag check.
            List<ProgramModel> programs = helper.getProgramsDAO().queryBuilder().where().eq("locationId", currentLocationId).and().eq("private", false).query();
            List<HorecasModel> horecas = helper.getHorecasDao().queryBuilder().where().eq("location", currentLocationId).query();
            List<MMUserModel> mmusers = helper.getMMUserDAO().queryBuilder().where().eq("location_id", currentLocationId).query();

            Collections.sort(facilities, FacilityModel.BY_ORDER_COMPARATOR);
            Collections.sort(programs, ProgramModel.getComparator(ProgramModel.SortParameter.BY_START_TIME));
            Collections.sort(horecas, HorecasModel.BY_ORDER_COMPARATOR);
            Collections.sort(mmusers, MMUserModel.BY_TITLE_COMPARATOR);

            // Exhibitors
            List<ExhibitorModel> exhibitors = new ArrayList<>();
            List<ExhibitorLocations> exhibitorLocations = helper.getExhibitorsLocationsDAO().queryBuilder().where().eq("location", currentLocationId).query();
            for (ExhibitorLocations exLoc : exhibitorLocations) {
                ExhibitorModel exhibitor = exLoc.getCompany();
                // The contains check skips an exhibitor linked to the location more than once, as
                // judged by the model's equals.
                if (exhibitor != null && !exhibitors.contains(exhibitor)) {
                    if(exhibitor.isVisible()) {
                        // findAll is true for the tag scan, which needs every item's tags, and
                        // false for taps and highlights, which honour the selection.
                        if (findAll || selectedTagsIds == null || selectedTagsIds.isEmpty()) {
                            exhibitors.add(exhibitor);
                        } else {
                            if(itemContainsSelectedTags(helper, exhibitor.getId(), 2)) {
                                exhibitors.add(exhibitor);
                            }
                        }
                    }
                }
            }
            Collections.sort(exhibitors, BaseLocalizableModel.BY_TITLE_COMPARATOR);
            // Exhibitors are still queried in facility-only mode but never added.
            if (exhibitors.size() > 0 && !displayFacilityOnly) {
                allItems.put(configModel.getFloorExhibitorsOrder(), exhibitors);
            }

            // Novelties
            List<NoveltiesModel> novelties = new ArrayList<>();
            List<NoveltiesLocations> noveltiesLocations = helper.getNoveltiesLocationsDAO().queryBuilder().where().eq("location", currentLocationId).query();
            for (NoveltiesLocations nLoc : noveltiesLocations) {
                NoveltiesModel novelty = nLoc.getNovelty();
                if (novelty != null && !novelties.contains(novelty)) {
                    if(novelty.isVisible()) {
                        if(findAll || selectedTagsIds == null || selectedTagsIds.isEmpty()) {
                            novelties.add(novelty);
                        } else {
                            if(itemContainsSelectedTags(helper, novelty.getId(), 13)) {
                                novelties.add(novelty);
                            }
                        }
                    }
                }
            }
            Collections.sort(novelties, BaseLocalizableModel.BY_TITLE_COMPARATOR);
            if (novelties.size() > 0 && !displayFacilityOnly) {
                allItems.put(configModel.getFloorNoveltiesOrder(), novelties);
            }

            // Sponsors
            List<SponsorModel> sponsors = new ArrayList<>();
            List<SponsorLocations> sponsorLocations = helper.getSponsorLocationsDAO().queryBuilder().where().eq("location", currentLocationId).query();
            for (SponsorLocations nLoc : sponsorLocations) {
                SponsorModel sponsor = nLoc.getSponsor();
                if (sponsor != null && !sponsors.contains(sponsor)) {
                    // Sponsors need both the visible and on-list flags, unlike the other groups.
                    if(sponsor.isVisible() && sponsor.isOnList()) {
                        if (findAll || selectedTagsIds == null || selectedTagsIds.isEmpty()) {
                            sponsors.add(sponsor);
                        } else {
                            if (itemContainsSelectedTags(helper, sponsor.getId(), 6)) {
                                sponsors.add(sponsor);
                            }
                        }
                    }
                }
            }
            Collections.sort(sponsors, BaseLocalizableModel.BY_TITLE_COMPARATOR);
            if (sponsors.size() > 0 && !displayFacilityOnly) {
                allItems.put(configModel.getFloorSponsorsOrder(), sponsors);
            }

            if (facilities.size() > 0) {
                List<FacilityModel> facilitiesSpecial = new ArrayList<>();
                for (FacilityModel facility : facilities) {
                    // A facility is kept only when it and its category are both visible; one with
                    // no category is skipped.
                    if (facility != null && facility.isVisible() && facility.getCategory() != null && facility.getCategory().isVisible()) {
                        if(findAll || selectedTagsIds == null || selectedTagsIds.isEmpty()) {
                            facilitiesSpecial.add(facility);
                        } else {
                            if (itemContainsSelectedTags(helper, facility.getId(), 29)) {
                                facilitiesSpecial.add(facility);
                            }
                        }
                    }
                }
                // The facility group is stored even when every facility was filtered out; it then
                // adds nothing to the result.
                allItems.put(configModel.getFloorFacilityOrder(), facilitiesSpecial);
            }

            if (horecas.size() > 0 && !displayFacilityOnly) {
                List<HorecasModel> horecasSpecial = new ArrayList<>();
                for (HorecasModel horeca : horecas) {
                    if (horeca != null && horeca.isVisible() && horeca.getCategory() != null && horeca.getCategory().isVisible()) {
                        if(findAll || selectedTagsIds == null || selectedTagsIds.isEmpty()) {
                            horecasSpecial.add(horeca);
                        } else {
                            if (itemContainsSelectedTags(helper, horeca.getId(), 30)) {
                                horecasSpecial.add(horeca);
                            }
                        }
                    }
                }
                allItems.put(configModel.getFloorHorecasOrder(), horecasSpecial);
            }

            if (mmusers.size() > 0 && !displayFacilityOnly) {
                List<MMUserModel> usersSpecial = new ArrayList<>();
                for (MMUserModel user : mmusers) {
                    if (user != null && user.isVisible()) {
                        if (findAll || selectedTagsIds == null || selectedTagsIds.isEmpty()) {
                            usersSpecial.add(user);
                        } else {
                            if (itemContainsSelectedTags(helper, user.getId(), 62)) {
                                usersSpecial.add(user);
                            }
                        }
                    }
                }
                allItems.put(configModel.getFloorUsersOrder(), usersSpecial);
            }

            // Programs
            if (programs.size() > 0 && !displayFacilityOnly) {
                List<ProgramModel> programsSpecial = new ArrayList<>();
                for (ProgramModel program : programs) {
                    if (program != null && program.isVisible()) {
                        if(findAll || selectedTagsIds == null || selectedTagsIds.isEmpty()) {
                            programsSpecial.add(program);
                        } else {
                            if(itemContainsSelectedTags(helper, program.getId(), 1)) {
                                programsSpecial.add(program);
                            }
                        }
                    }
                }
                allItems.put(configModel.getFloorScheduleOrder(), programsSpecial);
            }

            // Groups are joined in the order configured for the floor plan
            for (List<? extends BaseLocalizableModel> listeners : allItems.values()) {
                items.addAll(listeners);
            }
        } catch (Exception e) {
            return null;
        }
        return items;
    }

    /**
     * Decides whether one item passes the selected tags. The general rule needs any overlap: item
     * tags {4,9} with selection {9} pass. Facilities in facility-only mode instead split the
     * selection into AND and OR tags by each tag's flag, then query this single item against each
     * set.
     */
    private boolean itemContainsSelectedTags(SQLiteDataHelper helper, int itemId, int itemType){
        if(displayFacilityOnly && itemType == 29){
            HashSet<Integer> allItemId = new HashSet<Integer>();
            allItemId.add(itemId);
            Set<Integer> tagsOrIds = new HashSet<>();
            Set<Integer> tagsAndIds = new HashSet<>();
            Set<Integer> itemsIdsByTags1 = null;
            Set<Integer> itemsIdsByTags2 = null;
            Set<Integer> itemsIdsByTags3 = null;
            try {
                List<TagModel> rawTags = helper.getTagsDAO().queryBuilder().where().in("_id", selectedTagsIds).query();
                if(rawTags != null) {
                    for (TagModel tag : rawTags) {
                        if (tag.isAndConditional()) {
                            tagsAndIds.add(tag.getId());
                        } else {
                            tagsOrIds.add(tag.getId());
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if(!tagsOrIds.isEmpty()){
                // Tags OR
                itemsIdsByTags1 = helper.getPreparedQueries().tagsByActionType(itemType, allItemId, tagsOrIds, 0, false, Global.currentLanguage, false, false, false, false);
            }
            if(!tagsAndIds.isEmpty()){
                // Tags AND
                itemsIdsByTags2 = helper.getPreparedQueries().tagsByActionType(itemType, allItemId, tagsAndIds, 0, false, Global.currentLanguage, false, false, false, true);
            }
            // For data in advanced mode
            itemsIdsByTags3 = helper.getPreparedQueries().tagsByActionType(itemType, allItemId, null, 0, false, Global.currentLanguage, false, false, false, true);

            Set<Integer> itemsIdsByConditionalTags = helper.getPreparedQueries().getItemsWithConditionalTags(itemType, Global.currentLanguage, itemsIdsByTags1, itemsIdsByTags2);

            // A flag is true only for a set that was queried and came back empty; an unqueried set
            // stays null and counts as not empty.
            boolean itemIdsEmpty1 = itemsIdsByTags1 != null && itemsIdsByTags1.isEmpty();
            boolean itemIdsEmpty2 = itemsIdsByTags2 != null && itemsIdsByTags2.isEmpty();
            if(!(itemIdsEmpty1 && itemIdsEmpty2)){
                // Exist conditional filter
                if(!(itemIdsEmpty1 || itemIdsEmpty2)){
                    // Items must respect the conditions and there must be no tags without OR and AND condition
                    return (itemsIdsByConditionalTags != null && !itemsIdsByConditionalTags.isEmpty() && itemsIdsByTags3.isEmpty());
                } else {
                    // Check are exists items respecting conditions
                    return (itemsIdsByConditionalTags != null && !itemsIdsByConditionalTags.isEmpty());
                }
            } else {
                // Reached only when both sets were queried and both came back empty; then the item
                // passes.
                return true;
            }
        } else {
            // Any single shared tag is enough here; a null tag set means the item fails.
            HashSet<Integer> itemTagsIds = helper.getPreparedQueries().getTagsIdsForItem(Global.currentLanguage, itemId, itemType, displayFacilityOnly);
            if(itemTagsIds != null) {
                for (int tagId : selectedTagsIds) {
                    if (itemTagsIds.contains(tagId)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Chooses the first floor to show and decides whether the floor selector button is needed; the
     * floor id goes to showFloorById.
     */
    private class InitialFindFloorsTask extends AsyncTaskCompat<Integer, Void, Map<String, Object>> {

        private long tStart;
        private Context context;

        public InitialFindFloorsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Embedded use leaves the host's title alone, as in the other title updates.
            if(!fromOtherModule)
            setTitle(title);
            vMainContent.setVisibility(View.INVISIBLE);
            vWaitLoading.setVisibility(View.VISIBLE);
            Log.i(TAG, "Analysing all floors - start.");
            tStart = System.currentTimeMillis();
        }

        @Override
        protected Map<String, Object> doInBackground(Integer... params) {
            Map<String, Object> result = new HashMap<String, Object>();
            // Each task gets its own helper from OpenHelperManager and releases it in finally.
            SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            try {

                ConfigModel configModel = helper.getConfigDAO().queryForId(0);

                Integer floorToShowId = -1;

                List<FloorModel> allFloors = helper.getFloorsDAO().queryForAll();

                // The list is filtered and then sorted by FloorModel's natural order; that order
                // picks the fallback floor.
                LocalizationUtils.filter(allFloors);

                Collections.sort(allFloors);

                List<Integer> allFloorIds = new ArrayList<Integer>(allFloors.size());
                List<String> allFloorsTites = new ArrayList<>(allFloors.size());
                for (FloorModel floor : allFloors) {
                    allFloorIds.add(floor.getId());
                    allFloorsTites.add(floor.getTitle());
                }

                // Search for floor which contains location (booths), which are to be viewed
                for (int bId : params) {
                    int floorId = helper.getPreparedQueries().getFloorIdByLocation(bId);
                    // Only positive floor ids count as found.
                    if (floorId > 0) {
                        // We must be sure, the 'floorId' is in all floors set (only such floors can be shown)
                        for (FloorModel floorM : allFloors) {
                            if (floorM.getId() == floorId) {
                                floorToShowId = floorM.getId();
                                break;
                            }
                        }
                        if (floorToShowId > 0) {
                            // Floor determined => stop search
                            break;
                        }
                    }
                }

                // Without a requested location, the configured default is used only if it is among
                // the listed floors.
                if (floorToShowId < 0) {
                    // Choose the default floor to be shown
                    int defaultFloorId = configModel.getDefaultFloorId();
                    for (FloorModel floorM : allFloors) {
                        if (floorM.getId() == defaultFloorId) {
                            // Ok, default floor was found
                            floorToShowId = defaultFloorId;
                            break;
                        }
                    }
                }

                // With no floors at all the id stays -1 and is passed on as is.
                if (floorToShowId < 0) {
                    // Fall back to the first floor
                    if (allFloors.size() > 0) {
                        floorToShowId = allFloors.get(0).getId();
                    }
                }

                long tEnd = System.currentTimeMillis();
                // Keeps the loading view up for at least 300 ms. Example: work that took 120 ms
                // sleeps another 180 ms.
                if ((tEnd - tStart) < 300) {
                    // Prevent flickering
                    try {
                        Thread.sleep(300 - (tEnd - tStart));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // onPostExecute casts this value to Boolean, so countOfBuildings must return one.
                result.put("have_buildings", helper.getPreparedQueries().countOfBuildings(Global.currentLanguage));
                result.put("all_floor_ids", allFloorIds);
                result.put("all_floor_titles", allFloorsTites);
                result.put("floor_to_show", floorToShowId);
            } finally {
                if (helper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
            return result;
        }

        @Override
        protected void onCancelled(Map<String, Object> result) {
            // With no pending back press only the field is cleared, so a later
            // startInitialFindFloorTask starts fresh.
            if (flPendingBackPressed) {
                // Just backPressed was pressed => exit activity
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                mInitialFindFloorsTask = null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            List<Integer> allFloorIds = (List<Integer>) result.get("all_floor_ids");
            List<String> allFloorTitles = (List<String>) result.get("all_floor_titles");
            Integer floorToShowId = (Integer) result.get("floor_to_show");

            // The floor selector is offered only when more than one floor is listed and buildings
            // exist; the plan's bottom margin is 30dp while the button shows and 0 otherwise.
            if (allFloorIds.size() > 1 && (Boolean) result.get("have_buildings")) {
                ((ViewGroup.MarginLayoutParams)vPlan.getLayoutParams()).bottomMargin = ViewUtils.convertDpToPixel(30, context);
                selectFloor.setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup.MarginLayoutParams)vPlan.getLayoutParams()).bottomMargin = 0;
                selectFloor.setVisibility(View.GONE);
            }

            long tEnd = System.currentTimeMillis();
            Log.i(TAG, "Analysing all floors - end. Time for analysing: " + (tEnd - tStart));

            // A pending back press skips revealing the content and loading the floor.
            if (flPendingBackPressed) {
                // Just backPressed was pressed => exit activity
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                vMainContent.setVisibility(View.VISIBLE);
                vWaitLoading.setVisibility(View.GONE);

                // Perform redirection into the one determined floor
                showFloorById(floorToShowId);
                mInitialFindFloorsTask = null;
            }
        }
    }

    /**
     * Loads one floor: builds plan items from its shapes, decodes its background image and marks
     * highlighted locations; the result is a map with floor, background and plan_items, or null.
     */
    private class ShowFloorTask extends AsyncTaskCompat<Integer, Integer, Map<String, Object>> {

        private Context context;

        private boolean findTags;

        private HashSet<Integer> locationsIdsToHighlight;

        public ShowFloorTask(Context context, HashSet<Integer> locationsIdsToHighlight) {
            this.context = context;
            // Copying the set isolates the running load from later changes to the fragment's
            // highlight sets.
            this.locationsIdsToHighlight = new HashSet<>(locationsIdsToHighlight);
        }

        @Override
        protected void onPreExecute() {
            vMainContent.setVisibility(View.INVISIBLE);
            vWaitLoading.setVisibility(View.VISIBLE);
            // Dropping the old floor first frees its bitmap before the new one is decoded and
            // blocks plan clicks until loading ends.
            releaseMemory();
        }

        /**
         * Lombok's SneakyThrows lets the checked SQLException from the DAO calls leave
         * doInBackground without a throws clause.
         */
        @SneakyThrows
        @Override
        protected Map<String, Object> doInBackground(Integer... params) {
            SQLiteDataHelper helper = getHelperInternal();
            try {
                // First check for floor
                FloorModel floor = helper.getFloorsDAO().queryForId(params[0]);
                // An unknown floor id gives a null result, which onPostExecute shows as the empty
                // text.
                if (null == floor) {
                    return null;
                }
                // Find location shapes for the floor and generate just visible shapes prepared to be painted
                List<LocationMapShape> locationMapShapes = helper.getLocationMapShapeDAO().queryForEq("floor", floor.getId());
                List<PlanView.PlanItem> planItems = new ArrayList<PlanView.PlanItem>(locationMapShapes.size());
                boolean flVisible = false;
                for (LocationMapShape locMapShape : locationMapShapes) {

                    // A shape is shown only if its location has a localization for the current language
                    try {
                        // If this query throws, flVisible keeps the value from the previous shape,
                        // or false for the first.
                        flVisible = !helper.getRuntimeExceptionDao(LocationLocalization.class).queryBuilder().where().eq("owner", locMapShape.getLocationId()).and().eq("language", Global.currentLanguage).query().isEmpty();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    if (flVisible) {
                        PlanView.PlanItem planItem = new PlanView.PlanItem();
                        planItem.setGeneratedId(locMapShape.getGeneratedId());
                        planItem.setFloorId(floor.getId());
                        planItem.setLocationId(locMapShape.getLocationId());
                        // Shape types 5, 10 and 20 map to plan ids 3, 1 and 2; any other type
                        // leaves the PlanItem's default.
                        switch (locMapShape.getType()) {
                            case 5:
                                planItem.setShapeTypeId(3);
                                break;
                            case 10:
                                planItem.setShapeTypeId(1);
                                break;
                            case 20:
                                planItem.setShapeTypeId(2);
                                break;
                        }
                        planItem.setShapeCoords(locMapShape.getParsedCoordinates());
                        // Marks the item selected if its location is one of the highlighted ids.
                        for (int locationId : locationsIdsToHighlight) {
                            if (planItem.getLocationId() == locationId) {
                                planItem.setSelected(true);
                                break;
                            }
                        }
                        planItems.add(planItem);
                    }
                    // Checked per shape so a replaced load stops early.
                    if (isCancelled()) {
                        return null;
                    }
                }

                // Decode image. If it's too big and decode could throw out of memory exception, try to decode it more times using downscaled factor
                File imageFile = ImageUtils.getImageFileForFloor(floor.getId());
                Bitmap fImage = null;
                int sampleSize = 1;
                // Decoding is retried at sample sizes 1, 2, 4, 8 and 16 until a bitmap decodes
                // without OutOfMemoryError. Example: sizes 1 and 2 run out of memory and 4
                // succeeds, so sampleSize ends at 4.
                int[] tries = new int[]{1, 2, 4, 8, 16};
                boolean flError;
                int tryIdx = 0;
                try {
                    do {
                        flError = false;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        sampleSize = tries[tryIdx];
                        options.inSampleSize = sampleSize;
                        publishProgress(sampleSize);
                        try {
                            fImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                        } catch (OutOfMemoryError error) {
                            flError = true;
                        }
                        if (isCancelled()) {
                            return null;
                        }
                        tryIdx++;
                    } while ((fImage == null || flError) && (tryIdx < tries.length));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No bitmap after all five tries, or a missing file, gives a null result and the
                // empty text.
                if (fImage == null) {
                    return null;
                }

                // If scaling was needed => downscale PointF
                if (sampleSize > 1) {
                    for (PlanView.PlanItem planItem : planItems) {
                        for (PointF point : planItem.getShapeCoords()) {
                            point.x = point.x / sampleSize;
                            point.y = point.y / sampleSize;
                        }
                    }
                }

                if (isCancelled()) {
                    return null;
                }

                Map<String, Object> result = new HashMap<>();
                result.put("floor", floor);
                result.put("background", fImage);
                result.put("plan_items", planItems);
                return result;
            } finally {
                if (helper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... valsInSamples) {
            // Progress only logs the sample size being tried.
            Log.d(TAG, "ShowFloorTask: decoding plan BG image with the downscale factor - " + valsInSamples[0]);
        }

        @Override
        protected void onCancelled(Map<String, Object> result) {
            // A cancelled load shows the empty text and the default title.
            emptyText.setVisibility(View.VISIBLE);
            // Only clears the field if it still points to this task, so a replacement started by
            // showFloorById keeps its reference.
            if (mShowFloorTaskRunning == this) {
                mShowFloorTaskRunning = null;
            }
            if(!fromOtherModule)
            setTitle(title);
            if (flPendingBackPressed) {
                // Just backPressed was pressed => exit activity
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            if (flPendingBackPressed) {
                // Just backPressed was pressed => exit activity
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                // On success the floor becomes current, the plan is drawn and a tag scan starts
                // for the new plan items.
                if (result != null) {
                    mCurrentFloor = (FloorModel) result.get("floor");
                    Bitmap iBg = (Bitmap) result.get("background");
                    List<PlanView.PlanItem> planItems = (List<PlanView.PlanItem>) result.get("plan_items");
                    vPlan.setData(planItems, iBg);

                    if(!fromOtherModule)
                    setTitle(mCurrentFloor.getTitle());
                    emptyText.setVisibility(View.GONE);

                    // A scan still running for the previous floor is cancelled before the new one
                    // starts.
                    if(selectTagsForFloorTask != null){
                        selectTagsForFloorTask.cancel(true);
                    }
                    selectTagsForFloorTask = new SelectTagsForFloorTask(getActivity(), planItems);
                    selectTagsForFloorTask.safeExecute();
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    if(!fromOtherModule)
                    setTitle(title);
                }
                // Cleared on success and on failure, and the content is revealed either way.
                mShowFloorTaskRunning = null;
                vMainContent.setVisibility(View.VISIBLE);
                vWaitLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scans every plan item's location for the tags of all items placed there; the results feed
     * the filter dialog and the tag listener.
     */
    private class SelectTagsForFloorTask extends AsyncTaskCompat<Integer, Integer, Map<String, Object>> {

        private Context context;
        private List<PlanView.PlanItem> planItems;

        public SelectTagsForFloorTask(Context context, List<PlanView.PlanItem> planItems) {
            this.context = context;
            this.planItems = planItems;
        }

        @Override
        protected void onPreExecute() {
            // The shared map is emptied first, so until the scan ends the tag listener finds no
            // locations.
            locationsWithTags.clear();
            ((BaseActivity)getActivity()).updateProgressBarVisibility(true);
        }

        @Override
        protected Map<String, Object> doInBackground(Integer... params) {
            SQLiteDataHelper helper = getHelperInternal();
            // Local set that shadows the field; onPostExecute swaps it into the field only when
            // the scan completes.
            HashSet<Integer> tagsIds = new HashSet<>();
            HashMap<Integer, HashSet<Integer>> locTagsMap = new HashMap<>();
            try {
                if (planItems == null) {
                    return null;
                }
                // Collect tags of all items placed on each location of the floor
                for (PlanView.PlanItem planItem : planItems) {
                    // findAll is true so the current selection does not hide items whose tags the
                    // filter dialog must offer.
                    List<BaseLocalizableModel> items = getItemsByLocationId(planItem.getLocationId(), true, helper);
                    HashSet<Integer> locTagsIds = new HashSet<>();
                    if (items != null) {
                        for (BaseLocalizableModel item : items) {
                            // The type codes match those passed to itemContainsSelectedTags for
                            // the same model classes; 0 means an unrecognised class, which is
                            // skipped.
                            int type = 0;
                            if (item instanceof ProgramModel) {
                                type = 1;
                            } else if (item instanceof FacilityModel) {
                                type = 29;
                            } else if (item instanceof HorecasModel) {
                                type = 30;
                            } else if (item instanceof ExhibitorModel) {
                                type = 2;
                            } else if (item instanceof NoveltiesModel) {
                                type = 13;
                            } else if (item instanceof SponsorModel) {
                                type = 6;
                            } else if (item instanceof MMUserModel) {
                                type = 62;
                            }
                            if (type != 0) {
                                HashSet<Integer> itemTagsIds = helper.getPreparedQueries().getTagsIdsForItem(Global.currentLanguage, item.getId(), type, displayFacilityOnly);
                                if (itemTagsIds != null) {
                                    tagsIds.addAll(itemTagsIds);
                                    locTagsIds.addAll(itemTagsIds);
                                }
                            }
                            if (isCancelled()) {
                                return null;
                            }
                        }
                    }
                    // Locations with no items get an empty set; a location drawn by several shapes
                    // is scanned again and overwritten with the same set.
                    locTagsMap.put((int)planItem.getLocationId(), locTagsIds);
                }
                if (isCancelled()) {
                    return null;
                }
                Map<String, Object> result = new HashMap<>();
                result.put("tagsIds", tagsIds);
                result.put("locationsWithTags", locTagsMap);
                return result;
            } catch (Exception ignored) {
                return null;
            } finally {
                if (helper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }

        @Override
        protected void onCancelled(Map<String, Object> result) {
            // Only the current scan clears the shared state; a cancelled older scan leaves the new
            // scan's field and map alone.
            if (selectTagsForFloorTask == this) {
                selectTagsForFloorTask = null;
                locationsWithTags.clear();
            }
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).updateProgressBarVisibility(false);
            }
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // Clearing first means a null result leaves the floor with no tags and the filter item
            // hidden.
            tagsIds.clear();
            if(result != null){
                tagsIds = (HashSet<Integer>) result.get("tagsIds");
                // Adds to the map emptied in onPreExecute, so it holds only this floor's
                // locations.
                locationsWithTags.putAll((HashMap<Integer, HashSet<Integer>>) result.get("locationsWithTags"));
            }
            if(filterItem != null) {
                filterItem.setVisible(tagsIds != null && !tagsIds.isEmpty());
            }
            selectTagsForFloorTask = null;
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).updateProgressBarVisibility(false);
            }
        }
    }

    /**
     * Looks up the items at a tapped location off the UI thread, then opens one item's details or
     * lets the user choose among several.
     */
    private class GoToDetailsTask extends AsyncTaskCompat<Integer, Void, List<BaseLocalizableModel>> {

        private Context context;

        public GoToDetailsTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<BaseLocalizableModel> doInBackground(Integer... params) {
            SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            try {
                // findAll is false, so with tags selected only the matching items at the location
                // are offered.
                return getItemsByLocationId(params[0], false, helper);
            } finally {
                if (helper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }

        @Override
        protected void onPostExecute(List<BaseLocalizableModel> list) {
            try {
                Intent intent = null;
                // A null or empty list, from no items or a failed query, leaves the tap without
                // effect.
                if ((list != null) && (list.size() > 0)) {
                    // A single item opens its details screen by type, passing its id as "id", or
                    // as "user_id" for users. Request code 0 brings the result back to
                    // onActivityResult.
                    if (list.size() == 1) {
                        if (list.get(0) instanceof ProgramModel) {
                            intent = new Intent(getActivity(), ProgramDetailsActivity.class).putExtra("id", list.get(0).getId());
                        } else if (list.get(0) instanceof FacilityModel) {
                            intent = new Intent(getActivity(), FacilityDetailsActivity.class);
                            intent.putExtra("id", list.get(0).getId());
                            if(fromOtherModule)
                                intent.putExtra("fromFacilityModule", true);
                            // In facility-only mode a preview dialog is shown with the prepared
                            // intent instead; the image id becomes -1 when it equals the
                            // configured default facility image.
                            if(displayFacilityOnly){
                                SQLiteDataHelper helper = getHelperInternal();
                                try {
                                    ConfigModel configModel = helper.getConfigDAO().queryForId(0);
                                    FacilityModel facility = (FacilityModel) list.get(0);
                                    int resId = facility.getImageId();
                                    resId = resId == configModel.getImagesDefaultFacilitiesId() ? - 1 : resId;
                                    new MapPreviewDialog(getActivity(), R.style.TransparentDialog, resId, facility.getTitle(), facility.getBriefInfo(), intent);
                                } finally {
                                    if (helper != null) {
                                        releaseHelperInternal();
                                    }
                                }
                                // Nulling the intent stops it from being started directly; the
                                // preview dialog holds it instead.
                                intent = null;
                            }
                        } else if (list.get(0) instanceof HorecasModel) {
                            intent = new Intent(getActivity(), HorecasDetailsActivity.class);
                            intent.putExtra("id", list.get(0).getId());
                        } else if (list.get(0) instanceof ExhibitorModel) {
                            intent = new Intent(getActivity(), ExhibitorDetailsActivity.class).putExtra("id", list.get(0).getId());
                        } else if (list.get(0) instanceof NoveltiesModel) {
                            intent = new Intent(getActivity(), NoveltyDetailsActivity.class).putExtra("id", list.get(0).getId());
                        } else if (list.get(0) instanceof SponsorModel) {
                            intent = new Intent(getActivity(), SponsorDetailsActivity.class).putExtra("id", list.get(0).getId());
                        } else if (list.get(0) instanceof MMUserModel) {
                            intent = new Intent(getActivity(), NetworkingProfileActivity.class).putExtra("user_id", list.get(0).getId());
                        }
                        if (intent != null) {
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        // Several items open a chooser; any earlier chooser is dismissed first, so
                        // only one is shown.
                        if (mGoToDetailsDialog != null) {
                            mGoToDetailsDialog.dismiss();
                        }
                        mGoToDetailsDialog = new LocationFilterDialog();
                        mGoToDetailsDialog.setList(list);
                        mGoToDetailsDialog.show(getFragmentManager(), "dialog");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
