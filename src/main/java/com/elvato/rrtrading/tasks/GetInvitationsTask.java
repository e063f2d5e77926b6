/*
 * Downloads one user's invitation list and mirrors it into the local invitations and meetings
 * tables. doInBackground reads the invitations URL from the config row with id 0 and fills in the
 * user id. It runs a GET and hands the parsed array to fetchInvitations. That method upserts each
 * invitation and its embedded meeting, then deletes stored invitations whose ids were not in the
 * response. Both methods take their own database helper and release it in finally, so each
 * getHelper is paired with one releaseHelper.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.models.relations.MeetingModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.DateUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInvitationsTask extends BaseAsyncTask<Void> {

	private int userId;
	private final HashMap<String, String> httpHeaders;

	public GetInvitationsTask(Context context, int userId) {
		super(context, false);
		this.httpHeaders = new HashMap<>();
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
			// The {userId} placeholder in the configured template is replaced by the id: a
			// template "x/{userId}/inv" with userId 12 becomes "x/12/inv".
			ConfigModel configModel = configDAO.queryForId(0);
			String response;
			try {
				String invitationsURL = configModel.getNetworkingInvitationsUrl().replace("{userId}", String.valueOf(userId));
				NetworkRequest request = new NetworkRequest(invitationsURL, null, NetworkRequest.Method.GET, httpHeaders);
				response = Network.doRequest(request).readResponse();

				JSONArray jsonArray = new JSONArray(response);
				fetchInvitations(jsonArray);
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
			RuntimeExceptionDao<InvitationModel, Integer> invitationsDao = helper.getInvitationsDao();
			RuntimeExceptionDao<MeetingModel, Integer> meetingsDao = helper.getMeetingsDao();
			Set<Integer> existedIDs = new HashSet<>();

			for (int i = 0; i < invitations.length(); i++) {
				JSONObject jInvitation = invitations.getJSONObject(i);
				InvitationModel invitationModel = new InvitationModel();
				// optInt gives 0 when "id" is absent, so such entries are stored under id 0. A
				// repeated id is overwritten by the later entry through createOrUpdate.
				int id = jInvitation.optInt("id");
				invitationModel.setId(id);
				existedIDs.add(id);
				invitationModel.setAuthorId(jInvitation.optInt("authorId"));
				invitationModel.setMeetingId(jInvitation.optInt("meetingId"));
				// Only states 0, 1 and 2 are mapped; any other number leaves the state as a new
				// InvitationModel has it.
				switch (jInvitation.optInt("state")) {
					case 0:
						invitationModel.setState(InvitationModel.State.UNKNOWN);
						break;
					case 1:
						invitationModel.setState(InvitationModel.State.ACCEPTED);
						break;
					case 2:
						invitationModel.setState(InvitationModel.State.DECLINED);
						break;
				}

				// Carries isNew over from an already stored row, so a refresh does not reset it,
				// and marks first-seen invitations as new. If the lookup throws, the model's
				// default is kept and the loop goes on.
				try {
					List<InvitationModel> invitationModels = invitationsDao.queryBuilder().where().eq("_id", id).query();
					if (invitationModels.isEmpty()) {
						invitationModel.setIsNew(true);
					} else {
						invitationModel.setIsNew(invitationModels.get(0).isNew());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The meeting id comes from the meeting object's own "meetingId". Its description
				// is put on the invitation, not the meeting.
				if (jInvitation.optJSONObject("meeting") != null) {
					JSONObject jMeeting = jInvitation.optJSONObject("meeting");
					MeetingModel meetingModel = new MeetingModel();
					meetingModel.setId(jMeeting.optInt("meetingId"));
					meetingModel.setLocationID(jMeeting.optInt("location-id"));
					meetingModel.setTitle(jMeeting.optString("title"));
					invitationModel.setDescription(jMeeting.optString("description"));

					String start = jMeeting.optString("from");
					if (!TextUtils.isEmpty(start))
						meetingModel.setStartTime(DateUtils.PROGRAMS.parse(start));

					String end = jMeeting.optString("till");
					if (!TextUtils.isEmpty(end))
						meetingModel.setEndTime(DateUtils.PROGRAMS.parse(end));
					meetingsDao.createOrUpdate(meetingModel);
				}
				invitationsDao.createOrUpdate(invitationModel);
			}
			// With ids 3 and 7 in the response and 3 and 5 stored, row 5 is deleted, 7 was just
			// created as new, and 3 kept its isNew flag.
			DeleteBuilder<InvitationModel, Integer> deleteBuilder = invitationsDao.deleteBuilder();
			deleteBuilder.where().notIn("_id", existedIDs);
			deleteBuilder.delete();
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

	}
}
