/*
 * Creates or updates a timeline message, optionally with tags and an image, and stores the
 * server's copy locally on success. doInBackground sets the headers, adds Timeline-Message-Id
 * unless the id is -1, and builds a JSON body whose image fields depend on imageChanged and
 * logoUri. After a 2xx reply the returned message is wrapped in an updated/deleted envelope and
 * handed to GetTimeLineMessagesTask.fetchTimeLineMessages with the same helper, which finally
 * releases only afterwards. Error replies and exceptions return false.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendTimeLineMessageTask extends BaseAsyncTask<Boolean> {
    /**
     * Tag ids chosen by the caller; null or empty means no "tags" key is sent.
     */
    private final HashSet<Integer> checkedTags;
    private final HashMap<String, String> httpHeaders = new HashMap<>();

    private int messageId;
    private String message;
    private int userId;
    private Uri logoUri;
    private boolean imageChanged;

    public SendTimeLineMessageTask(Context context, int messageId, String message, int userId, Uri logoUri, boolean imageChanged, HashSet<Integer> checkedTags) {
        super(context, false);
        this.messageId = messageId;
        this.logoUri = logoUri;
        this.imageChanged = imageChanged;
        this.message = message;
        this.userId = userId;
        this.checkedTags = checkedTags;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Deny-Cache", "true");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        // A messageId of -1 sends no Timeline-Message-Id header; any other value is sent in it,
        // e.g. 15 as "15".
        if (messageId != -1) {
            httpHeaders.put("Timeline-Message-Id", String.valueOf(messageId));
        }

        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel model = helper.getConfigDAO().queryForId(0);
            try {
                JSONObject json = new JSONObject();
                json.put("userId", userId);
                json.put("message", message);
                if (checkedTags != null && !checkedTags.isEmpty()) {
                    JSONArray tags = new JSONArray();
                    // The HashSet's iteration order decides the array order, so the tags reach the
                    // server in no fixed sequence.
                    for (int tag : checkedTags) {
                        tags.put(tag);
                    }
                    json.put("tags", tags);
                }

                // Three cases: a changed image with a Uri sends imageBase64 and resetImage false,
                // a changed image without a Uri sends resetImage true, and an unchanged image
                // sends resetImage false with no image data.
                if (imageChanged) {
                    if (logoUri != null) {
                        File file = new File(logoUri.getPath());
                        try {
                            // The file is read from the Uri's path and passed to getScaledImage
                            // with 600 by 600, then turned by getBitmapInCorrectOrientation and
                            // compressed as JPEG at quality 75.
                            ImageUtils.ScaledImage scaledImage = ImageUtils.getScaledImage(file, 600, 600);
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            Bitmap correct = ImageUtils.getBitmapInCorrectOrientation(scaledImage.getScaledBitmap(), logoUri);
                            correct.compress(Bitmap.CompressFormat.JPEG, 75, out);
                            byte[] bytes = out.toByteArray();
                            // Base64.DEFAULT inserts line breaks into the output; they are escaped
                            // inside the JSON string when the body is serialised.
                            String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                            json.put("imageBase64", base64);
                            json.put("resetImage", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        json.put("resetImage", true);
                    }
                } else {
                    json.put("resetImage", false);
                }

                String finalUrl = model.getTimeLineMessagesUrl();
                NetworkRequest request = new NetworkRequest(finalUrl, null, NetworkRequest.Method.POST, httpHeaders);
                request.setData(json.toString());
                NetworkResponse response = Network.doRequest(request);
                int responseCode = response.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    String responseStr = response.readResponse();
                    // The reply body is placed inside an array, e.g. a body {"id":7} becomes
                    // {"updated": [{"id":7}], "deleted": []}, so it must be a single JSON value
                    // for the parse below to succeed.
                    final String jsonString = String.format("{\"updated\": [%s], \"deleted\": []}", responseStr);
                    // Runs before the finally block releases the helper it is given.
                    GetTimeLineMessagesTask.fetchTimeLineMessages(new JSONObject(jsonString), helper, true);
                    return true;
                } else {
                    Network.handleAndShowError(getContext(), new JSONObject(response.readResponse()));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }
}
