/*
 * Downloads the list of public events and mirrors it into the local events table, with their
 * images and localizations. doInBackground requests the public-events URL from the config row with
 * id 0 and hands the parsed array to fetchPublicEvents. For each event, fetchPublicEvents upserts
 * the event, keeps the per-device flags of an existing row, and rebuilds its localization rows
 * through removeLocalization and saveLocalization. It then deletes public events the server no
 * longer lists. Each method takes and releases its own database helper, and the Boolean result is
 * false when any step throws.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.localization.EventLocalization;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ImageUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPublicEventsTask extends BaseAsyncTask<Boolean> {

	public GetPublicEventsTask(Context context) {
		super(context);

	}

	@Override
	protected Boolean doInBackground(Void... params) {

		HashMap<String, String> httpHeaders = new HashMap<>();
		httpHeaders.put("EO-Event-Code", "843");
		httpHeaders.put("Accept", "json");
		httpHeaders.put("Deny-Cache", "true");
		httpHeaders.put("Content-Type", "application/json");
		SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
		try {
			// Formatting with "%s" only turns the configured URL into a string.
			String url = String.format("%s", helper.getConfigDAO().queryForId(0).getPublicEventsUrl());
			NetworkRequest request = new NetworkRequest(url, null, NetworkRequest.Method.GET, httpHeaders);

			JSONArray jPublicEvents = new JSONArray(Network.doRequest(request).readResponse());
			fetchPublicEvents(jPublicEvents);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		return true;
	}

	private void fetchPublicEvents(JSONArray publicEvents) throws JSONException, ParseException, SQLException {
		SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
		try {
			RuntimeExceptionDao<EventModel, Integer> eventsDAO = helper.getEventsDAO();

			RuntimeExceptionDao<ImageModel, Integer> imageDAO = helper.getImageDAO();

			Set<Integer> existedIDs = new HashSet<>();
			for (int i = 0; i < publicEvents.length(); i++) {
				JSONObject jEvent = publicEvents.getJSONObject(i);

				EventModel event = new EventModel();
				int id = jEvent.optInt("id");
				event.setId(id);
				existedIDs.add(id);
				String strStart = jEvent.optString("startTimeUtc");
				// A missing or empty UTC time is stored as null because the event object is built
				// fresh. An unparsable time throws and ends the whole update with false.
				event.setStartTime(!TextUtils.isEmpty(strStart) ? DateUtils.getContentPagesUTC().parse(strStart) : null);
				String strEnd = jEvent.optString("endTimeUtc");
				event.setEndTime(!TextUtils.isEmpty(strEnd) ? DateUtils.getContentPagesUTC().parse(strEnd) : null);

				event.setActionBarColor(jEvent.optString("actionBarColor"));
				event.setButtonsColor(jEvent.optString("buttonColor"));
				event.setCode(jEvent.optString("code"));
				event.setPrice(jEvent.optString("price"));
				event.setIsPublic(true);
				// The null fallback stores null when "registrationLink" is absent, whereas
				// optString without a fallback would give an empty string.
				event.setRegistrationUrl(jEvent.optString("registrationLink", null));

				if (jEvent.has("image")) {
					JSONObject image = jEvent.getJSONObject("image");
					int imageId = image.optInt("id");
					event.setImage(imageId);
					ImageUtils.saveImage(image.optString("url"), imageId, imageDAO);
				}

				// Old localizations are removed for every event, so an event whose entry has no
				// "localization" array ends up with none.
				removeLocalization(EventLocalization.class, event.getId());
				if (jEvent.has("localization")) {
					Map<String, EventLocalization> locals = new HashMap<>();
					JSONArray localizations = jEvent.getJSONArray("localization");
					for (int ii = 0; ii < localizations.length(); ii++) {
						JSONObject jLocal = localizations.getJSONObject(ii);
						final String lang = jLocal.optString("locale");
						// Entries are grouped by locale into one EventLocalization per language: a
						// "title" entry and a "description" entry for "en" fill the same object.
						// Locales not in Global.availableLanguages are skipped, and any other
						// field is ignored.
						if (Global.availableLanguages.contains(lang)) {
							EventLocalization local = locals.get(lang);
							if (local == null) {
								local = new EventLocalization();
								local.setOwnerId(event.getId());
								local.setLanguage(lang);
								locals.put(lang, local);
							}

							final String value = jLocal.optString("value");
							final String field = jLocal.optString("field");

							if ("title".equals(field)) {
								local.setTitle(value);
							} else if ("description".equals(field)) {
								local.setDescription(value);
							}
						}
					}
					saveLocalization(EventLocalization.class, locals.values(), event.getId());
				}

				// Download, push-connection and favorite flags are local state, so they are copied
				// from the stored row; a new event starts with all three false.
				EventModel savedModel = eventsDAO.queryForId(event.getId());
				event.setIsDownload(savedModel != null && savedModel.isDownload());
				event.setIsConnectionBetweenEventAndPushNotDeleted(savedModel != null && savedModel.isConnectionBetweenEventAndPushNotDeleted());

				event.setFavorite(savedModel != null && savedModel.isFavorite());
				eventsDAO.createOrUpdate(event);
			}

			// drop public events that are no longer returned by the server
			if (!existedIDs.isEmpty()) {
				// Skipped when the response has no events, so an empty list does not clear
				// anything. Otherwise, with ids 1 and 4 received and public 1 and 2 plus
				// non-public 9 stored, only 2 is deleted.
				List<EventModel> events = helper.getEventsDAO().queryForAll();
				for (EventModel event : events) {
					if (!existedIDs.contains(event.getId()) && event.isPublic())
						helper.getEventsDAO().deleteById(event.getId());
				}
			}
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}

	/**
	 * Deletes the rows owned by id before writing the given objects, so afterwards the table holds
	 * exactly this collection for that owner.
	 */
	private <T extends BaseLocalization> void saveLocalization(Class<T> clazz, Collection<T> localization, int id) {
		SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
		try {
			RuntimeExceptionDao<T, Object> dao = helper.getRuntimeExceptionDao(clazz);
			dao.delete(dao.queryForEq("owner", id));
			for (T local : localization) {
				dao.createOrUpdate(local);
			}
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}

	/**
	 * Deletes all rows of type clazz whose "owner" column equals id.
	 */
	private <T extends BaseLocalization> void removeLocalization(Class<T> clazz, int id) {
		SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
		try {
			RuntimeExceptionDao<T, Object> dao = helper.getRuntimeExceptionDao(clazz);
			dao.delete(dao.queryForEq("owner", id));
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}
}
