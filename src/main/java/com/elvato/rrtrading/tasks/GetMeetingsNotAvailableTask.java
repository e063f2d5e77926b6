/*
 * Replaces the stored not-available time slots of one user with those the server returns.
 * doInBackground reads the user-meetings-times URL from the config row with id 0 and fills in
 * {userId}. It runs a GET and passes the "meetings" array of the response object to
 * fetchInvitations. That method first deletes this user's MeetingNotAvailable rows, then writes
 * one row per array entry. After a full run, the table therefore holds the latest response for
 * that user.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.relations.MeetingNotAvailable;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.DateUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMeetingsNotAvailableTask extends BaseAsyncTask<Void> {

	private final HashMap<String, String> httpHeaders;
	private int userId;

	public GetMeetingsNotAvailableTask(Context context, int userId) {
		super(context, true);
		httpHeaders = new HashMap<>();
		this.userId = userId;
	}

	@Override
	protected Void doInBackground(Void... params) {

			httpHeaders.put("Accept", "json");
			httpHeaders.put("Content-Type", "application/json");
			httpHeaders.put("EO-Event-Code", "843");


		SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
		try {
			RuntimeExceptionDao<ConfigModel, Integer> configDAO = helper.getConfigDAO();
			ConfigModel configModel = configDAO.queryForId(0);
			String response;
			try {
				String invitationsURL = configModel.getUserMeetingsTimesURL().replace("{userId}",
						String.valueOf(userId));
				NetworkRequest request = new NetworkRequest(invitationsURL, null, NetworkRequest.Method.GET, httpHeaders);
				response = Network.doRequest(request).readResponse();

				JSONObject finalObject = new JSONObject(response);
				// getJSONArray throws when "meetings" is missing or not an array. Like every
				// failure here, this is printed and dropped, and the stored rows are untouched
				// because deletion only happens later, in fetchInvitations.
				JSONArray timesArray = finalObject.getJSONArray("meetings");
				fetchInvitations(timesArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		return null;
	}

	private void fetchInvitations(JSONArray invitations) throws JSONException, ParseException, SQLException {
		SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
		try {
			RuntimeExceptionDao<MeetingNotAvailable, Integer> meetingNotAvailableDAO = helper.getMeetingNotAvailableDao();

			DeleteBuilder<MeetingNotAvailable, Integer> deleteBuilder = meetingNotAvailableDAO.deleteBuilder();
			// in with a single value matches rows whose userId equals this user's id, so other
			// users' rows stay. The delete runs before any entry is parsed, so an unparsable entry
			// later in the array leaves this user with only the rows written before it.
			Where<MeetingNotAvailable, Integer> where = deleteBuilder.where();
			where.in("userId", (Integer) userId);
			deleteBuilder.delete();

			for (int i = 0; i < invitations.length(); i++) {
				JSONObject jTimes = invitations.getJSONObject(i);
				MeetingNotAvailable meetingNotAvailable = new MeetingNotAvailable();

				meetingNotAvailable.setUserId(userId);
				// A missing or empty "start-time" or "end-time" leaves that time unset. Each row
				// is stamped with this task's userId, not a value from the JSON.
				String start = jTimes.optString("start-time");
				if (!TextUtils.isEmpty(start))
					meetingNotAvailable.setStartTime(DateUtils.PROGRAMS.parse(start));

				String end = jTimes.optString("end-time");
				if (!TextUtils.isEmpty(end))
					meetingNotAvailable.setEndTime(DateUtils.PROGRAMS.parse(end));

				meetingNotAvailableDAO.createOrUpdate(meetingNotAvailable);
			}
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}
}
