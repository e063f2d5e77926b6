package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.SendInviteActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.StarView;

import java.util.List;

/**
 * Chat partners of the current user: picture, name, company and position, the number of unread
 * messages, the current user's score for the partner (when scores are enabled), a star for
 * favourites and an invite button (when invitations are enabled).
 */
public class NetworkingChatListAdapter extends ArrayAdapter<MMUserModel> {

    private final LayoutInflater inflater;
    private final int currentUserId;
    private final boolean invitationsEnabled;
    private final boolean scoreEnabled;
    private final String scorePattern;
    private final int favoriteColor;

    private final View.OnClickListener onInviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getContext().startActivity(new Intent(getContext(), SendInviteActivity.class)
                    .putExtra(SendInviteActivity.ARG_AUTHOR_ID, String.valueOf(currentUserId))
                    .putExtra(SendInviteActivity.ARG_INVITED_ID, (Integer) v.getTag()));
        }
    };

    public NetworkingChatListAdapter(Context context, List<MMUserModel> users, int currentUserId,
                                     boolean invitationsEnabled, boolean scoreEnabled) {
        super(context, R.layout.networking_users_row, users);
        this.inflater = LayoutInflater.from(context);
        this.currentUserId = currentUserId;
        this.invitationsEnabled = invitationsEnabled;
        this.scoreEnabled = scoreEnabled;
        this.scorePattern = context.getString(R.string.invite_score);
        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            favoriteColor = LFUtils.getFavoriteListColor(true, helper, context);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.networking_users_row, parent, false);
            holder = new UserRowHolder(convertView);
            holder.invite.setOnClickListener(onInviteClickListener);
            holder.chat.setVisibility(View.GONE);
            // In this list the star only marks favourites; it cannot be toggled here.
            holder.favorite.setClickable(false);
            holder.favorite.setColor(favoriteColor);
            convertView.setTag(holder);
        } else {
            holder = (UserRowHolder) convertView.getTag();
        }

        MMUserModel user = getItem(position);

        holder.image.setImageBitmap(null);
        AsyncImageLoader.displayImage(holder.image, user.getImageId());
        holder.title.setText(user.getCurrentName(false));
        holder.setSubTitle(user.getCompany(), user.getPosition());

        if (user.getChatCount() > 0) {
            holder.chatCount.setText(String.valueOf(user.getChatCount()));
            holder.chatCount.setVisibility(View.VISIBLE);
        } else {
            holder.chatCount.setVisibility(View.GONE);
        }

        if (scoreEnabled) {
            holder.score.setText(String.format(scorePattern, user.getScore()));
            holder.score.setVisibility(View.VISIBLE);
        } else {
            holder.score.setVisibility(View.GONE);
        }

        holder.favorite.setVisibility(user.isFavorite() ? View.VISIBLE : View.GONE);

        holder.invite.setTag(user.getId());
        holder.invite.setVisibility(invitationsEnabled && currentUserId != -1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Views of one networking_users_row. Shared with NetworkingUsersCursorAdapter.
     */
    static class UserRowHolder {
        final ImageView image;
        final TextView title;
        final TextView subTitle;
        final TextView score;
        final TextView chatCount;
        final StarView favorite;
        final View chat;
        final View invite;

        UserRowHolder(View row) {
            image = (ImageView) row.findViewById(R.id.image);
            title = (TextView) row.findViewById(R.id.title);
            subTitle = (TextView) row.findViewById(R.id.sub_title);
            score = (TextView) row.findViewById(R.id.score);
            chatCount = (TextView) row.findViewById(R.id.chat_count);
            favorite = (StarView) row.findViewById(R.id.favorite);
            chat = row.findViewById(R.id.chat);
            invite = row.findViewById(R.id.invite);
        }

        /**
         * "company, position", or whichever of the two is set; the line is hidden when both are
         * empty.
         */
        void setSubTitle(String company, String position) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(company)) {
                builder.append(company);
            }
            if (!TextUtils.isEmpty(position)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(position);
            }
            subTitle.setText(builder.toString());
            subTitle.setVisibility(builder.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
