/*
 * Searches programs with a text pattern, lists the matches, and opens program details when one is
 * tapped. Queries come either from the text field, whose watcher runs a search on every change, or
 * from outside through updateSearch. updateSearch also remembers the query so that update can run
 * it again. A non-empty query is wrapped in % wildcards before getSearchCursor runs it, and an
 * empty one clears the list. setData must supply the event id and in-event flag before the view is
 * created, since the first query runs in onCreateView. The adapter owns each cursor and closes the
 * old one on every swap.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.ProgramDetailsActivity;
import com.elvato.rrtrading.adapters.ScheduleSearchCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;

public class ScheduleSearchFragment extends BaseFragment {

    private ScheduleSearchCursorAdapter mScheduleSearchAdapter;
    private EditText searchField;
    /**
     * Last query passed to updateSearch; it is null until then, and update treats null as empty.
     */
    private String currentQuery;
    private int eventId;
    private boolean isInEvent;
    /**
     * The row id, narrowed to int, is passed on as the program id, along with the host activity's
     * "title" extra.
     */
    private AdapterView.OnItemClickListener programListener = (new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            getActivity().startActivityForResult(new Intent(activity, ProgramDetailsActivity.class).
                    putExtra("id", (int) id).
                    putExtra("title", getActivity().getIntent().getStringExtra("title")), BaseActivity.REQUEST_DETAILS);

        }
    });
    private TextWatcher editTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Reads the field directly rather than s. The cancel icon shows on the right while there
        // is text, and the search icon on the left when the field is empty.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String searchString = searchField.getText().toString();
            if (!searchString.isEmpty()) {
                searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cancel, 0);
                // Wildcards on both sides match the text anywhere: typing "gold" runs the pattern
                // "%gold%".
                mScheduleSearchAdapter.changeCursor(ScheduleSearchFragment.this.getSearchCursor("%" + searchString + "%"));
                mScheduleSearchAdapter.notifyDataSetChanged();
                return;
            }
            searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
            mScheduleSearchAdapter.changeCursor(null);
            mScheduleSearchAdapter.notifyDataSetChanged();
        }
    };
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. The cancel icon is
                // set there only while text is present; otherwise the slot is null.
                Drawable rdrawable = searchField.getCompoundDrawables()[2];
                if (rdrawable != null
                        && event.getX() >= (searchField.getWidth() - rdrawable.getBounds().width())) {
                    // Clearing the text makes the watcher restore the search icon and empty the
                    // list.
                    searchField.setText("");
                    // Returning false lets the EditText still handle the touch itself.
                    return false;
                }
            }
            return false;
        }
    };

    /**
     * Returns this for chaining. The values live only in fields, and every query reads them.
     */
    public ScheduleSearchFragment setData(int eventId, boolean isInEvent) {
        this.eventId = eventId;
        this.isInEvent = isInEvent;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fagment, container, false);
        // The root consumes every touch, so taps do not pass through to views beneath this layout.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        View searchLayout = view.findViewById(R.id.search_container);
        searchField = (EditText) searchLayout.findViewById(R.id.search_field);
        // The field starts hidden, so queries reach the list through updateSearch.
        searchField.setVisibility(View.GONE);
        searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
        searchField.addTextChangedListener(editTextWatcher);
        searchField.setOnTouchListener(mOnTouchListener);
        ListView searchList = (ListView) view.findViewById(R.id.exhibitors_search_list);
        searchList.setEmptyView(view.findViewById(R.id.empty_view));
        searchList.setOnItemClickListener(programListener);
        // The adapter starts with the result for an empty pattern.
        mScheduleSearchAdapter = new ScheduleSearchCursorAdapter(getActivity(), getSearchCursor(""));
        searchList.setAdapter(mScheduleSearchAdapter);
        return view;
    }

    private Cursor getSearchCursor(String searchString) {
        SQLiteDataHelper helper = getHelperInternal();
        try {
            // "_id" is among the requested columns because the CursorAdapter uses it for row ids.
            return helper.getPreparedQueries().searchPrograms(Global.currentLanguage, eventId, isInEvent, searchString, "_id",
                    "startTime", "endTime", "localizedProgramsTitle",
                    "image", "favorite", "general");
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    public void updateSearch(String searchString) {
        currentQuery = searchString;
        // TextUtils.isEmpty also covers null, so calling update before any query leaves the list
        // empty.
        if (!TextUtils.isEmpty(searchString)) {
            mScheduleSearchAdapter.changeCursor(getSearchCursor("%" + searchString + "%"));
            mScheduleSearchAdapter.notifyDataSetChanged();
        } else {
            mScheduleSearchAdapter.changeCursor(null);
            mScheduleSearchAdapter.notifyDataSetChanged();
        }
    }

    public void update() {
        updateSearch(currentQuery);
    }

    @Override
    public void onDestroyView() {
        if (mScheduleSearchAdapter != null) {
            // changeCursor closes the current cursor when it is replaced by null.
            mScheduleSearchAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }
}
