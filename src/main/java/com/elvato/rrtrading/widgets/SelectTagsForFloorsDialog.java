/*
 * Shows a multi-choice list of the tags whose ids are in tagIds, ticks those also in
 * selectedTagIds, and reports the ticked ids back through the listener. The constructor stores its
 * arguments and then calls show(), which runs onCreate. onCreate loads the tag rows into a cursor
 * adapter and wires the OK and Cancel buttons. The adapter's row ids, taken from the cursor's _id
 * column, serve as the tag ids both for pre-ticking and for the result. onStop lets go of the
 * cursor again.
 */
package com.elvato.rrtrading.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.utils.LFUtils;

import java.util.HashSet;

/**
 * Lets the user tick tags of the items on the shown floor. The dialog shows itself, titled with the
 * module of itemType (3 floors, 29 facilities). "OK" reports the ticked tag ids (null when none is
 * ticked); "Cancel", back or a tap outside (when cancelable) report cancel().
 */
public class SelectTagsForFloorsDialog extends Dialog {

    public interface SelectListener {
        void selected(HashSet<Integer> selectedTags);

        void cancel();
    }

    private final int itemType;
    private final HashSet<Integer> tagIds;
    private final HashSet<Integer> selectedTagIds;
    private final SelectListener listener;

    private SimpleCursorAdapter tagsAdapter;

    public SelectTagsForFloorsDialog(Context context, int style, int itemType, HashSet<Integer> tagIds,
                                     HashSet<Integer> selectedTagIds, SelectListener listener, boolean cancelable) {
        super(context, style);
        this.itemType = itemType;
        this.tagIds = tagIds;
        this.selectedTagIds = selectedTagIds;
        this.listener = listener;
        // One flag governs both ways out: with cancelable false, neither back nor a tap outside
        // closes the dialog, so only the two buttons do.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        // show() runs onCreate on the first call, and onCreate reads itemType, tagIds,
        // selectedTagIds and listener, so it must stay after every field assignment.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_tags_dialog);

        final ListView tagsList = (ListView) findViewById(R.id.list_view);
        // Multiple-choice mode is what makes setItemChecked and getCheckedItemPositions keep one
        // ticked state per row.
        tagsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ((TextView) findViewById(R.id.title)).setText(LFUtils.getTitle(itemType, helper));
            tagsAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_multiple_choice,
                    helper.getPreparedQueries().tagsByIds(Global.currentLanguage, tagIds, false, TagModel.TAGS_COLUMNS),
                    new String[]{"localizedTagsTitle"}, new int[]{android.R.id.text1}, 0);
        } finally {
            // Releasing in finally balances getHelper even when the title lookup or the query
            // throws.
            OpenHelperManager.releaseHelper();
        }
        tagsList.setAdapter(tagsAdapter);
        for (int i = 0; i < tagsAdapter.getCount(); i++) {
            // Each long row id is cast to int before the lookup, so a row with _id 7 starts ticked
            // when selectedTagIds holds 7; a null selectedTagIds leaves every row unticked.
            tagsList.setItemChecked(i, selectedTagIds != null && selectedTagIds.contains((int) tagsAdapter.getItemId(i)));
        }

        // This fires for back, for a tap outside and for the Cancel button, which calls cancel();
        // it does not fire for the dismiss() done by OK.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.cancel();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashSet<Integer> selected = new HashSet<>();
                // Positions missing from the sparse array read as false, so rows that were never
                // touched count as unticked.
                SparseBooleanArray checked = tagsList.getCheckedItemPositions();
                for (int i = 0; i < tagsAdapter.getCount(); i++) {
                    if (checked.get(i)) {
                        selected.add((int) tagsAdapter.getItemId(i));
                    }
                }
                listener.selected(selected.isEmpty() ? null : selected);
                // dismiss() rather than cancel() keeps the cancel listener from running after
                // selected() has reported.
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (tagsAdapter != null) {
            // changeCursor(null) closes the adapter's cursor. The null check covers an onCreate
            // that threw before the adapter was built.
            tagsAdapter.changeCursor(null);
        }
    }
}
