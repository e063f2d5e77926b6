/*
 * Casts a vote for one answer of a poll and returns true only when the server replies 201. The
 * user id and poll id are substituted into the vote URL from the config row with id 0, and the
 * answer id is the whole body. Without a user id the request carries the stored user token
 * instead, and every exception, including database errors, returns false with the helper released
 * in finally.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashMap;

public class SendVoteTask extends BaseAsyncTask<Boolean> {

    private int userId;
    private int pollId;
    private int answerId;
    private final HashMap<String, String> httpHeaders = new HashMap<>();

    public SendVoteTask(Context context, int userId, int pollId, int answerId) {
        super(context, true);
        this.userId = userId;
        this.answerId = answerId;
        this.pollId = pollId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // -1 and 0 are treated alike: both lead to user id 0 in the URL and to the User-Token
        // header.
        if (userId == -1)
        {
            userId = 0;
        }

        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            httpHeaders.put("Accept", "json");
            httpHeaders.put("EO-Event-Code", "843");
            // Without a user id the vote is authorised by the stored user token
            if (userId == 0) {
                httpHeaders.put("User-Token", NetworkingUtils.getUserToken(getContext()));
            }

            ConfigModel model = helper.getConfigDAO().queryForId(0);
            // e.g. userId 0 and pollId 5 put 0 in place of "{id}" and 5 in place of "{pollId}";
            // each replace swaps every occurrence.
            String url = model.getPollVoteUrl().replace("{id}", String.valueOf(userId)).replace("{pollId}", String.valueOf(pollId));

            NetworkRequest request = new NetworkRequest(url, null, NetworkRequest.Method.POST, httpHeaders);
            // %d prints the int directly, so answerId 3 gives {"answerId": 3}.
            request.setData(String.format("{\"answerId\": %d}", answerId));
            // Only 201 counts; a 200 or 204 reply returns false.
            return Network.doRequest(request).getResponseCode() == 201;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }
}
