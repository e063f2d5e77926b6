package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvato.rrtrading.R;

/**
 * Error rows of one device: the error title (its code) from the "title" column.
 */
public class DeviceErrorsCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;

    public DeviceErrorsCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, true);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.device_error_list_item, parent, false);
        view.setTag(view.findViewById(R.id.title));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.getTag()).setText(cursor.getString(cursor.getColumnIndex("title")));
    }
}
