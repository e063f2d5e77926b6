// Stand-in for jtwitter's Twitter (a Twitter account's API client). There is no Twitter server:
// every status posted through any instance is kept in one timeline in this process and returned;
// getStatus finds them by id (ids count up from 1).
package winterwell.jtwitter;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class Twitter {

    private static final List<Status> TIMELINE = new ArrayList<>();

    private final String name;
    private final OAuthSignpostClient client;

    public Twitter(String name, OAuthSignpostClient client) {
        this.name = name;
        this.client = client;
    }

    /**
     * The given name, else the signed-in account's: "user" and the account id from the client's
     * access token.
     */
    public String getScreenName() {
        if (name != null) return name;
        String token = client.getAccessToken()[0];
        return "user" + token.substring(0, token.indexOf('-'));
    }

    public Status updateStatus(String statusText) {
        return post(statusText, null, null, null);
    }

    public Status updateStatusWithMedia(String statusText, BigInteger inReplyToStatusId, File mediaFile) {
        if (!mediaFile.isFile()) {
            throw new IllegalArgumentException("No media file " + mediaFile);
        }
        return post(statusText, inReplyToStatusId, mediaFile, null);
    }

    public Status retweet(Status tweet) {
        return post(tweet.text != null ? "RT @" + tweet.user + ": " + tweet.text : null, null, null, tweet);
    }

    /** A status of this timeline; one it does not hold is known by its id only. */
    public Status getStatus(long id) {
        synchronized (TIMELINE) {
            for (Status status : TIMELINE) {
                if (status.id.longValue() == id) return status;
            }
        }
        return new Status(BigInteger.valueOf(id), null, null, null, null, null);
    }

    private Status post(String text, BigInteger inReplyTo, File media, Status retweeted) {
        synchronized (TIMELINE) {
            Status status = new Status(BigInteger.valueOf(TIMELINE.size() + 1), getScreenName(), text,
                    inReplyTo, media, retweeted);
            TIMELINE.add(status);
            return status;
        }
    }

    public static final class Status {

        public final BigInteger id;
        public final String user;
        public final String text;
        public final BigInteger inReplyToStatusId;
        public final File media;
        public final Status retweetOf;

        Status(BigInteger id, String user, String text, BigInteger inReplyToStatusId, File media, Status retweetOf) {
            this.id = id;
            this.user = user;
            this.text = text;
            this.inReplyToStatusId = inReplyToStatusId;
            this.media = media;
            this.retweetOf = retweetOf;
        }
    }
}
