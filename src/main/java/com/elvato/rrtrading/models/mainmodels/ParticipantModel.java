/*
 * Maps one participant to a row of the Participants table through ORMLite, each annotated field to
 * the column named by its constant. The plain getters and setters read and write those columns as
 * they are. The name and description getters first call checkCurrentLocalization and then read
 * currentLocalization, so they need the localization collection that ORMLite fills in. getTitle
 * and isVisible are built on the two name getters, and getLocalizationFields hands that collection
 * to the base class.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.ParticipantLocalization;

/**
 * Participant row, laid out like SpeakerModel. Names and descriptions come from the current
 * localization, while contact and social fields are stored directly in this table.
 */
@DatabaseTable(tableName = ParticipantModel.TABLE_NAME)
public class ParticipantModel extends BaseLocalizableModel<ParticipantLocalization> {

	public static final String TABLE_NAME = "Participants";

	public static final String COMPANY_COLUMN = "company";
	public static final String POSITION_COLUMN = "position";
	public static final String EMAIL_COLUMN = "email";
	public static final String PHONE_COLUMN = "phone";
	public static final String ADDRESS_COLUMN = "address";
	public static final String WEBSITE_COLUMN = "website";
	public static final String FAVORITE_COLUMN = "favorite";
	public static final String EVENT_ID_COLUMN = "eventId";
	public static final String IS_IN_EVENT_COLUMN = "isInEvent";
	public static final String TWITTER_COLUMN = "twitterUrl";
	public static final String LINKEDIN_COLUMN = "linkedinUrl";
	public static final String FACEBOOK_COLUMN = "facebook";
	public static final String INSERTION_COLUMN = "insertion";
	public static final String NAME_TITLE_COLUMN = "nameTitle";

	@DatabaseField(columnName = INSERTION_COLUMN)
	private String insertion;
	@DatabaseField(columnName = COMPANY_COLUMN)
	private String companyName;
	@DatabaseField(columnName = POSITION_COLUMN)
	private String position;
	@DatabaseField(columnName = EMAIL_COLUMN)
	private String email;
	@DatabaseField(columnName = PHONE_COLUMN)
	private String phoneNumber;
	@DatabaseField(columnName = ADDRESS_COLUMN)
	private String address;
	@DatabaseField(columnName = WEBSITE_COLUMN)
	private String website;
	@DatabaseField(columnName = FAVORITE_COLUMN)
	private boolean favorite;
	/**
	 * The event (account) the participant belongs to; used together with isInEvent.
	 */
	@DatabaseField(columnName = EVENT_ID_COLUMN)
	private int eventId;
	@DatabaseField(columnName = IS_IN_EVENT_COLUMN)
	private boolean isInEvent;
	@DatabaseField(columnName = TWITTER_COLUMN)
	private String twitterUrl;
	@DatabaseField(columnName = LINKEDIN_COLUMN)
	private String linkedinUrl;
	@DatabaseField(columnName = FACEBOOK_COLUMN)
	private String facebook;
	@DatabaseField(columnName = NAME_TITLE_COLUMN)
	private String nameTitle;
	/**
	 * ORMLite fills this with the ParticipantLocalization rows that point back at this
	 * participant, and getLocalizationFields returns it; it is not a column of Participants.
	 */
	@ForeignCollectionField
	private ForeignCollection<ParticipantLocalization> localizations;

	public String getNameTitle() {
		return nameTitle;
	}

	public void setNameTitle(final String nameTitle) {
		this.nameTitle = nameTitle;
	}

	public String getInsertion() {
		return insertion;
	}

	public void setInsertion(final String insertion) {
		this.insertion = insertion;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(final String companyName) {
		this.companyName = companyName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(final String position) {
		this.position = position;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(final String address) {
		this.address = address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(final String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public boolean isInEvent() {
		return isInEvent;
	}

	public void setIsInEvent(boolean isInEvent) {
		this.isInEvent = isInEvent;
	}

	public String getTwitterUrl() {
		return twitterUrl;
	}

	public void setTwitterUrl(String twitterUrl) {
		this.twitterUrl = twitterUrl;
	}

	public String getLinkedinUrl() {
		return linkedinUrl;
	}

	public void setLinkedinUrl(String linkedinUrl) {
		this.linkedinUrl = linkedinUrl;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	/**
	 * Like getLastName and getFullInfo, this calls checkCurrentLocalization before reading
	 * currentLocalization, and returns "" when that is still null; a localization whose own value
	 * is null still yields null.
	 */
	public String getFirstName() {
		checkCurrentLocalization();
		return currentLocalization == null ? "" : currentLocalization.getFirstName();
	}

	public String getLastName() {
		checkCurrentLocalization();
		return currentLocalization == null ? "" : currentLocalization.getLastName();
	}

	public String getFullInfo() {
		checkCurrentLocalization();
		return currentLocalization == null ? "" : currentLocalization.getFullDescription();
	}

	/**
	 * First and last name joined with a comma, as for speakers: "Anna" and "Smit" give
	 * "Anna, Smit".
	 */
	@Override
	public String getTitle() {
		return TextUtils.join(", ", new String[] {
			getFirstName(), getLastName()
		});
	}

	/**
	 * Requires both names, as the participant list query does.
	 */
	@Override
	public boolean isVisible() {
		return !TextUtils.isEmpty(getLastName()) && !TextUtils.isEmpty(getFirstName());
	}

	@Override
	public ForeignCollection<ParticipantLocalization> getLocalizationFields() {
		return localizations;
	}
}
