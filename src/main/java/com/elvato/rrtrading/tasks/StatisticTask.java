/*
 * Reports the app version, OS version, device model and screen size to the statistics URL from the
 * config row with id 0, using a PUT request. Success means exactly a 200 reply; any other code, or
 * any exception after it is logged, returns false. The ORMLite helper is borrowed only to read
 * that config row and is released in finally on every path.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class StatisticTask extends BaseAsyncTask<Boolean> {
    private final HashMap<String, String> headers = new HashMap<>();

    public StatisticTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("EO-Event-Code", "843");

        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);

        try {
            ConfigModel configModel = helper.getConfigDAO().queryForId(0);

            // Flags 0 asks for the basic PackageInfo, which already holds versionName.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            int width;
            int height;

            // Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices fall back to the
            // deprecated getWidth and getHeight. Both give a size in pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }

            JSONObject json = new JSONObject();

            json.put("app-version", pInfo.versionName);
            json.put("os-version", Build.VERSION.RELEASE);
            json.put("device-name", Build.MODEL);
            json.put("screen-width", width);
            json.put("screen-height", height);
            // Fixed values sent on every report, not read from the device.
            json.put("platform", 2);
            json.put("environment", 1);

            NetworkRequest request = new NetworkRequest(configModel.getStaticUrl(),
                    null, NetworkRequest.Method.PUT, headers);

            request.setData(json.toString());
            NetworkResponse response = Network.doRequest(request);
            // Only 200 counts; a 201 or 204 returns false.
            return response.getResponseCode() == 200;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        // Reached only after an exception has been logged.
        return false;
    }
}
