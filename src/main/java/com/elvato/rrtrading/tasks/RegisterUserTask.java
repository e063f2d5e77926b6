/*
 * Sends a new registration, a profile edit or a lookup by code to the networking user endpoints
 * and, on success, stores the returned user locally. doInBackground fills the shared header map
 * and reads config row 0. When registration is true it makes sure a local self user exists and
 * calls registerNewUser; otherwise returnExistingUser posts the code and device id. A response
 * with a non-null "error_id" becomes an ERROR result plus an alert on the UI thread. Otherwise,
 * unless setUpdate(true) was called, the user JSON goes to DiffUpdateTask.fetchNetworkingUsers and
 * its id and code are saved on user row 0 and put in the result. setUpdate must be called before
 * the task runs, since both paths read the flag.
 */
package com.elvato.rrtrading.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.RegistrationData;
import com.elvato.rrtrading.models.RequestResult;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.UserModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

//TODO refactor
public class RegisterUserTask extends BaseAsyncTask<RequestResult> {

    /**
     * Keys under which the returned id and code are placed in the RequestResult for callers.
     */
    public static final String RESPONSE_ID_KEY = "id";
    public static final String RESPONSE_CODE_KEY = "code";

    /**
     * Shared by both request methods; registerNewUser adds User-Token only for a new registration,
     * and that header then stays in the map.
     */
    private final HashMap<String, String> httpHeaders = new HashMap<>();
    private RegistrationData data;
    /**
     * Read from private shared preferences in the constructor and empty when no id is stored.
     */
    private String deviceId;
    private boolean registration;

    /**
     * When true, registerNewUser sends a PUT to the edit URL and doInBackground skips the local
     * save of id and code.
     */
    private boolean update = false;

