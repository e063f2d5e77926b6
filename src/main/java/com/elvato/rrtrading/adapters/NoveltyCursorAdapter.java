/*
 * Lists novelties from a cursor, lets the user toggle each favourite flag in the database and,
 * when the config enables it, marks each row with a visited status. The constructor reads the
 * visited and show-next switches and the star colours; setAvailableNoveltyOrder tells the adapter
 * which sequence number is next. newView attaches one star listener, and bindView stores the
 * novelty _id as the star's view id. The listener uses that id to load and update the
 * NoveltiesModel before asking the hosting context to refresh its fragments.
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
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.StarView;

/**
 * Novelty rows: title, brief description, image, a favourite star that can be toggled and, when
 * the visited function is on, a status mark. The context must implement UpdateFragmentListener,
 * which is told after each toggle.
 */
public class NoveltyCursorAdapter extends CursorAdapter {

    private Context context;
    private LayoutInflater inflater;
    private UpdateFragmentListener updateFragmentListener;
    private int favoriteActive;
    private int favoriteInactive;
    /**
     * Both are read once from the config in the constructor; a later config change takes effect
     * only in a new adapter.
     */
    private boolean isNoveltyVisitedEnabled;
    private boolean isShowNextNovelty;
    /**
     * 0 until setAvailableNoveltyOrder is called; compared against each row's n_sequence.
     */
    private int availableNoveltyOrder;

    private View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            try {
                // bindView sets the star's id to the novelty _id.
                NoveltiesModel model = helper.getNoveltiesDAO().queryForId(v.getId());
                boolean isFavorite = model.isFavorite();
                ((StarView) v).setColor(isFavorite ? favoriteInactive : favoriteActive);
                model.setFavorite(!isFavorite);
                helper.getNoveltiesDAO().update(model);
                // Inside the try, so it runs only once the update has returned without throwing.
                updateFragmentListener.updateFragments();
            } finally {
                OpenHelperManager.releaseHelper();
            }
        }
    };

    public NoveltyCursorAdapter(Context context, Cursor c) {
        super(context, c, true);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Failing here exposes a host without the listener as soon as the adapter is built.
        if (context instanceof UpdateFragmentListener) {
            updateFragmentListener = (UpdateFragmentListener) context;
        } else {
            throw new IllegalArgumentException("Activity must implement UpdateFragmentListener interface");
        }
        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            // The config is the row with id 0; getHelper and releaseHelper are paired through
            // finally.
            ConfigModel config = helper.getConfigDAO().queryForId(0);
            isNoveltyVisitedEnabled = config.isVisitedNoveltyFunctionalityEnabled();
            isShowNextNovelty = config.isShowNextNovelty();
            favoriteActive = LFUtils.getFavoriteListColor(true, helper, context);
            favoriteInactive = LFUtils.getFavoriteListColor(false, helper, context);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * The order of the next novelty to visit; with "show next" on, only that one is marked as
     * available.
     */
    public void setAvailableNoveltyOrder(int availableNoveltyOrder) {
        // Rows already bound keep the status from the old value until they are bound again.
        this.availableNoveltyOrder = availableNoveltyOrder;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.novelty_list_row, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.subTitle = (TextView) v.findViewById(R.id.sub_title);
        holder.image = (ImageView) v.findViewById(R.id.image);
        holder.favorite = (StarView) v.findViewById(R.id.favorite);
        holder.status = v.findViewById(R.id.status);
        holder.favorite.setOnClickListener(onFavoriteClickListener);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
        String brief = cursor.getString(cursor.getColumnIndex("briefDescription"));
        holder.subTitle.setText(brief);
        // A null or empty brief hides the subtitle.
        holder.subTitle.setVisibility(brief == null || brief.isEmpty() ? View.GONE : View.VISIBLE);
        // The star's view id is overwritten with the row's _id on every bind; the click listener
        // reads it back as the key for queryForId.
        holder.favorite.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        holder.favorite.setColor(cursor.getInt(cursor.getColumnIndex("favorite")) > 0 ? favoriteActive : favoriteInactive);
        holder.image.setImageBitmap(null);
        AsyncImageLoader.displayImage(holder.image, cursor.getInt(cursor.getColumnIndex("image")));

        // Status level 1 is visited. With "show next" on, the unvisited novelty whose order is the
        // available one gets 2 and later ones 3; otherwise every unvisited one gets 2.
        if (isNoveltyVisitedEnabled) {
            // Example with show next on and available order 4: a visited row gets 1, an unvisited
            // row with n_sequence 4 gets 2, and unvisited rows with n_sequence 5 or 2 both get 3,
            // since any other order gets 3.
            boolean visited = cursor.getInt(cursor.getColumnIndex("visited")) > 0;
            int level = 1;
            if (!visited) {
                if (isShowNextNovelty) {
                    level = cursor.getInt(cursor.getColumnIndex("n_sequence")) == availableNoveltyOrder ? 2 : 3;
                } else {
                    level = 2;
                }
            }
            // setLevel picks which state of the status view's background is drawn.
            holder.status.getBackground().setLevel(level);
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView image;
        StarView favorite;
        /**
         * Shown only when the visited function is on.
         */
        View status;
    }

    public interface UpdateFragmentListener {
        void updateFragments();
    }
}
