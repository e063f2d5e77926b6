/*
 * The adapter fills participant rows from a cursor with a name title, a job and company subtitle,
 * an image and a favourite star, and lets a tap on the star flip that participant's favourite flag
 * in the database. bindView gives each star view the participant _id as its view id and the row
 * holder as its tag. The click listener reads both back, loads the participant, recolours the
 * star, saves the flipped flag and asks the hosting context to refresh its fragments. The
 * constructor and the click each borrow the ORMLite helper and release it in a finally block.
 */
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

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ParticipantModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.StarView;

/**
 * Participant list rows with a favourite star that can be toggled. The context must implement
 * UpdateFragmentListener.
 */
public class ParticipantsCursorAdapter extends CursorAdapter {

    /**
     * Used by the click listener to get the database helper.
     */
    private Context context;

    private LayoutInflater inflater;

    /**
     * Never null once constructed, because the constructor throws otherwise.
     */
    private UpdateFragmentListener updateFragmentListener;

    /**
     * Star colours for favourite and non-favourite, looked up once in the constructor.
     */
    private int favoriteActive;
    private int favoriteInactive;

    /**
     * Holds the participant toggled most recently.
     */
    private ParticipantModel model;

    /**
     * One listener is shared by every star view; it finds the participant from the clicked view
     * itself, not from a list position.
     */
    private View.OnClickListener onClickListener =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

                    try {
                        // bindView sets the star view's id to the participant _id. That lets the click
                        // find the participant here.
                        model = databaseHelper.getParticipantsDAO().queryForId(v.getId());
                        // The star gets the colour of the opposite state before the flip is saved;
                        // for example, a favourite turns favoriteInactive and is stored as false.
                        boolean isFavorite = model.isFavorite();

                        ViewHolder holder = (ViewHolder) v.getTag();
                        holder.favorite.setColor(isFavorite ? favoriteInactive : favoriteActive);

                        model.setFavorite(!isFavorite);
                        databaseHelper.getParticipantsDAO().update(model);

                        // Called only after the update, so the refreshed fragments read the new
                        // flag.
                        updateFragmentListener.updateFragments();

                    } finally {
                        // Each getHelper is paired with one releaseHelper so the helper's
                        // reference count returns to where it was.
                        if (databaseHelper != null) {
                            OpenHelperManager.releaseHelper();
                        }
                    }

                }
            };

    public ParticipantsCursorAdapter(Context context, Cursor c) {
        // Passing true asks CursorAdapter to requery automatically when the cursor's content
        // changes.
        super(context, c, true);

        this.context = context;

        inflater = LayoutInflater.from(context);

        if (context instanceof UpdateFragmentListener) {
            updateFragmentListener = (UpdateFragmentListener) context;
        } else {
            throw new IllegalArgumentException("Activity must implement UpdateFragmentListener interface");
        }

        SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

        try {
            favoriteActive = LFUtils.getFavoriteListColor(true, databaseHelper, context);
            favoriteInactive = LFUtils.getFavoriteListColor(false, databaseHelper, context);
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * The star's click listener is attached once per inflated row, not on every bind.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View v = inflater.inflate(R.layout.speakers_list_row, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.subTitle = (TextView) v.findViewById(R.id.sub_title);
        holder.image = (ImageView) v.findViewById(R.id.image);
        holder.favorite = (StarView) v.findViewById(R.id.favorite);

        holder.favorite.setOnClickListener(onClickListener);

        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder holder = (ViewHolder) view.getTag();

        // Columns are looked up by name, so the cursor's query must supply all of these.
        int firstNameIndex = cursor.getColumnIndex("localizedParticipantFirstName");
        int fullNameIndex = cursor.getColumnIndex("localizedParticipantFullName");
        int insertionIndex = cursor.getColumnIndex("insertion");

        int idIndex = cursor.getColumnIndex("_id");
        int favIndex = cursor.getColumnIndex("favorite");
        int imageIndex = cursor.getColumnIndex("image");

        int companyNameIndex = cursor.getColumnIndex("company");
        int jobTitleIndex = cursor.getColumnIndex("position");

        // Title is "full, insertion first": "Jansen", "van", "Piet" gives "Jansen, van Piet"; an
        // empty insertion gives "Jansen, Piet".
        StringBuilder sb = new StringBuilder();
        sb.append(cursor.getString(fullNameIndex));
        sb.append(", ");

        String insertion = cursor.getString(insertionIndex);

        if (!TextUtils.isEmpty(insertion)) {
            sb.append(insertion).append(' ');
        }

        sb.append(cursor.getString(firstNameIndex));

        holder.title.setText(sb);

        // The tag and the id set here are what the click listener reads back.
        holder.favorite.setTag(holder);
        holder.favorite.setId(cursor.getInt(idIndex));
        int fav = cursor.getInt(favIndex);
        // Any favourite value above zero counts as favourite.
        holder.favorite.setColor(fav > 0 ? favoriteActive : favoriteInactive);

        // Cleared first so a recycled row does not show the previous participant's image while the new
        // one loads.
        holder.image.setImageBitmap(null);
        AsyncImageLoader.displayImage(holder.image, cursor.getInt(imageIndex));

        // Subtitle joins position and company with ", " only when both are present; "CEO" with no
        // company gives "CEO", and when both are empty the subtitle is hidden.
        sb = new StringBuilder();
        String jobTitle = cursor.getString(jobTitleIndex);
        if (!TextUtils.isEmpty(jobTitle)) {
            sb.append(jobTitle);
        }

        String companyName = cursor.getString(companyNameIndex);
        if (!TextUtils.isEmpty(companyName)) {
            sb.append(sb.length() != 0 ? ", " : "").append(companyName);
        }

        if (!TextUtils.isEmpty(sb.toString())) {
            holder.subTitle.setText(sb);
            holder.subTitle.setVisibility(View.VISIBLE);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }

    }

    private class ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView image;
        StarView favorite;
    }

    /**
     * Implemented by the context passed to the constructor and called after every favourite
     * toggle.
     */
    public interface UpdateFragmentListener {
        public void updateFragments();
    }

}
