/*
 * Lists news items from a cursor and lets the user toggle each item's favourite flag in the
 * database. newView builds a ViewHolder and attaches one shared star listener. bindView fills in
 * the title, date and image and stores the news _id as the star's view id, which the listener then
 * uses to load and update the NewsModel. After each toggle the hosting context, which must
 * implement UpdateFragmentListener, is told to refresh.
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
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.NewsModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.StarView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * News rows: title, date, image and a favourite star that can be toggled. The context must
 * implement UpdateFragmentListener, which is told after each toggle.
 */
public class NewsCursorAdapter extends CursorAdapter {

    private Context context;
    private LayoutInflater inflater;
    private UpdateFragmentListener updateFragmentListener;
    private int favoriteActive;
    /**
     * Read once in the constructor; a positive favorite value selects favoriteActive.
     */
    private int favoriteInactive;

    private View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            try {
                // bindView sets the star's id to the news _id.
                NewsModel model = helper.getNewsDAO().queryForId(v.getId());
                boolean isFavorite = model.isFavorite();
                ((StarView) v).setColor(isFavorite ? favoriteInactive : favoriteActive);
                model.setFavorite(!isFavorite);
                helper.getNewsDAO().update(model);
                // Inside the try, so it runs only once the update has returned without throwing.
                updateFragmentListener.updateFragments();
            } finally {
                OpenHelperManager.releaseHelper();
            }
        }
    };

    public NewsCursorAdapter(Context context, Cursor c) {
        // The true flag is CursorAdapter's autoRequery, so the cursor is requeried when its
        // content changes.
        super(context, c, true);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Failing here exposes a host without the listener as soon as the adapter is built.
        if (context instanceof UpdateFragmentListener) {
            updateFragmentListener = (UpdateFragmentListener) context;
        } else {
            throw new IllegalArgumentException("Activity must implement UpdateFragmentListener interface");
        }
        // getHelper is paired with releaseHelper in finally, so the use count drops back even if a
        // colour lookup throws.
        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            favoriteActive = LFUtils.getFavoriteListColor(true, helper, context);
            favoriteInactive = LFUtils.getFavoriteListColor(false, helper, context);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.news_list_row, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.subTitle = (TextView) v.findViewById(R.id.sub_title);
        holder.image = (ImageView) v.findViewById(R.id.image);
        holder.favorite = (StarView) v.findViewById(R.id.favorite);
        holder.favorite.setOnClickListener(onFavoriteClickListener);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(cursor.getString(cursor.getColumnIndex("localizedNewsTitle")));
        // The date is epoch milliseconds, shown as "dd MMM yyyy" in the current language.
        holder.subTitle.setText(new SimpleDateFormat("dd MMM yyyy", new Locale(Global.currentLanguage))
                .format(cursor.getLong(cursor.getColumnIndex("date_column"))).toLowerCase().replaceAll("\\.", ""));
        // The star's view id is overwritten with the row's _id on every bind; the click listener
        // reads it back as the key for queryForId.
        holder.favorite.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        holder.favorite.setColor(cursor.getInt(cursor.getColumnIndex("favorite")) > 0 ? favoriteActive : favoriteInactive);
        // Cleared first so a recycled row does not show the previous item's image while the new
        // one loads.
        holder.image.setImageBitmap(null);
        AsyncImageLoader.displayImage(holder.image, cursor.getInt(cursor.getColumnIndex("image")));
    }

    private class ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView image;
        StarView favorite;
    }

    /**
     * Implemented by the context passed to the constructor.
     */
    public interface UpdateFragmentListener {
        void updateFragments();
    }
}
