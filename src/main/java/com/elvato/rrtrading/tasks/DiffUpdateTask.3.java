package com.elvato.rrtrading.tasks;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.localization.ContentListLocalization;
import com.elvato.rrtrading.models.localization.ContentPageLocalization;
import com.elvato.rrtrading.models.localization.PushNotificationsLocalization;
import com.elvato.rrtrading.models.localization.VideoAlbumLocalization;
import com.elvato.rrtrading.models.localization.VideoItemLocalization;
import com.elvato.rrtrading.models.mainmodels.AlbumImageModel;
import com.elvato.rrtrading.models.mainmodels.AlbumModel;
import com.elvato.rrtrading.models.mainmodels.ContentListModel;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.models.mainmodels.ProgramTheme;
import com.elvato.rrtrading.models.mainmodels.PushNotificationModel;
import com.elvato.rrtrading.models.mainmodels.SubmoduleModel;
import com.elvato.rrtrading.models.mainmodels.VideoAlbumModel;
import com.elvato.rrtrading.models.mainmodels.VideoItemModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ImageUtils;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies one server diff per table. Each section has an "updated" array of records under "fields"
 * and a "deleted" array of ids, and getJSONArray throws if either array is missing. Deletions run
 * first, so an id listed in both ends up stored from its updated record.
 */
public class DiffUpdateTask extends BaseAsyncTask<DiffUpdateTask.UpdateResult> {

	private SQLiteDataHelper dbHelper;
	/**
	 * True once a content page diff contained at least one updated record, even if the same diff
	 * also deleted pages.
	 */
	private boolean hasContentPageForEvent;
	/**
	 * Holds the accountId of the last updated content page, so with several pages the last one
	 * wins.
	 */
	private int eventId;
	/**
	 * Set when a content list row is deleted or a submodule with actionType 51 arrives; it is
	 * never reset here.
	 */
	private boolean updateNavigationContentList = false;
	/**
	 * Copied onto every notification stored during this run.
	 */
	private boolean updateNotificationsForUser = false;

	private void fetchAlbums(JSONObject source) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<AlbumModel, Integer> albumDao = dbHelper.getAlbumsDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			albumDao.deleteById(id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {

			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			AlbumModel album = new AlbumModel();
			// optInt gives 0 when "id" is absent, so such records all upsert into the row with id
			// 0.
			album.setId(field.optInt("id"));
			album.setTitle(field.optString("title"));
			album.setOrder(field.optInt("order"));
			album.setImage(field.optInt("logo-id"));

			albumDao.createOrUpdate(album);
		}
	}

	private void fetchAlbumsImages(JSONObject source) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<AlbumImageModel, Integer> albumImageDao = dbHelper.getAlbumImageDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			albumImageDao.deleteById(id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {

			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			AlbumImageModel albumImage = new AlbumImageModel();
			albumImage.setId(field.optInt("id"));
			albumImage.setOrder(field.optInt("order"));
			albumImage.setAlbum(field.optInt("album-id"));
			albumImage.setImage(field.optInt("logo-id"));

			albumImageDao.createOrUpdate(albumImage);
		}
	}

