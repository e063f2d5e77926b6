/*
 * Accepts or declines a networking invitation on the server and mirrors the outcome locally.
 * doInBackground fills the headers, reads config row 0 and posts the invited id to the review URL
 * with {invitationId} filled in. The state is 1 for accept and 2 for decline. On a 2xx status, an
 * acceptance also wraps the response body as a one-item diff for DiffUpdateTask.fetchPrograms, and
 * the local invitation row is set to ACCEPTED or DECLINED. Any other status has its body passed to
 * Network.handleAndShowError. The helper stays open throughout and is released in finally, and the
 * result is true only on the 2xx path.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class ReviewInviteTask extends BaseAsyncTask<Boolean> {

    /**
     * Filled at the start of doInBackground rather than in the constructor.
     */
    private final HashMap<String, String> httpHeaders = new HashMap<>();
    private int invitationId;
    private int invitedId;
    private boolean isAccepted;

    public ReviewInviteTask(Context context, final int invitationId, final int invitedId, boolean isAccepted) {
        super(context, true);
        this.invitationId = invitationId;
        this.invitedId = invitedId;
        this.isAccepted = isAccepted;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel configModel = helper.getConfigDAO().queryForId(0);

            try {
                JSONObject jsonInput = new JSONObject();

                jsonInput.put("invitedId", invitedId);
                jsonInput.put("state", isAccepted ? 1 : 2);

                // Every "{invitationId}" in the configured review URL is replaced with the
                // invitation id.
                String dictUrl = configModel.getNetworkingInvitationsReview().replace("{invitationId}", String.valueOf(invitationId));
                NetworkRequest request = new NetworkRequest(dictUrl, null, NetworkRequest.Method.POST, httpHeaders);
                request.setData(jsonInput.toString());

                NetworkResponse response = Network.doRequest(request);
                int code = response.getResponseCode();
                if (code >= 200 && code < 300) {
                    if (isAccepted) { //refresh programs
                        String readResponse = response.readResponse();
                        // A body {"id":3,...} becomes
                        // {"updated":[{"fields":{"id":3,...}}],"deleted":[]}, the diff shape
                        // fetchPrograms is given.
                        String s = String.format("{\"updated\": [{\"fields\": %s}], \"deleted\": []}", readResponse);
                        JSONObject jsonObject = new JSONObject(s);
                        DiffUpdateTask.fetchPrograms(jsonObject, getContext(), helper, true);
                    }

                    // The local row is updated only after the program refresh, so a failure while
                    // parsing an acceptance leaves the stored state unchanged and the task returns
                    // false.
                    InvitationModel invitationModel = helper.getInvitationsDao().queryForId(invitationId);
                    invitationModel.setState(isAccepted ? InvitationModel.State.ACCEPTED : InvitationModel.State.DECLINED);
                    helper.getInvitationsDao().createOrUpdate(invitationModel);

                    return true;
                } else {
                    // The error body is parsed as JSON; a body that is not JSON throws, and the
                    // catch below turns that into false.
                    String error = response.readResponse();
                    Network.handleAndShowError(getContext(), new JSONObject(error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        // Reached on a non-2xx status or after a caught exception.
        return false;
    }
}
