/*
 * Shows networking users from a cursor built with COLUMNS and lets the viewer mark favourites,
 * open an invite screen or start a chat. newView inflates each row into
 * NetworkingChatListAdapter's UserRowHolder and attaches the three click listeners once. bindView
 * writes the row's user id into the star, chat and invite tags, which is how each listener knows
 * its user. A favourite tap updates the user record in the database directly, recolours the star
 * and asks the hosting context to refresh its fragments. The viewer's own row never offers chat or
 * invite.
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

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.SendInviteActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.StarView;

/**
 * Networking user rows read from a cursor with the COLUMNS projection: picture, name, company and
 * position, a favourite star that can be toggled, the match score (when scores are enabled) and
 * an invite button (when invitations are enabled). In matched mode each row also gets a chat
 * button, whose tag holds the user id as an Integer. The context must implement
 * UpdateFragmentListener, which is told after a favourite was toggled.
 */
public class NetworkingUsersCursorAdapter extends CursorAdapter {

    /**
     * Projection over the users table (alias U) joined with the ratings (alias R) of the current
     * user. Every column is aliased to its bare name; "_id" is the user id.
     */
    public static final String[] COLUMNS = new String[]{
            "U._id AS _id",
            "U.full_name AS full_name",
            "U.first_name AS first_name",
            "U.last_name AS last_name",
            "U.name_insertion AS name_insertion",
            "U.company AS company",
            "U.position AS position",
            "U.image AS image",
            "U.favorite AS favorite",
            "R.rating AS rating"
    };

    /**
     * Implemented by the context; updateFragments runs after every favourite tap, whether or not
     * the user was found.
     */
    public interface UpdateFragmentListener {
        void updateFragments();
    }

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Id of the viewing user; rows with this id hide chat and invite, and a value of -1 hides
     * invite on every row.
     */
    private final int userId;
    /**
     * May be null, in which case no row shows a chat button.
     */
    private final View.OnClickListener chatClickListener;
    private final boolean invitationsEnabled;
    private final boolean scoreEnabled;
    private final boolean matchedMode;
    /**
     * Format string from R.string.invite_score, filled with the integer rating.
     */
    private final String scorePattern;
    private final UpdateFragmentListener updateFragmentListener;
    private int favoriteActive;
    private int favoriteInactive;

    /**
     * bindView sets the star's tag to the row's user id.
     */
    private final View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The helper is fetched per click and released in finally, which keeps its use count
            // balanced if the query or update throws.
            SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            try {
                MMUserModel user = helper.getMMUserDAO().queryForId((Integer) v.getTag());
                // A user missing from the table is skipped and the star keeps its colour.
                if (user != null) {
                    // The stored flag is flipped, not the star's colour, so the database value
                    // decides the new colour.
                    user.setFavorite(!user.isFavorite());
                    helper.getMMUserDAO().update(user);
                    ((StarView) v).setColor(user.isFavorite() ? favoriteActive : favoriteInactive);
                }
            } finally {
                OpenHelperManager.releaseHelper();
            }
            // Outside the try, so it also runs when no user was found.
            updateFragmentListener.updateFragments();
        }
    };

    private final View.OnClickListener onInviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The author id is sent as a String and the invited id as the Integer taken from the
            // invite button's tag.
            context.startActivity(new Intent(context, SendInviteActivity.class)
                    .putExtra(SendInviteActivity.ARG_AUTHOR_ID, String.valueOf(userId))
                    .putExtra(SendInviteActivity.ARG_INVITED_ID, (Integer) v.getTag()));
        }
    };

    public NetworkingUsersCursorAdapter(Context context, Cursor cursor, int userId, View.OnClickListener chatClickListener,
                                        boolean invitationsEnabled, boolean scoreEnabled, boolean matchedMode) {
        super(context, cursor, true);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.userId = userId;
        this.chatClickListener = chatClickListener;
        this.invitationsEnabled = invitationsEnabled;
        this.scoreEnabled = scoreEnabled;
        this.matchedMode = matchedMode;
        this.scorePattern = context.getString(R.string.invite_score);

        // Failing in the constructor exposes a wrong host as soon as the adapter is built, not at
        // the first tap.
        if (context instanceof UpdateFragmentListener) {
            updateFragmentListener = (UpdateFragmentListener) context;
        } else {
            throw new IllegalArgumentException("Activity must implement UpdateFragmentListener interface");
        }

        // getHelper is paired with releaseHelper in finally, as in the click listener.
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
        View view = inflater.inflate(R.layout.networking_users_row, parent, false);
        NetworkingChatListAdapter.UserRowHolder holder = new NetworkingChatListAdapter.UserRowHolder(view);
        holder.favorite.setOnClickListener(onFavoriteClickListener);
        holder.invite.setOnClickListener(onInviteClickListener);
        holder.chat.setOnClickListener(chatClickListener);
        // The chat counter is hidden on every row; this adapter never shows counts.
        holder.chatCount.setVisibility(View.GONE);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NetworkingChatListAdapter.UserRowHolder holder = (NetworkingChatListAdapter.UserRowHolder) view.getTag();

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
        String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
        String insertion = cursor.getString(cursor.getColumnIndex("name_insertion"));

        // The same "last, insertion first" form the users are sorted by; the full name when there
        // is no last name.
        if (TextUtils.isEmpty(lastName)) {
            holder.title.setText(cursor.getString(cursor.getColumnIndex("full_name")));
        } else {
            // Example: last name "X", insertion "Y" and first name "Z" give "X, Y Z"; with only a
            // last name there is no comma.
            StringBuilder name = new StringBuilder(lastName);
            if (!TextUtils.isEmpty(insertion) || !TextUtils.isEmpty(firstName)) {
                name.append(", ");
            }
            if (!TextUtils.isEmpty(insertion)) {
                name.append(insertion).append(' ');
            }
            if (!TextUtils.isEmpty(firstName)) {
                name.append(firstName);
            }
            holder.title.setText(name.toString());
        }
        holder.setSubTitle(cursor.getString(cursor.getColumnIndex("company")),
                cursor.getString(cursor.getColumnIndex("position")));

        // Cleared first so a recycled row does not show the previous user's picture while the new
        // one loads.
        holder.image.setImageBitmap(null);
        AsyncImageLoader.displayImage(holder.image, cursor.getInt(cursor.getColumnIndex("image")));

        // An Integer tag, which the favourite listener casts and looks up by id.
        holder.favorite.setTag(id);
        holder.favorite.setColor(cursor.getInt(cursor.getColumnIndex("favorite")) > 0 ? favoriteActive : favoriteInactive);

        // A user without a rating row reads as score 0.
        if (scoreEnabled) {
            holder.score.setText(String.format(scorePattern, cursor.getInt(cursor.getColumnIndex("rating"))));
            holder.score.setVisibility(View.VISIBLE);
        } else {
            holder.score.setVisibility(View.GONE);
        }

        // Chat needs matched mode and a listener; invite needs invitations on and a known viewer
        // (userId not -1); both stay hidden on the viewer's own row.
        boolean otherUser = id != userId;
        holder.chat.setTag(id);
        holder.chat.setVisibility(matchedMode && chatClickListener != null && otherUser ? View.VISIBLE : View.GONE);
        holder.invite.setTag(id);
        holder.invite.setVisibility(invitationsEnabled && userId != -1 && otherUser ? View.VISIBLE : View.GONE);
    }
}