	private void fetchVideoAlbums(JSONObject source) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<VideoAlbumModel, Integer> videoAlbumDao = dbHelper.getVideoAlbumDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			videoAlbumDao.deleteById(id);
			removeLocalization(VideoAlbumLocalization.class, id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			VideoAlbumModel model = new VideoAlbumModel();
			model.setId(field.optInt("id"));
			model.setOrder(field.optInt("order"));
			model.setImage(field.optInt("logo-id"));

			// Old localizations are dropped before the optional new set is saved. An update
			// without "localization" therefore clears them, and languages left out of the update
			// do not survive.
			removeLocalization(VideoAlbumLocalization.class, model.getId());

			if (field.has("localization")) {
				// Each server entry carries one field for one locale. The map merges entries with
				// the same locale into one row per language. Locales outside
				// Global.availableLanguages are skipped.
				Map<String, VideoAlbumLocalization> localizationMap = new HashMap<String, VideoAlbumLocalization>();
				JSONArray locs = field.getJSONArray("localization");
				for (int l = 0; l < locs.length(); l++) {
					JSONObject jsObj = locs.getJSONObject(l);
					String lang = jsObj.optString("locale");
					if (Global.availableLanguages.contains(lang)) {
						VideoAlbumLocalization localization = (VideoAlbumLocalization) localizationMap.get(lang);

						if (localization == null) {
							localization = new VideoAlbumLocalization();
							localization.setOwnerId(model.getId());
							localization.setLanguage(lang);
							localizationMap.put(lang, localization);
						}

						String value = jsObj.optString("value");
						String key = jsObj.optString("field");

						if (key.equals("title")) {
							localization.setTitle(value);
						}
					}
				}

				saveLocaLization(VideoAlbumLocalization.class, localizationMap.values(), model.getId());
			}

			videoAlbumDao.createOrUpdate(model);
		}
	}

	private void fetchVideoItems(JSONObject source) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<VideoItemModel, Integer> videoItemDao = dbHelper.getVideoItemDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			videoItemDao.deleteById(id);
			removeLocalization(VideoItemLocalization.class, id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			VideoItemModel model = new VideoItemModel();
			model.setId(field.optInt("id"));
			model.setLink(field.optString("youtubeUrlLink"));
			model.setIdentifier(field.optString("youtubeId"));
			model.setOrder(field.optInt("order"));
			model.setAlbum(field.optInt("videoAlbumId"));
			model.setImage(field.optInt("logo-id"));

			removeLocalization(VideoItemLocalization.class, model.getId());

			if (field.has("localization")) {
				Map<String, VideoItemLocalization> localizationMap = new HashMap<String, VideoItemLocalization>();
				JSONArray locs = field.getJSONArray("localization");
				for (int l = 0; l < locs.length(); l++) {
					JSONObject jsObj = locs.getJSONObject(l);
					String lang = jsObj.optString("locale");
					if (Global.availableLanguages.contains(lang)) {
						VideoItemLocalization localization = (VideoItemLocalization) localizationMap.get(lang);

						if (localization == null) {
							localization = new VideoItemLocalization();
							localization.setOwnerId(model.getId());
							localization.setLanguage(lang);
							localizationMap.put(lang, localization);
						}

						String value = jsObj.optString("value");
						String key = jsObj.optString("field");

						if (key.equals("title")) {
							localization.setTitle(value);
						}
					}
				}

				saveLocaLization(VideoItemLocalization.class, localizationMap.values(), model.getId());
			}

			videoItemDao.createOrUpdate(model);
		}
	}

	private void fetchContentList(JSONObject source) throws JSONException, ParseException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<ContentListModel, Integer> contentListDao = dbHelper.getContentListDao();
		RuntimeExceptionDao<SubmoduleModel, Integer> submodulesDao = dbHelper.getSubModuleDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			contentListDao.deleteById(id);
			removeLocalization(ContentListLocalization.class, id);
			updateNavigationContentList = true;
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			ContentListModel model = new ContentListModel();
			model.setId(field.optInt("id"));
			model.setImage(field.optInt("logo-id"));
			model.setOrder(field.optInt("order"));
			model.setContent(field.optString("content"));
			model.setEventId(field.optInt("accountId", 0));
			// -1 when the record has no parent.
			model.setParentId(field.optInt("parentId", -1));

			int type = field.optInt("type", 0);

			if (field.has("submodule")) {
				JSONObject submobj = field.getJSONObject("submodule");

				SubmoduleModel submodule = new SubmoduleModel();
				submodule.setId(submobj.getInt("id"));

				int value = submobj.optInt("actionType", 0);

				submodule.setActionType(value);
				model.setSubmodule(submodule.getId());

				// createIfNotExists leaves an existing submodule row with the same id unchanged,
				// so a new actionType for that id is not written here.
				submodulesDao.createIfNotExists(submodule);

				if (value == 51) {
					updateNavigationContentList = true;
				}
			}

			// Types 2 and 4 both become CONTENT_PAGE. Any other type leaves the content type
			// unset.
			switch (type) {
			case 1:
				model.setContentType(ContentListModel.ContentType.WEB_CONTAINER);
				break;
			case 2:
				model.setContentType(ContentListModel.ContentType.CONTENT_PAGE);
				break;
			case 3:
				model.setContentType(ContentListModel.ContentType.MODULE);
				break;
			case 4:
				model.setContentType(ContentListModel.ContentType.CONTENT_PAGE);
				break;
			case 5:
				model.setContentType(ContentListModel.ContentType.SPECIAL);
				break;
			case 6:
				model.setContentType(ContentListModel.ContentType.CATEGORY);
				break;
			case 7:
				model.setContentType(ContentListModel.ContentType.DIVIDER);
				break;
			default:
				break;
			}

			removeLocalization(ContentListLocalization.class, model.getId());

			if (field.has("localization")) {
				Map<String, ContentListLocalization> localizationMap = new HashMap<String, ContentListLocalization>();
				JSONArray locs = field.getJSONArray("localization");
				for (int l = 0; l < locs.length(); l++) {
					JSONObject jsObj = locs.getJSONObject(l);
					String lang = jsObj.optString("locale");
					if (Global.availableLanguages.contains(lang)) {
						ContentListLocalization localization = (ContentListLocalization) localizationMap.get(lang);

						if (localization == null) {
							localization = new ContentListLocalization();
							localization.setOwnerId(model.getId());
							localization.setLanguage(lang);
							localizationMap.put(lang, localization);
						}

						String value = jsObj.optString("value");
						String key = jsObj.optString("field");

						if ("title".equals(key)) {
							localization.setTitle(value);
						} else if ("brief-description".equals(key)) {
						} else if ("full-description".equals(key)) {
						}
					}
				}

				saveLocaLization(ContentListLocalization.class, localizationMap.values(), model.getId());
			}

			contentListDao.createOrUpdate(model);
		}
	}

	private void fetchNotifications(JSONObject source) throws JSONException, ParseException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<PushNotificationModel, Integer> pushNotificationDao = dbHelper.getPushNotificationDao();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			pushNotificationDao.deleteById(id);
			removeLocalization(PushNotificationsLocalization.class, id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			int notificationId = field.optInt("id");
			PushNotificationModel model = new PushNotificationModel();
			model.setId(notificationId);
			model.setEventId(field.optInt("accountId", 0));
			// optString gives "" for a missing sentAtUtc, which fails to parse. The ParseException
			// leaves this method and skips the remaining records.
			model.setTimeStamp(DateUtils.JSON.parse(field.optString("sentAtUtc")).getTime());
			model.setContentData(field.optString("value"));
			// Top-level title and message are stored only when there is no localization; otherwise
			// they come from the localized rows.
			if (!field.has("localization")) {
				model.setTitle(field.optString("title"));
				model.setMessage(field.optString("message"));
			}
			model.setContentActionType(field.optInt("actionType", -1));
			model.setForUser(updateNotificationsForUser);

			// Keeps the stored isNew flag, so re-syncing a notification the user has already seen
			// does not mark it new again. If the query throws, isNew keeps the model's default.
			try {
				List<PushNotificationModel> modelFromDb = pushNotificationDao.queryBuilder().where()
						.eq("_id", notificationId).query();
				
				if (modelFromDb.isEmpty()) {					
					model.setIsNew(true);
				} else {
					model.setIsNew(modelFromDb.get(0).isNew());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			removeLocalization(PushNotificationsLocalization.class, notificationId);

			if (field.has("localization")) {
				Map<String, PushNotificationsLocalization> localizationMap = new HashMap<String, PushNotificationsLocalization>();
				JSONArray locs = field.getJSONArray("localization");
				for (int l = 0; l < locs.length(); l++) {
					JSONObject jsObj = locs.getJSONObject(l);
					String lang = jsObj.optString("locale");
					if (Global.availableLanguages.contains(lang)) {
						PushNotificationsLocalization localization = (PushNotificationsLocalization) localizationMap.get(lang);

						if (localization == null) {
							localization = new PushNotificationsLocalization();
							localization.setOwnerId(notificationId);
							localization.setLanguage(lang);
							localizationMap.put(lang, localization);
						}

						String value = jsObj.optString("value");
						String key = jsObj.optString("field");

						if (key.equals("title")) {
							localization.setTitle(value);
						} else if (key.equals("message")) {
							localization.setMessage(value);
						}
					}
				}
				saveLocaLization(PushNotificationsLocalization.class, localizationMap.values(), notificationId);
			}

			pushNotificationDao.createOrUpdate(model);
		}

	}

	private void fetchProgramThemes(JSONObject source) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<ProgramTheme, Integer> programThemeDao = dbHelper.getProgramThemeDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			programThemeDao.deleteById(id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {

			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			ProgramTheme theme = new ProgramTheme();
			theme.setColor(field.optString("color-hex"));
			theme.setId(field.optInt("id"));
			programThemeDao.createOrUpdate(theme);
		}
	}

	/**
	 * Static, so it can run with a helper supplied by the caller.
	 */
	public static void fetchLogos(JSONObject source, SQLiteDataHelper dbHelper) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<ImageModel, Integer> logoDao = dbHelper.getImageDAO();

		// Deletion removes only the image file. The ImageModel row is not touched here.
		for (int i = 0; i < deletedArray.length(); i++) {
			int imageId = deletedArray.getInt(i);
			ImageUtils.deleteImage(imageId);
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			String finalUrl = field.optString("link");
			// getInt throws when "id" is missing, aborting the whole logo diff, unlike the optInt
			// ids elsewhere.
			int imageId = field.getInt("id");
			ImageModel image = new ImageModel();
			image.setId(imageId);
			image.setUrl(finalUrl);

			// The row is saved only after the download succeeds. A failed image is logged and
			// skipped, and the loop continues with the next one.
			try {
				NetworkRequest request = new NetworkRequest(finalUrl);
				Network.downloadImage(ImageUtils.getImageFile(imageId), request);
				logoDao.createOrUpdate(image);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void fetchContentPages(JSONObject source) throws JSONException, ParseException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<ContentPageModel, Integer> contentPagesDao = dbHelper.getContentPagesDAO();

		// Reflects the updated array only; a diff with deletions alone sets this to false.
		hasContentPageForEvent = updatedArray.length() != 0;

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			contentPagesDao.deleteById(id);
			removeLocalization(ContentPageLocalization.class, id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			ContentPageModel model = new ContentPageModel();

			int accountId = field.optInt("accountId", 0);

			model.setId(field.getInt("id"));
			model.setCode(field.optString("code"));
			model.setLinkedIn(field.optString("linkedinUrl"));
			model.setTwitter(field.optString("twitterUrl"));
			model.setFacebook(field.optString("facebookUrl"));
			model.setPhone(field.optString("phone"));
			model.setEmail(field.optString("email"));
			model.setWebSite(field.optString("websiteUrl"));
			model.setPdfUrl(field.optString("pdfUrl"));
			model.setYoutube(field.optString("youtube"));
			// -1 marks a page without a logo.
			model.setImage(field.optInt("logo-id", -1));
			model.setLocation(field.optInt("locationId"));

			// "address" is required: getJSONObject throws when it is missing.
			JSONObject address = field.getJSONObject("address");

			model.setLongitude((float) address.optDouble("longitude", 0));
			model.setLatitude((float) address.optDouble("latitude", 0));
			// Pages without an order get the largest int value.
			model.setOrder(field.optInt("order", Integer.MAX_VALUE));
			model.setActionType(field.optInt("actionType", 0));
			model.setEventId(accountId);
			model.setPrice(field.optString("price"));
			model.setContactPerson(field.optString("contactPerson"));
			model.setActionBarColor(field.optString("actionBarColor"));
			model.setButtonsColor(field.optString("buttonColor"));
			
			// Start and end times are optional. An empty string leaves the time unset instead of
			// failing to parse.
			if (!field.optString("startTimeUtc").isEmpty()){
				model.setStartTime(DateUtils.getContentPagesUTC().parse(field.optString("startTimeUtc")));
			}
			
			if (!field.optString("endTimeUtc").isEmpty()){
				model.setEndTime(DateUtils.getContentPagesUTC().parse(field.optString("endTimeUtc")));
			}

			eventId = accountId;

			String street = address.optString("street");
			String postalCode = address.optString("postalCode");
			String city = address.optString("city");
			String country = address.optString("country");
			// Joins the non-empty address parts. Example: street "Main 1", postal code "1000",
			// city "Town", country "Land" gives "Main 1 - 1000 - Town, Land".
			String res = "";

			if (!street.isEmpty()) {
				res += street;
			}

			if (!postalCode.isEmpty()) {
				res += String.format(street.isEmpty() ? "%s " : " - %s ", postalCode);
			}

			if (!city.isEmpty()) {
				res += String.format((street.isEmpty() && postalCode.isEmpty()) ? "%s" : "- %s", city);
			}

			if (!country.isEmpty()) {
				res += String.format((street.isEmpty() && postalCode.isEmpty() && city.isEmpty()) ? "%s" : ", %s",
						country);
			}

			// The postal code part ends in a space, so postal code plus country gives "1000 ,
			// Land". The replace turns it into "1000, Land".
			model.setAddress(res.replaceAll(" ,", ","));

			removeLocalization(ContentPageLocalization.class, model.getId());

			if (field.has("localization")) {
				Map<String, ContentPageLocalization> localizationMap = new HashMap<String, ContentPageLocalization>();
				JSONArray locs = field.getJSONArray("localization");
				for (int l = 0; l < locs.length(); l++) {
					JSONObject jsObj = locs.getJSONObject(l);
					String lang = jsObj.optString("locale");
					if (Global.availableLanguages.contains(lang)) {
						ContentPageLocalization localization = (ContentPageLocalization) localizationMap.get(lang);

						if (localization == null) {
							localization = new ContentPageLocalization();
							localization.setOwnerId(model.getId());
							localization.setLanguage(lang);
							localizationMap.put(lang, localization);
						}

						String value = jsObj.optString("value");
						String key = jsObj.optString("field");

						if (key.equals("title")) {
							localization.setTitle(value);
						} else if (key.equals("description")) {
							localization.setContent(value);
						}
					}
				}

				saveLocaLization(ContentPageLocalization.class, localizationMap.values(), model.getId());
			}

			contentPagesDao.createOrUpdate(model);

		}
	}

	/**
	 * Outcome handed back by the task, carrying the event id the diff belonged to.
	 */
	public static class UpdateResult {
		private boolean isSuccess = false;
		private int eventId = 0;

		public UpdateResult(boolean isSuccess, int eventId) {
			this.isSuccess = isSuccess;
			this.eventId = eventId;
		}

		public boolean isSuccess() {
			return isSuccess;
		}

		public void setSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}

		public int getEventId() {
			return eventId;
		}

		public void setEventId(int eventId) {
			this.eventId = eventId;
		}
	}
}
