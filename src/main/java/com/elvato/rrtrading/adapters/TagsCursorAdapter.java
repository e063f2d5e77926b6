/*
 * Shows tag titles with checkboxes from a cursor, taking each checked state from saved-tag records
 * in the database, keyed by tag id, action type and event id. Binding a row queries whether its
 * tag is saved. Clicking a row inserts or deletes that record, re-queries it to set the checkbox,
 * and notifies the optional listener. Each query borrows and releases the shared ORMLite helper.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;

public class TagsCursorAdapter extends CursorAdapter {

    private Context context;
    private int eventId;

    private boolean newTypeOfTags;

    /**
     * Together with eventId, this scopes which saved-tag records the checkboxes read and write.
     */
    private int actionType;

    private LayoutInflater inflater;

    public interface TagsListener {
        public void onChanged();
    }

    private TagsListener listener;

    public TagsCursorAdapter(Context context, Cursor c, int actionType, int eventId, boolean newTypeOfTags) {
        super(context, c, true);

        this.context = context;
        this.actionType = actionType;
        this.eventId = eventId;

        inflater = LayoutInflater.from(context);

        this.newTypeOfTags = newTypeOfTags;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(newTypeOfTags ? R.layout.tags_row_new : R.layout.tags_row, parent, false);

        ViewHolder holder = new ViewHolder();
        v.setTag(holder);
        holder.tag = (TextView) v.findViewById(R.id.textViewTags);
        holder.checker = (CheckBox) v.findViewById(R.id.checkBoxTags);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int textIndex = cursor.getColumnIndex("localizedTagsTitle");
        int idIndex = cursor.getColumnIndex("_id");
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.tag.setText(cursor.getString(textIndex));
        // Queries the database once for every bound row, because the checked state is not kept in
        // memory.
        holder.checker.setChecked(isSaved(cursor.getInt(idIndex)));
    }

    /**
     * The caller passes the tag id. After the toggle is written, the checkbox is set from a fresh
     * query rather than from the value just written, so it shows what the database now holds.
     */
    public void clickOnItem(View v, int id) {
        if (isSaved(id)) {
            setIsSaved(id, false);
        } else {
            setIsSaved(id, true);
        }
        CheckBox box = (CheckBox) v.findViewById(R.id.checkBoxTags);
        box.setChecked(isSaved(id));
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void setListener(TagsListener listener) {
        this.listener = listener;
    }

    private boolean isSaved(int tagId) {
        SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            // An eventId of 0 is passed as false in the final argument, and any other value as
            // true.
            return databaseHelper.getPreparedQueries().isTagSaved(tagId, actionType, eventId, eventId != 0);
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    private void setIsSaved(int tagId, boolean isSaved) {
        SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            databaseHelper.getPreparedQueries().createOrDeleteSavedTag(tagId, actionType, eventId, eventId != 0, isSaved);
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    private class ViewHolder {
        private TextView tag;
        private CheckBox checker;
    }

}
