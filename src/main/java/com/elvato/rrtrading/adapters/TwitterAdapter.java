/*
 * Lists tweets from a list the adapter holds by reference, with ids equal to positions. getView
 * reuses row views through a holder and sets the info line, built with a TwitterUtils that holds
 * four resource colours. It then renders the message as HTML and loads the author's picture by
 * URL.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.mainmodels.TwitterModel;
import com.elvato.rrtrading.utils.TwitterUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Tweet rows: the author's picture, an info line (author, age, account) and the message with its
 * hashtags coloured. The list is the caller's own; call notifyDataSetChanged after changing it.
 */
public class TwitterAdapter extends BaseAdapter {

    private ArrayList<TwitterModel> tweets;
    private LayoutInflater inflater;
    private TwitterUtils twitterUtils;

    public TwitterAdapter(ArrayList<TwitterModel> tweets, Context context) {
        this.tweets = tweets;
        inflater = LayoutInflater.from(context);
        // The four colours (author, date, account and separator) are resolved once and handed to
        // TwitterUtils for getPreparedTweetInfo.
        twitterUtils = new TwitterUtils(context,
                context.getResources().getColor(R.color.twitter_author),
                context.getResources().getColor(R.color.twitter_date),
                context.getResources().getColor(R.color.twitter_account),
                context.getResources().getColor(R.color.twitter_separator));
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public TwitterModel getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names whichever tweet sits at that position now.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is inflated; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.twitter_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.info = (TextView) convertView.findViewById(R.id.sub_title);
            holder.message = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TwitterModel tweet = getItem(position);
        holder.info.setText(tweet.getPreparedTweetInfo(twitterUtils));
        String message = tweet.getPreparedMessage();
        // The prepared message is parsed as HTML; a null message gives empty text, so a recycled
        // row loses its old message.
        holder.message.setText(message != null ? Html.fromHtml(message) : "");
        // Cleared first so the recycled row drops the previous author's picture while the new one
        // loads.
        holder.image.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(tweet.getPictureUrl(), holder.image);

        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView info;
        TextView message;
    }
}
