/*
 * Maps a speaker row in the "Speakers" table through ORMLite. Contact, social and event data are
 * stored as plain columns, while names and descriptions come from the SpeakerLocalization rows in
 * the localizations collection. Each localized getter calls checkCurrentLocalization() and then
 * reads currentLocalization, returning an empty string when it is null. Ordering, the display
 * title and visibility are all derived from the localized first and last names, so a speaker with
 * no usable localization sorts as if it had empty names and is never visible.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.SpeakerLocalization;

@DatabaseTable(tableName = SpeakerModel.TABLE_NAME)
public class SpeakerModel extends BaseLocalizableModel<SpeakerLocalization> implements Comparable<SpeakerModel> {

	public static final String TABLE_NAME = "Speakers";

	public static final String COMPANY_COLUMN = "company";
	public static final String POSITION_COLUMN = "position";
	public static final String EMAIL_COLUMN = "email";
	public static final String PHONE_COLUMN = "phone";
	public static final String ADDRESS_COLUMN = "address";
	public static final String ORDER_COLUMN = "order";
    public static final String WEBSITE_COLUMN = "website";
    public static final String FAVORITE_COLUMN = "favorite";
	public static final String EVENT_ID_COLUMN = "eventId";
	public static final String IS_IN_EVENT_COLUMN = "isInEvent";
    public static final String TWITTER_COLUMN = "twitterUrl";
    public static final String LINKEDIN_COLUMN = "linkedinUrl";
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
	@DatabaseField(columnName = ORDER_COLUMN)
	private int sequenceNumber;
    @DatabaseField(columnName = WEBSITE_COLUMN)
    private String website;
    @DatabaseField(columnName = FAVORITE_COLUMN)
    private boolean favorite;
	@DatabaseField(columnName = EVENT_ID_COLUMN)
	private int eventId;
    @DatabaseField(columnName = IS_IN_EVENT_COLUMN)
    private boolean isInEvent;
    @DatabaseField(columnName = TWITTER_COLUMN)
    private String twitterUrl;
    @DatabaseField(columnName = LINKEDIN_COLUMN)
    private String linkedinUrl;
	@DatabaseField(columnName = NAME_TITLE_COLUMN)
	private String nameTitle;
	/**
	 * This is a one-to-many collection of SpeakerLocalization child rows that ORMLite fills when
	 * the speaker is loaded. It is handed out through getLocalizationFields() and is the source of
	 * every localized value in this class.
	 */
	@ForeignCollectionField
	private ForeignCollection<SpeakerLocalization> localizations;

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

	public String getFirstName() {
		// checkCurrentLocalization() has to run before currentLocalization is read, and the null
		// check afterwards turns a missing localization into "" instead of an exception. The three
		// getters below repeat the same two steps.
		checkCurrentLocalization();
		return currentLocalization == null ? "" : currentLocalization.getFirstName();
	}

	public String getLastName() {
		checkCurrentLocalization();
		return currentLocalization == null ? "" : currentLocalization.getLastName();
	}

	public String getBriefInfo() {
		checkCurrentLocalization();
		return currentLocalization == null ? "" : currentLocalization.getBriefDescription();
	}

	public String getFullInfo() {
		checkCurrentLocalization();
		return currentLocalization == null ? "" : currentLocalization.getFullDescription();
	}

	@Override
	public int compareTo(SpeakerModel another) {
		String localizedLastName = getLastName();
		String localizedAnotherLastName = another.getLastName();
		// A null name from the localization becomes "" before comparing, so a null never reaches
		// compareToIgnoreCase. For example, "smith" and "Smith" compare as equal here.
		int result = (localizedLastName == null ? "" : localizedLastName).compareToIgnoreCase(localizedAnotherLastName == null ? "" : localizedAnotherLastName);
		// Only a tie on last name falls through to first names. For example, "Anna Smith" against
		// "Bob smith" gives 0 on the surname, and then "Anna" before "Bob" gives a negative
		// result.
		if (result == 0) {
			String localizedFirstName = getFirstName();
			String localizedAnotherFirstName = another.getFirstName();
			result = (localizedFirstName == null ? "" : localizedFirstName).compareToIgnoreCase(localizedAnotherFirstName == null ? "" : localizedAnotherFirstName);
		}
		return result;
	}

	/**
	 * @return the website
	 */
	public String getWebsite() {
		return website;
	}

	/**
	 * @param website
	 *            the website to set
	 */
	public void setWebsite(String website) {
		this.website = website;
	}

	@Override
	public String getTitle() {
		// Joins first name and then last name with ", ", so "Anna" and "Smith" give "Anna, Smith".
		// With no localization both parts are "", and the result is ", " rather than an empty
		// string.
		return TextUtils.join(", ", new String[] {
			getFirstName(), getLastName()
		});
	}

	public void setSequenceNumber(final int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public boolean isVisible() {
		// Visibility needs both names to be non-empty and is checked directly on the names. The
		// joined title is never empty, because it always contains ", ", so it cannot be used for
		// this test.
		return !TextUtils.isEmpty(getLastName()) && !TextUtils.isEmpty(getFirstName());
	}

	@Override
	public ForeignCollection<SpeakerLocalization> getLocalizationFields() {
		return localizations;
	}

	/**
	 * @return the favorite
	 */
	public boolean isFavorite() {
		return favorite;
	}

	/**
	 * @param favorite
	 *            the favorite to set
	 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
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

    public boolean isInEvent() {
        return isInEvent;
    }

    public void setIsInEvent(boolean isInEvent) {
        this.isInEvent = isInEvent;
    }

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
}
