// Stand-in for jtwitter's OAuthSignpostClient (the OAuth 1.0a client of a Twitter account). The
// sign-in with Twitter is not rebuilt: authorizeUrl answers the app's callback URL already carrying
// a request token and a verifier, as if the user had allowed access, and getAccessToken exchanges
// that verifier for an access token made here.
package winterwell.jtwitter;

import android.net.Uri;

import java.net.URI;
import java.util.Random;
import java.util.UUID;

public class OAuthSignpostClient {

    private final String consumerKey;
    private final String consumerSecret;
    private final String callbackUrl;
    private String requestToken;
    private String verifier;
    private String[] accessToken;

    public OAuthSignpostClient(String consumerKey, String consumerSecret, String callbackUrl) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackUrl = callbackUrl;
    }

    /** The page the user would approve access on; here the approved callback itself. */
    public URI authorizeUrl() {
        requestToken = UUID.randomUUID().toString();
        return URI.create(Uri.parse(callbackUrl).buildUpon()
                .appendQueryParameter("oauth_token", requestToken)
                .appendQueryParameter("oauth_verifier", UUID.randomUUID().toString())
                .build().toString());
    }

    public void setAuthorizationCode(String verifier) {
        this.verifier = verifier;
    }

    /**
     * {token, secret}. The token starts with the account's numeric id, followed by a dash, as
     * access tokens of that service do.
     */
    public String[] getAccessToken() {
        if (accessToken == null) {
            if (requestToken == null || verifier == null) {
                throw new IllegalStateException("No authorised request token to exchange");
            }
            long userId = 1 + (new Random(verifier.hashCode()).nextLong() & 0xFFFFFFFFL);
            accessToken = new String[]{userId + "-" + UUID.randomUUID(), UUID.randomUUID().toString()};
        }
        return accessToken;
    }
}
