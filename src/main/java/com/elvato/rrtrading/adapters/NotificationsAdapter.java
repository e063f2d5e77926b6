/*
 * Binds push notifications from a cursor into title and message rows. newView stores a ViewHolder
 * on each row, and bindView fills it, falling back to the localized columns through getText and
 * colouring the title by whether the notification opens something. The caller supplies the colour
 * for those titles; the others use R.color.black.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.elvato.rrtrading.R;

/**
 * Rows of the push notification list: title and message, each the notification's own text or,
 * when that is empty, its localized text. Notifications that open something when tapped (an action
 * type or linked content) show their title in the interactive colour.
 */
public class NotificationsAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private int interactiveColor;

    public NotificationsAdapter(Context context, Cursor c, int interactiveColor) {
        // The true flag is CursorAdapter's autoRequery, so the cursor is requeried when its
        // content changes.
        super(context, c, true);
        inflater = LayoutInflater.from(context);
        this.interactiveColor = interactiveColor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.notifications_list_row, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(getText(cursor, "title", "localizedTitle"));
        String message = getText(cursor, "message", "localizedMessage");
        holder.message.setText(message);
        // An empty message hides its view, so the row shows only the title.
        holder.message.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

        int contentType = cursor.getInt(cursor.getColumnIndex("content_type"));
        // Example: an empty type with content_type 0 or -1 is plain; content_type 3 with no type
        // still counts as opening something.
        boolean opensSomething = !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("type")))
                || (contentType != 0 && contentType != -1);
        holder.title.setTextColor(opensSomething ? interactiveColor : context.getResources().getColor(R.color.black));
    }

    /**
     * Returns the primary column's text, or the localized column's when that is null or empty; the
     * localized value is returned as is, even when it is empty too.
     */
    private static String getText(Cursor cursor, String column, String localizedColumn) {
        String text = cursor.getString(cursor.getColumnIndex(column));
        return TextUtils.isEmpty(text) ? cursor.getString(cursor.getColumnIndex(localizedColumn)) : text;
    }

    private static class ViewHolder {
        TextView title;
        TextView message;

        ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            message = (TextView) view.findViewById(R.id.message);
        }
    }
}
