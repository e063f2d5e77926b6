/*
 * Holds one tweet for display and turns its raw fields into cached, display-ready text. setMessage
 * stores the text and clears the cached HTML. getPreparedMessage rebuilds that HTML on demand,
 * wrapping each hashtag in a font tag of the color fixed at construction. setAgo stores the
 * timestamp string and parses it into date at once, falling back to the current time when it
 * cannot be parsed. getPreparedTweetInfo hands this object and its date to TwitterUtils and keeps
 * the result until resetTweetInfo is called.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.TwitterUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterModel {

    /**
     * A hashtag must start the text or follow a whitespace character, and that whitespace is part
     * of the whole match, so it ends up inside the font tag built from group().
     */
    private static final Pattern HASH_TAG_PATTERN = Pattern.compile("(?:\\s|\\A)[##]+([A-Za-z0-9-_]+)");

    private String ago;
    private String message;
    private String username;
    private String atUsername;
    private Date date;
    private String statusId;
    /**
     * Only the constructor sets this, so the cached preparedMessage never has to be rebuilt
     * because of a color change.
     */
    private int hashTagColor;
    private String preparedMessage;
    private String pictureUrl;
    private CharSequence preparedTweetInfo;

    public TwitterModel(int hashTagColor) {
        this.hashTagColor = hashTagColor;
    }

    public String getPreparedMessage() {
        // Null means not built yet; setMessage sets it back to null so a new message is
        // reformatted on the next call.
        if (preparedMessage == null) {
            preparedMessage = message;

            if (message != null && message.length() > 0) {
                final Matcher hashTagMatcher = HASH_TAG_PATTERN.matcher(message);
                final StringBuffer buffer = new StringBuffer();

                while (hashTagMatcher.find()) {
                    final String hashTagString = hashTagMatcher.group();
                    // Example: color 0xFF1DA1F2 is masked to 0x1DA1F2, and "Hi #news" becomes
                    // "Hi<font color=#1DA1F2> #news</font>". quoteReplacement keeps
                    // appendReplacement from reading $ or \ in the replacement as group
                    // references.
                    hashTagMatcher.appendReplacement(buffer, Matcher.quoteReplacement(String
                            .format("<font color=#%06X>%s</font>", 0xFFFFFF & hashTagColor, hashTagString)));
                }
                // Copies the text after the last hashtag, or the whole message when nothing
                // matched.
                hashTagMatcher.appendTail(buffer);
                preparedMessage = buffer.toString();
            }
        }

        return preparedMessage;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }


    public String getAgo() {
        return ago;
    }

    public String getMessage() {
        return message;
    }

    public String getUsername() {
        return username;
    }

    public String getAtUsername() {
        return atUsername;
    }

    public void setAgo(String ago) {
        this.ago = ago;
        parseDate();
    }

    private void parseDate() {
        try {
            // On a parse failure the date becomes the moment of failure rather than keeping its
            // old value or staying null.
            date = DateUtils.TWITTER.parse(ago);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
    }

    public void setMessage(String message) {
        this.message = message;
        preparedMessage = null;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAtUsername(String atUsername) {
        this.atUsername = atUsername;
    }

    public Date getDate() {
        return date;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }


    public CharSequence getPreparedTweetInfo(TwitterUtils twitterUtils) {
        // Computed once from the date at the time of the first call. Later calls return the same
        // text until resetTweetInfo clears it, even if setAgo has changed the date.
        if (preparedTweetInfo == null) {
            preparedTweetInfo = twitterUtils
                    .makeTweetInfo(this, twitterUtils.getTweetAge(getDate()));
        }
        return preparedTweetInfo;
    }

    public void resetTweetInfo() {
        preparedTweetInfo = null;
    }

}
