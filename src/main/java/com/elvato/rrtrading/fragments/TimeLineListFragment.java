/*
 * Shows timeline messages from the local database in one of four modes: all messages, favourites,
 * the user's own messages, or messages matching tags selected in a panel. Mode, title and two
 * listener callbacks arrive through the Bundle built by newInstance and are read back in onCreate,
 * so the fragment must be created through newInstance. Each reload goes through getCursor, which
 * looks up the current user id, applies the mode, tag set and search pattern, and sets subTitle in
 * FILTERS mode; update swaps the result into the adapter. Tapping a message opens its details
 * screen, and the adapter's login callback is forwarded to the listener supplied in newInstance.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.TimeLineMessageDetailsActivity;
import com.elvato.rrtrading.adapters.TagsCursorAdapter;
import com.elvato.rrtrading.adapters.TimeLineCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.interfaces.UpdateInterface;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashSet;
import java.util.Set;

public class TimeLineListFragment extends BaseFragment {

    public enum Mode{
        ALL,
        FAVORITE,
        MY,
        FILTERS
    }

    /**
     * Bundle keys for the newInstance arguments; ARG_TITLE is also the extra name used when
     * opening message details.
     */
    private static final String ARG_TYPE = "mode";
    private static final String ARG_TITLE = "title";
    private static final String ARG_USER_LOGGED_IN_LISTENER = "userLoggedInListenerForActivity";
    private static final String ARG_UPDATE_FRAGMENT_LISTENER = "updateFragmentListener";

    private String currentQuery;
    private String subTitle;
    private Mode mode;
    private String title;
    private ListView list;
    private TimeLineCursorAdapter adapter;
    private ListView tagsList;
    private TagsCursorAdapter mTagsAdapter;
    private UpdateInterface userLoggedInListenerForActivity;
    private UpdateInterface updateFragmentListener;

    /**
     * Both listeners are stored with putParcelable, so UpdateInterface values must be Parcelable;
     * plantName becomes title, which is later passed to the details screen.
     */
    public static TimeLineListFragment newInstance(Mode m, String plantName, UpdateInterface userLoggedInListenerForActivity,
                                                   UpdateInterface updateFragmentListener){
        TimeLineListFragment f = new TimeLineListFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_TYPE, m);
        b.putString(ARG_TITLE, plantName);
        b.putParcelable(ARG_USER_LOGGED_IN_LISTENER, userLoggedInListenerForActivity);
        b.putParcelable(ARG_UPDATE_FRAGMENT_LISTENER, updateFragmentListener);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedState){
        super.onCreate(savedState);
        // getArguments is used without a null check, which holds only when newInstance created the
        // fragment.
        mode  = (Mode)getArguments().getSerializable(ARG_TYPE);
        title = getArguments().getString(ARG_TITLE);
        userLoggedInListenerForActivity = getArguments().getParcelable(ARG_USER_LOGGED_IN_LISTENER);
        updateFragmentListener = getArguments().getParcelable(ARG_UPDATE_FRAGMENT_LISTENER);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState){
        View v = inflater.inflate(R.layout.timeline_list, parent, false);
        list = (ListView)v.findViewById(android.R.id.list);
        list.setOnItemClickListener(onItemClickListener);
        list.setEmptyView(v.findViewById(R.id.empty_view));
        ((TextView)v.findViewById(R.id.empty_view)).setText(getString((mode == Mode.FILTERS ? R.string.no_data_by_tag : R.string.timeline_nothing_to_show)));
        // Found now but made visible and filled only in onActivityCreated.
        tagsList = (ListView)v.findViewById(R.id.search_by_tags_list);

        ((SwipeRefreshLayout)v.findViewById(R.id.networking_list_refresh)).setEnabled(false); //turn off refreshing here.
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedState){
        super.onActivityCreated(savedState);

        SQLiteDataHelper dao = getHelperInternal();
        try {
            // The tag panel is built only in FILTERS mode and when tagsIsVisible reports tags for
            // action type 66; otherwise mTagsAdapter stays null.
            if(mode == Mode.FILTERS && dao.getPreparedQueries().tagsIsVisible(66, 0, false, Global.currentLanguage, false)){
                ((LinearLayout)tagsList.getParent()).setVisibility(View.VISIBLE);

                mTagsAdapter = new TagsCursorAdapter(getActivity(), getTagsCursor(dao), 66, 0, false);
                mTagsAdapter.setListener(tagsListener);
                tagsList.setAdapter(mTagsAdapter);
                tagsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mTagsAdapter.clickOnItem(view, (int)id);
                    }
                });
            }

            // The adapter's title comes from the activity's "title" intent extra, not from the
            // title argument; userLoggedInListener lets the adapter report a login to the listener
            // given in newInstance.
            adapter = new TimeLineCursorAdapter(getActivity(), getCursor(), getActivity().getIntent().getStringExtra("title"), userLoggedInListener);
            list.setAdapter(adapter);
        }finally {
            if(dao!=null){
                releaseHelperInternal();
            }
        }

    }

    /**
     * Guarded because the adapter exists only after onActivityCreated; calls before that do
     * nothing.
     */
    public void update(){
        if(adapter != null){
            adapter.changeCursor(getCursor());
        }
    }

    public void updateSearch(String str){
        // Wraps the text for a LIKE match, so "news" becomes "%news%"; null or empty text clears
        // the search.
        currentQuery = TextUtils.isEmpty(str) ? null : "%"+str+"%";
        update();
    }

    private Cursor getCursor(){
        // The helper is taken and released through OpenHelperManager directly, one getHelper
        // matched by one releaseHelper in the finally block.
        SQLiteDataHelper dao = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
        try {
            Set<Integer> tagsIds = null;
            if(mode == Mode.FILTERS){
                tagsIds = dao.getPreparedQueries().tagsByActionType(66, null, null, 0, Boolean.valueOf(false),
                        Global.currentLanguage, true, true, false);
                // subTitle is the tags_filter_on string while any tag is selected, otherwise null;
                // with no tags no message query runs and the list shows its empty view.
                subTitle = tagsIds.isEmpty() ? null : getString(R.string.tags_filter_on);
                if(tagsIds.isEmpty()){
                    return null;
                }
            }

            // The returned user id is what the favourite and own-message flags of the query apply
            // to.
            int userId = NetworkingUtils.ensureSelfUserExist(dao);

            // ALL passes false for both flags and no tag set; FAVORITE and MY each set one flag;
            // FILTERS passes the selected tag set.
            return dao.getPreparedQueries().getTimeLineMessages(userId, mode == Mode.FAVORITE, mode == Mode.MY,
                    mode == Mode.FILTERS ? tagsIds : null, currentQuery, TimeLineCursorAdapter.COLUMNS );
        }finally {
            if(dao!=null){
                OpenHelperManager.releaseHelper();
            }
        }

    }

    public String getSubTitle(){
        return subTitle;
    }

    private TagsCursorAdapter.TagsListener tagsListener = new TagsCursorAdapter.TagsListener() {
        public void onChanged() {
            // update runs first because it refreshes subTitle through getCursor; reading subTitle
            // before it would show the previous filter state.
            update();
            ((BaseActivity) getActivity()).setSubTitle(subTitle);
        };
    };

    private Cursor getTagsCursor(SQLiteDataHelper dao){
        // Same action type 66 as the filter query in getCursor but different boolean flags; the
        // ids are then loaded as tag rows with TAGS_COLUMNS.
        HashSet<Integer> tagsIds = dao.getPreparedQueries().tagsByActionType(66, null, null, 0, Boolean.valueOf(false),
                Global.currentLanguage, false, false, false);
        return dao.getPreparedQueries().tagsByIds(Global.currentLanguage, tagsIds, false, TagModel.TAGS_COLUMNS);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Started from the fragment, so the REQUEST_DETAILS result returns to this fragment's
            // onActivityResult; the row id is cast to int and the title goes along under
            // ARG_TITLE.
            startActivityForResult(new Intent(getActivity(), TimeLineMessageDetailsActivity.class).putExtra("id", (int) id).putExtra(ARG_TITLE, title),
                    BaseActivity.REQUEST_DETAILS);
        }
    };

    private UpdateInterface userLoggedInListener = new UpdateInterface() {
        @Override
        public void update() {
            // The activity listener is optional; when it is null this callback does nothing.
            if(userLoggedInListenerForActivity != null)
                userLoggedInListenerForActivity.update();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    };

    @Override
    public void onDestroyView() {
        // Detaches the cursor before the view is destroyed; the adapter is only created in
        // onActivityCreated, so it can still be null here.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        super.onDestroyView();
    }
}