    public RegisterUserTask(Context context, RegistrationData data, boolean registration) {
        super(context, true);
        this.data = data;
        this.registration = registration;
        this.deviceId = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("GCM regId", "");
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    protected RequestResult doInBackground(final Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        RequestResult result;
        try {
            ConfigModel configModel = helper.getConfigDAO().queryForId(0);

            result = new RequestResult();
            try {
                JSONObject jsonObject;
                if (registration) {
                    // This id is used only to fill {id} in the edit URL when update is set.
                    int userId = NetworkingUtils.ensureSelfUserExist(helper);
                    jsonObject = registerNewUser(data, deviceId, configModel, userId);
                } else {
                    jsonObject = returnExistingUser(data, deviceId, configModel);
                }

                // isNull is true both for a missing key and a JSON null, so only a present,
                // non-null error_id counts as failure. The empty object returned after a 204
                // update therefore counts as success.
                if (!jsonObject.isNull("error_id")) {
                    result.setStatus(RequestResult.Status.ERROR);
                    final JSONObject response = jsonObject;
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // optString gives an empty string when the response has no "text", so
                            // the dialog then shows no message.
                            new AlertDialog.Builder(getContext()).setTitle(R.string.error_dialog_title).setMessage(response.optString("text")).setPositiveButton(R.string.ok, null).show();
                        }
                    });
                } else {
                    if (!update) {
                        //insert data to DB
                        String s = String.format("{\"updated\": [{\"fields\": %s}], \"deleted\": []}", jsonObject);
                        JSONObject parseJson = new JSONObject(s);
                        DiffUpdateTask.fetchNetworkingUsers(getContext(), helper, parseJson, false);

                        // optString turns a numeric id into text, so 5 becomes "5", and gives an
                        // empty string when the key is absent.
                        String userId = jsonObject.optString("id");
                        String userCode = jsonObject.optString("code");
                        result.setResponse(RESPONSE_ID_KEY, userId);
                        result.setResponse(RESPONSE_CODE_KEY, String.valueOf(userCode));
                        // The row with id 0 is the local self user, and its id and code are
                        // overwritten with the values from the server.
                        UserModel userModel = helper.getUsersDAO().queryForId(0);
                        userModel.setUserID(userId);
                        userModel.setUserCode(userCode);
                        helper.getUsersDAO().createOrUpdate(userModel);
                    }
                }
            } catch (Exception e) {
                // Failures are logged and the result is marked as an error. It is still returned,
                // without the id and code when they were not reached.
                e.printStackTrace();
                result.setStatus(RequestResult.Status.ERROR);
            }
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return result;
    }

    //TODO clean up
    private JSONObject returnExistingUser(RegistrationData dataModel, String regId, ConfigModel configModel) throws Exception {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", dataModel.getCode());
        jsonObject.put("deviceId", regId);

        // Lookup by code and new registration both post to the same register URL and differ only
        // in the body.
        String dictUrl = configModel.getMbUserRegisterUrl();
        NetworkRequest request = new NetworkRequest(dictUrl, null, NetworkRequest.Method.POST, httpHeaders);
        request.setData(jsonObject.toString());

        NetworkResponse response = Network.doRequest(request);
        String readResponse = response.readResponse();
        // The body is parsed as JSON whatever the status code; a body that is not JSON throws, and
        // doInBackground then marks the result ERROR.
        return new JSONObject(readResponse);
    }

    //TODO clean up
    private JSONObject registerNewUser(final RegistrationData dataModel, String regId, ConfigModel configModel, int selfNetworkingUserId) throws Exception {
        String dictUrl;
        NetworkRequest.Method method;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", dataModel.getName());

        // Optional text fields are added only when non-empty, so both null and "" leave the key
        // out, while name and deviceId are always sent.
        if (!TextUtils.isEmpty(dataModel.getEmail())) {
            jsonObject.put("email", dataModel.getEmail());
        }
        if (!TextUtils.isEmpty(dataModel.getCompany())) {
            jsonObject.put("company", dataModel.getCompany());
        }
        if (!TextUtils.isEmpty(dataModel.getPosition())) {
            jsonObject.put("position", dataModel.getPosition());
        }

        jsonObject.put("deviceId", regId);

        // A logo goes through ImageUtils.getScaledImage with 400 and 400, then an orientation
        // correction, then JPEG compression at quality 75 and Base64 encoding. Base64.DEFAULT
        // inserts line breaks into the encoded text. If any step throws, the key is left out
        // rather than sent empty.
        if (dataModel.getLogoUri() != null) {
            File imageFile = new File(dataModel.getLogoUri().getPath());
            try {
                ImageUtils.ScaledImage scaledImage = ImageUtils.getScaledImage(imageFile, 400, 400);
                Log.w("RegisterUserTask", "Image scaled: " + scaledImage.getScaledOptions() + " times");

                Bitmap bitmap = ImageUtils.getBitmapInCorrectOrientation(scaledImage.getScaledBitmap(), dataModel.getLogoUri());
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG,  75, byteArrayOutputStream);
                byte[] byte_arr = byteArrayOutputStream.toByteArray();

                Log.w("RegisterUserTask", "Size of byte array: " + String.valueOf(byte_arr.length));
                String base64String = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                jsonObject.put("imageBase64", base64String);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a logo the key is still sent, with an empty value.
            jsonObject.put("imageBase64", "");
        }

        if (!TextUtils.isEmpty(dataModel.getFirstName())) {
            jsonObject.put("first-name", dataModel.getFirstName());
        }
        if (!TextUtils.isEmpty(dataModel.getLastName())) {
            jsonObject.put("last-name", dataModel.getLastName());
        }
        if (!TextUtils.isEmpty(dataModel.getNameInsertion())) {
            jsonObject.put("insertion", dataModel.getNameInsertion());
        }
        if (!TextUtils.isEmpty(dataModel.getTitle())) {
            jsonObject.put("title", dataModel.getTitle());
        }
        if (!TextUtils.isEmpty(dataModel.getAddress())) {
            jsonObject.put("address", dataModel.getAddress());
        }
        if (!TextUtils.isEmpty(dataModel.getPhone())) {
            jsonObject.put("phone", dataModel.getPhone());
        }
        if (!TextUtils.isEmpty(dataModel.getWebSite())) {
            jsonObject.put("web-site", dataModel.getWebSite());
        }
        if (!TextUtils.isEmpty(dataModel.getSector())) {
            jsonObject.put("sector", dataModel.getSector());
        }
        if (!TextUtils.isEmpty(dataModel.getExpertise())) {
            jsonObject.put("expertise", dataModel.getExpertise());
        }
        if (!TextUtils.isEmpty(dataModel.getAbout())) {
            jsonObject.put("about", dataModel.getAbout());
        }
        if (!TextUtils.isEmpty(dataModel.getPassword())) {
            jsonObject.put("password", dataModel.getPassword());
        }

        // Always sent, as a JSON boolean.
        jsonObject.put("hidden", dataModel.isHidden());

        HashSet<Integer> tagsIds = dataModel.getTagsIds();
        // Tags are sent only when the set is non-null and non-empty; array order follows HashSet
        // iteration.
        if (tagsIds != null && !tagsIds.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (Integer i : dataModel.getTagsIds()) {
                jsonArray.put(i.intValue());
            }
            jsonObject.put("tags", jsonArray);
        }

        if (update) {
            // Every "{id}" in the edit URL is replaced by the self user id, so an id of 12 puts 12
            // in its place.
            dictUrl = configModel.getMbUserEditUrl().replace("{id}", String.valueOf(selfNetworkingUserId));
            method = NetworkRequest.Method.PUT;
        } else {
            httpHeaders.put("User-Token", NetworkingUtils.getUserToken(getContext()));
            dictUrl = configModel.getMbUserRegisterUrl();
            method = NetworkRequest.Method.POST;
        }

        NetworkRequest request = new NetworkRequest(dictUrl, null, method, httpHeaders);
        request.setData(jsonObject.toString());

        NetworkResponse response = Network.doRequest(request);
        // A 204 on update has no body, so an empty object stands in for success; any other status
        // has its body read and parsed.
        if (update && response.getResponseCode() == 204) {
            return new JSONObject(); //success
        } else {
            String readResponse = response.readResponse();
            return new JSONObject(readResponse);
        }
    }
}
