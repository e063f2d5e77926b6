package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.utils.AsyncImageLoader;

/**
 * Device list rows: image, name and serial number, read from the "name", "serialNumber" and
 * "image" columns of the cursor (the list item id is "_id").
 */
public class ManualsCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;

    public ManualsCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, true);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.device_list_item, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.subTitle = (TextView) view.findViewById(R.id.sub_title);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.title.setText(cursor.getString(cursor.getColumnIndex("name")));

        String serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"));
        holder.subTitle.setText(serialNumber);
        holder.subTitle.setVisibility(TextUtils.isEmpty(serialNumber) ? View.GONE : View.VISIBLE);

        // Rows are recycled, so the previous device's picture is cleared before the new one loads.
        holder.image.setImageBitmap(null);
        AsyncImageLoader.displayImage(holder.image, cursor.getInt(cursor.getColumnIndex("image")));
    }

    private static class ViewHolder {
        ImageView image;
        TextView title;
        TextView subTitle;
    }
}
