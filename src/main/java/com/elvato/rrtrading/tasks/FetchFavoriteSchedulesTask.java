/*
 * Downloads the current user's favorite schedule ids and mirrors them onto the local favorite flag
 * of each stored program. Config row 0 supplies the URL template and user row 0 supplies the id
 * that replaces {Id}. The "schedules" array of the JSON response becomes a set, and every locally
 * stored program is compared against it. Only programs whose flag differs from the set are written
 * back. The task returns true when at least one program changed, and false when none did or any
 * step threw.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.UserModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchFavoriteSchedulesTask extends BaseAsyncTask<Boolean> {

    private final HashMap<String, String> httpHeaders = new HashMap<>();

    public FetchFavoriteSchedulesTask(Context context, boolean showBlocking) {
        super(context, showBlocking);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("EO-Event-Code", "843");
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);

        try {
            ConfigModel config = helper.getConfigDAO().queryForId(0);
            if (config == null) {
                config = helper.getConfigDAO().queryForId(0);
            }

            // A missing user row or an unreadable response makes a later step throw, and the catch
            // below turns that into false.
            UserModel currentUser = helper.getUsersDAO().queryForId(0);

            String path = config.getUserFavoriteSchedulesUrl().replace("{Id}", currentUser.getUserID());
            String rawResponseFromServer = Network.doRequest(new NetworkRequest(path, null, NetworkRequest.Method.GET, httpHeaders)).readResponse();
            JSONObject responseFromServer = new JSONObject(rawResponseFromServer);
            JSONArray ids = responseFromServer.getJSONArray("schedules");

            RuntimeExceptionDao<ProgramModel, Integer> programsDAO = helper.getProgramsDAO();
            boolean shouldNotify = false;
            // A set gives fast membership tests for the loop below, and duplicate ids from the
            // server collapse into one entry.
            Set<Integer> idsSet = new HashSet<>();
            for (int i = 0; i < ids.length(); i++) {
                idsSet.add(ids.getInt(i));
            }

            List<ProgramModel> programModels = programsDAO.queryForAll();
            for (ProgramModel model : programModels) {
                // The sync runs both ways: with set {5,7}, a non-favorite program 5 becomes
                // favorite, a favorite program 9 is cleared, and an already-favorite program 7 is
                // not written; server ids with no local program are ignored.
                if (!model.isFavorite() && idsSet.contains(model.getId())) {
                    model.setFavorite(true);
                    programsDAO.createOrUpdate(model);
                    shouldNotify = true;
                } else if (model.isFavorite() && !idsSet.contains(model.getId())) {
                    model.setFavorite(false);
                    programsDAO.createOrUpdate(model);
                    shouldNotify = true;
                }

            }
            // True only when at least one createOrUpdate was issued in the loop above.
            return shouldNotify;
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
