/*
 * Binds exhibitor rows from a cursor read by column position (0 title, 1 id, 2 favourite flag, 3
 * image id). Each row shows an asynchronously loaded image and a star coloured by favourite state.
 * The locations line is resolved for each exhibitor on its own thread, passed back through a
 * Handler and memoised in locationCache. Tapping the star flips the stored favourite flag and asks
 * the hosting activity, which must implement UpdateFragmentListener, to refresh its fragments.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.StarView;

public class ExhibitorsCursorAdapter extends CursorAdapter {
    private Context context;
    private LayoutInflater inflater;
    private int favoriteActive;
    private int favoriteInactive;
    private ExhibitorModel model;
    private UpdateFragmentListener updateFragmentListener;
    /**
     * Maps exhibitor id to location text: no entry means not resolved yet, and an empty string
     * means resolved with nothing to show.
     */
    private final SparseArrayCompat<String> locationCache = new SparseArrayCompat<String>();

    public ExhibitorsCursorAdapter(Context context, Cursor c) {
        super(context, c, true);
        this.context = context;
        inflater = LayoutInflater.from(context);

        if (context instanceof UpdateFragmentListener) {
            updateFragmentListener = (UpdateFragmentListener) context;
        } else {
            throw new IllegalArgumentException("Activity must implement UpdateFragmentListener interface");
        }
        final SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            favoriteActive = LFUtils.getFavoriteListColor(true, dataHelper, context);
            favoriteInactive = LFUtils.getFavoriteListColor(false, dataHelper, context);
        } finally {
            if (dataHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final View view = inflater.inflate(R.layout.exhibitor_list_row, viewGroup, false);
        final ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.locations = (TextView) view.findViewById(R.id.sub_title);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.favorite = (StarView) view.findViewById(R.id.favorite);
        holder.favorite.setOnClickListener(onClickListener);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Columns are read by index, so the cursor's query must keep this column order.
        holder.title.setText(cursor.getString(0));

        final int id, favorite, image;
        id = cursor.getInt(1);
        favorite = cursor.getInt(2);
        image = cursor.getInt(3);
        // The exhibitor id is stored as the locations view's tag, so a late location result can
        // tell whether the view still belongs to the same exhibitor.
        holder.locations.setTag(id);
        holder.favorite.setTag(holder);
        holder.favorite.setId(id);
        holder.favorite.setColor(favorite > 0 ? favoriteActive : favoriteInactive);
        holder.image.setImageBitmap(null);
        AsyncImageLoader.displayImage(holder.image, image);
        String location = locationCache.get(id);
        if (location != null) {
            if (TextUtils.isEmpty(location)) {
                holder.locations.setVisibility(View.GONE);
            } else {
                holder.locations.setVisibility(View.VISIBLE);
                holder.locations.setText(location);
            }
        } else {
            // The text is blanked so a recycled view does not show the old exhibitor's locations
            // while the new ones are resolved.
            holder.locations.setText("");
            // A new thread starts on every bind that misses the cache, so scrolling back to an
            // unresolved row before its result arrives starts another lookup.
            new SmoothLocationResolver(holder.locations, id).start();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

            try {
                // Unlike the events list, there is no public check here: every star tap toggles
                // the flag.
                model = dataHelper.getExhibitorsDAO().queryForId(view.getId());
                final boolean favorite = model.isFavorite();
                final ViewHolder holder = (ViewHolder) view.getTag();
                holder.favorite.setColor(favorite ? favoriteInactive : favoriteActive);
                model.setFavorite(!favorite);
                dataHelper.getExhibitorsDAO().update(model);
                updateFragmentListener.updateFragments();
            } finally {
                if (dataHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }

        }
    };

    /**
     * Created with the no-argument constructor, so results are handled on the thread that
     * constructs the adapter rather than on the resolver threads.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final Object[] objects = (Object[]) msg.obj;
            final TextView textView = (TextView) objects[0];
            final String result = (String) objects[1];
            // If the view has been rebound to another exhibitor (for example, tag 12 while the
            // result is for id 7), the result is dropped and not cached, so the next bind for id 7
            // resolves it again.
            if (objects[2].equals(textView.getTag())) {
                if (TextUtils.isEmpty(result)) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(result);
                }
                // msg.what carries the exhibitor id, so the cache key matches the id that bindView
                // looks up.
                locationCache.put(msg.what, result);
            }
        }
    };

    private class ViewHolder {
        TextView title;
        TextView locations;
        ImageView image;
        StarView favorite;
    }

    public interface UpdateFragmentListener {
        void updateFragments();
    }

    private class SmoothLocationResolver extends Thread {
        private TextView tv;
        private int id;

        private SmoothLocationResolver(TextView textView, int exhibitorId) {
            tv = textView;
            id = exhibitorId;
        }

        @Override
        public void run() {
            // Runs off the UI thread; the id is sent both as the message's what and inside obj, so
            // the handler can cache it and compare it against the view's tag.
            final String result = ExhibitorModel.getLocations(context, id);
            handler.sendMessage(handler.obtainMessage(id, new Object[]{tv, result, id}));
        }
    }
}
