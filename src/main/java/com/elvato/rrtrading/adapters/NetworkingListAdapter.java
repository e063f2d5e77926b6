/*
 * Binds public networking messages from a cursor into recycled rows and turns taps into callbacks
 * or screen launches. newView inflates a row once, builds a ViewHolder, gives the stars their
 * fixed colours and attaches the shared click listeners; bindView then fills the holder for each
 * cursor row. Each bound row stores one {id, messageType} array that the picture and both stars
 * share, so the listeners read the message from the tapped view's tag instead of the cursor. The
 * favourite colours are read once in the constructor through the database helper.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.elvato.rrtrading.activities.NetworkingProfileActivity;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.StarView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Public networking messages: author picture and name, date (events time zone), text and a
 * favourite star pair (add when not a favourite, remove when it is). Star taps are reported to
 * the OnFavoriteListener with the message id and type. A tap on the picture opens the author's
 * profile, titled with the given title. The cursor needs the columns _id, messageType, image, favorite,
 * authorname, foreignauthor, created and text.
 */
public class NetworkingListAdapter extends CursorAdapter {

    /**
     * Implemented by the owner; the adapter writes nothing itself, and the stars only switch when
     * a later bind reads a new favorite value from the cursor.
     */
    public interface OnFavoriteListener {
        void onFavoriteAdded(int id, int messageType);

        void onFavoriteRemoved(int id, int messageType);
    }

    private final LayoutInflater inflater;
    private final OnFavoriteListener favoriteListener;
    private final String title;
    private final SimpleDateFormat dateFormat;
    /**
     * Looked up once in the constructor; the add star always uses the inactive colour and the
     * remove star the active one.
     */
    private int favoriteActive;
    private int favoriteInactive;

    /**
     * Add and remove stars carry {message id, message type} as their tag.
     */
    private final View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The array is set in bindView: index 0 is the message _id and index 1 its
            // messageType.
            int[] message = (int[]) v.getTag();
            if (v.getId() == R.id.networking_row_favorite_add) {
                favoriteListener.onFavoriteAdded(message[0], message[1]);
            } else {
                favoriteListener.onFavoriteRemoved(message[0], message[1]);
            }
        }
    };

    /**
     * The picture carries {message id, message type}; the profile screen finds the author from
     * the message.
     */
    private final View.OnClickListener onAuthorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int[] message = (int[]) v.getTag();
            Context context = v.getContext();
            // The title extra carries the title given to the constructor.
            context.startActivity(new Intent(context, NetworkingProfileActivity.class)
                    .putExtra("message_id", message[0])
                    .putExtra("message_type", message[1])
                    .putExtra("title", title));
        }
    };

    public NetworkingListAdapter(Context context, Cursor cursor, OnFavoriteListener favoriteListener, String title, String timeZone) {
        // The true flag is CursorAdapter's autoRequery, so the cursor is requeried when its
        // content changes.
        super(context, cursor, true);
        this.inflater = LayoutInflater.from(context);
        this.favoriteListener = favoriteListener;
        this.title = title;
        // Built once for the given time zone and the current language, then reused for every row.
        this.dateFormat = DateUtils.getNetworkingWithTimeZone(timeZone, Global.currentLanguage);
        // getHelper is paired with releaseHelper in finally, so the helper's use count drops back
        // even if a colour lookup throws.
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
        View view = inflater.inflate(R.layout.networking_message_row, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.author = (TextView) view.findViewById(R.id.networking_row_author);
        holder.date = (TextView) view.findViewById(R.id.networking_row_date);
        holder.text = (TextView) view.findViewById(R.id.networking_row_text);
        holder.favoriteAdd = (StarView) view.findViewById(R.id.networking_row_favorite_add);
        holder.favoriteRemove = (StarView) view.findViewById(R.id.networking_row_favorite_remove);
        // Colours are set here and not in bindView because each star's colour never changes; only
        // which star is visible does.
        holder.favoriteAdd.setColor(favoriteInactive);
        holder.favoriteRemove.setColor(favoriteActive);
        holder.favoriteAdd.setOnClickListener(onFavoriteClickListener);
        holder.favoriteRemove.setOnClickListener(onFavoriteClickListener);
        holder.image.setOnClickListener(onAuthorClickListener);
        // Keeping the holder on the row lets bindView on a recycled row skip the findViewById
        // calls.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int messageType = cursor.getInt(cursor.getColumnIndex("messageType"));
        int imageIndex = cursor.getColumnIndex("image");

        // As on the details screen, type 2 messages and messages without a picture keep the
        // default picture.
        holder.image.setImageResource(R.drawable.default_user);
        // The default picture is set first because rows are recycled; a row without a picture
        // would otherwise keep the previous message's one.
        if (messageType != 2 && !cursor.isNull(imageIndex)) {
            AsyncImageLoader.displayImage(holder.image, cursor.getInt(imageIndex));
        }
        // One array is created per bind and is shared by the picture and both stars below.
        holder.image.setTag(new int[]{id, messageType});

        String author = cursor.getString(cursor.getColumnIndex("authorname"));
        // foreignauthor is the fallback when authorname is null or empty.
        holder.author.setText(!TextUtils.isEmpty(author) ? author : cursor.getString(cursor.getColumnIndex("foreignauthor")));
        // created is epoch milliseconds; the text is lowercased and stripped of dots, so an
        // abbreviated month such as "Mar." shows as "mar".
        holder.date.setText(dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("created"))))
                .toLowerCase().replaceAll("\\.", ""));
        holder.text.setText(cursor.getString(cursor.getColumnIndex("text")));

        // Any positive favorite value counts as a favourite, and exactly one of the two stars is
        // visible.
        boolean favorite = cursor.getInt(cursor.getColumnIndex("favorite")) > 0;
        holder.favoriteAdd.setTag(holder.image.getTag());
        holder.favoriteRemove.setTag(holder.image.getTag());
        holder.favoriteAdd.setVisibility(favorite ? View.GONE : View.VISIBLE);
        holder.favoriteRemove.setVisibility(favorite ? View.VISIBLE : View.GONE);
    }

    /**
     * Caches the row's views; created in newView and read back from the row's tag in bindView.
     */
    private static class ViewHolder {
        ImageView image;
        TextView author;
        TextView date;
        TextView text;
        StarView favoriteAdd;
        StarView favoriteRemove;
    }
}
