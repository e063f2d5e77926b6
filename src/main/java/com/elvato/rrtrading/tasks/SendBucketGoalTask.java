/*
 * Creates or updates a bucket-list goal on the server from a BucketModel on a worker thread, then
 * refreshes local data from the reply. doInBackground builds the headers and turns the model into
 * JSON, with an optional scaled JPEG or a reset flag. It POSTs this to the config's create-goal
 * URL and, on a 2xx reply, hands the returned goal to GetBucketListTask.fetchBucketList. It
 * returns true only when that whole path completes.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.BucketModel;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendBucketGoalTask extends BaseAsyncTask<Boolean> {
    private final HashMap<String, String> httpHeaders = new HashMap<>();
    private int goalId;
    private Uri logoUri;
    /**
     * When false, the request carries neither imageBase64 nor resetImage.
     */
    private boolean imageChanged;
    private BucketModel model;
    private String userToken;

    public SendBucketGoalTask(Context mContext, BucketModel model, int goalId, Uri logoUri, boolean imageChanged) {
        super(mContext, true);
        this.model = model;
        this.goalId = goalId;
        this.logoUri = logoUri;
        this.imageChanged = imageChanged;

        // The token is read on the creating thread.
        userToken = NetworkingUtils.getUserToken(mContext);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Deny-Cache", "true");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        // The token header is added only when the model's user id is 0; the same rule picks the
        // token passed to fetchBucketList.
        if (model.getUserId() == 0) httpHeaders.put("User-Token", userToken);

        // With goal id -1, no Goal-Id header is sent.
        if (goalId != -1) httpHeaders.put("Goal-Id", String.valueOf(goalId));

        SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel configModel = sqLiteDataHelper.getConfigDAO().queryForId(0);

            try {
                JSONObject object = new JSONObject();

                object.put("title", model.getTitle());
                object.put("status", model.getStatus());
                object.put("isPrivate", model.isPrivate());
                object.put("description", model.getDescription());

                if (model.getDueDate() != null)
                    object.put("dueDate", DateUtils.getBucketSendWithTimeZone("UTC").format(model.getDueDate()) + " +00:00");

                object.put("priority", model.getPriority());

                // Changed image with a Uri sends new image data; changed image without one sends
                // resetImage true.
                if (imageChanged) {
                    if (logoUri != null) {
                        File scaledFile = new File(logoUri.getPath());
                        try {
                            ImageUtils.ScaledImage scaledImage =
                                    ImageUtils.getScaledImage(scaledFile, 600, 600);

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();

                            Bitmap bitmap = ImageUtils.getBitmapInCorrectOrientation(scaledImage.getScaledBitmap(), logoUri);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                            object.put("imageBase64", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An image that cannot be read stops the task before any request, and
                            // the finally still releases the helper.
                            return false;
                        }
                    } else {
                        object.put("resetImage", true);
                    }
                }

                // {userId} is filled with the model's user id, 0 included.
                String urlToSend = configModel.getBucketListCreateGoalUrl()
                        .replace("{userId}", String.valueOf(model.getUserId()));

                NetworkRequest request = new NetworkRequest(urlToSend, null, NetworkRequest.Method.POST, httpHeaders);
                request.setData(object.toString());

                NetworkResponse response = Network.doRequest(request);

                int responseCode = response.getResponseCode();
                // Non-2xx: the error body is shown and false is returned. A non-JSON body throws
                // instead and also ends in false.
                if (responseCode < 200 || responseCode >= 300) {
                    Network.handleAndShowError(getContext(), new JSONObject(response.readResponse()));
                    return false;
                }

                // The reply body is wrapped in brackets, so one returned object becomes a
                // one-element array for fetchBucketList.
                GetBucketListTask.fetchBucketList(
                        new JSONArray(String.format("[%s]", response.readResponse())),
                        getContext(), false, (model.getUserId() == 0) ? userToken : null, model.getUserId());

                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (sqLiteDataHelper != null) OpenHelperManager.releaseHelper();
        }

        // Reached after any exception in building, sending or storing.
        return false;
    }
}
