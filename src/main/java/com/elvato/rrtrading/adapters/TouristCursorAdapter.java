/*
 * Binds tourist info rows and lets the star toggle a row's favourite flag in the database.
 * bindView stores the row's _id as the star's view id and the source cursor as its tag. The click
 * handler uses both: it loads the model, flips and saves the flag, then requeries that cursor so
 * the list is redrawn from the stored state. The star colours are read from the database once, in
 * the constructor.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.TouristInfoModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.StarView;

/**
 * Tourist info rows from the columns item_title, item_logo, favorite and status: title, logo, a
 * favourite star that can be toggled, and a status mark (hidden for status 0).
 */
public class TouristCursorAdapter extends CursorAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int favoriteActive;
    private int favoriteInactive;

    private View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A helper is taken per click and released in finally, so each getHelper is paired
            // with one releaseHelper.
            SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            try {
                // bindView sets the star's id to the tourist info _id.
                TouristInfoModel model = helper.getTouristDAO().queryForId(v.getId());
                boolean isFavorite = model.isFavorite();
                ((StarView) v).setColor(isFavorite ? favoriteInactive : favoriteActive);
                model.setFavorite(!isFavorite);
                helper.getTouristDAO().update(model);
                // bindView tags the star with the cursor it was bound from, the list's own or a
                // group's children cursor.
                ((Cursor) v.getTag()).requery();
            } finally {
                OpenHelperManager.releaseHelper();
            }
        }
    };

    public TouristCursorAdapter(Context context, Cursor c) {
        // The true flag turns on the adapter's auto-requery.
        super(context, c, true);
        // Kept for the click handler, which needs a context to get the helper.
        this.context = context;
        inflater = LayoutInflater.from(context);
        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            // Both colours come from LFUtils once, so each bind only reads the stored ints.
            favoriteActive = LFUtils.getFavoriteListColor(true, helper, context);
            favoriteInactive = LFUtils.getFavoriteListColor(false, helper, context);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.tourist_list_row, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.image = (ImageView) v.findViewById(R.id.image);
        holder.favorite = (StarView) v.findViewById(R.id.favorite);
        holder.status = v.findViewById(R.id.status);
        // One listener is shared by every star; it tells rows apart by the view id set in
        // bindView.
        holder.favorite.setOnClickListener(onFavoriteClickListener);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(cursor.getString(cursor.getColumnIndex("item_title")));
        // The id is reset on every bind, so a recycled star maps to the row it shows now.
        holder.favorite.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        // The tag here is the cursor, not the holder; the click handler requeries it.
        holder.favorite.setTag(cursor);
        holder.favorite.setColor(cursor.getInt(cursor.getColumnIndex("favorite")) > 0 ? favoriteActive : favoriteInactive);
        // Cleared so a recycled row does not keep the last logo while the new one loads.
        holder.image.setImageBitmap(null);
        AsyncImageLoader.displayImage(holder.image, cursor.getInt(cursor.getColumnIndex("item_logo")));
        // Status 1 to 3 is the level of the status mark.
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        if (status != 0) {
            holder.status.getBackground().setLevel(status);
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {
        TextView title;
        ImageView image;
        StarView favorite;
        View status;
    }
}
