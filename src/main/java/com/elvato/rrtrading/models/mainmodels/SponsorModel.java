/*
 * Maps a sponsor row in the "Sponsors" table through ORMLite. Contact details, up to three
 * websites, social links and display flags are plain columns. The title and descriptions come from
 * the SponsorLocalization rows, and SponsorLocations child rows are loaded as a second collection.
 * getTitle drives both isVisible and the FeedSequenceComparator tie-break, so the localization
 * state affects visibility and sort order. Feed order is by sqNumber first and localized title
 * second.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.SponsorLocalization;
import com.elvato.rrtrading.models.relations.SponsorLocations;

import java.util.ArrayList;
import java.util.Comparator;

@DatabaseTable(tableName = SponsorModel.TABLE_NAME)
public class SponsorModel extends BaseLocalizableModel<SponsorLocalization> {

    /**
     * These annotations use column constants that are declared further down. This compiles because
     * static final String constants are compile-time constants, which annotations may reference
     * regardless of where they are declared.
     */
    @DatabaseField(columnName = CONTACT_PERSON_COLUMN)
    private String contactPerson;
    @DatabaseField(columnName = CELL_PHONE)
    private String cellPhone;
    @DatabaseField(columnName = WEBSITE_COLUMN)
    private String website;
    @DatabaseField(columnName = WEBSITE2_COLUMN)
    private String website2;
    @DatabaseField(columnName = WEBSITE3_COLUMN)
    private String website3;
    /**
     * sqNumber is stored under the "order" column and is the primary sort key of
     * FEED_SEQUENCE_COMPARATOR.
     */
    @DatabaseField(columnName = ORDER_COLUMN)
    private int sqNumber;
    @DatabaseField(columnName = ADDRESS_COLUMN)
    private String postAddress;
    @DatabaseField(columnName = PHONE_COLUMN)
    private String phone;
    @DatabaseField(columnName = EMAIL_COLUMN)
    private String email;
    @DatabaseField(columnName = BROCHURE_COLUMN)
    private String brochureLink;
    @DatabaseField(columnName = SHOW_ON_HOME_COLUMN)
    private boolean showOnHome;
    @DatabaseField(columnName = LINKED_TO_DETAILS)
    private boolean linkedToDetails;
    @DatabaseField(columnName = BILLING_ADDRESS)
    private String billingAddress;
    @DatabaseField(columnName = FACEBOOK_COLUMN)
    private String facebook;
    @DatabaseField(columnName = TWITTER_COLUMN)
    private String twitter;
    @DatabaseField(columnName = LINKEDIN_COLUMN)
    private String linkedInUrl;
    @DatabaseField(columnName = YOUTUBE_COLUMN)
    private String youtube;

    @DatabaseField(columnName = IN_LIST_COLUMN)
    private boolean isOnList;
    /**
     * This collection of SponsorLocations child rows is filled by ORMLite and exposed read-only
     * through getForeignLocations(). No setter is offered.
     */
    @ForeignCollectionField
    private ForeignCollection<SponsorLocations> foreignLocations;
    /**
     * These are the localized rows for this sponsor, returned by getLocalizationFields(). The
     * title and both descriptions are read from them.
     */
    @ForeignCollectionField
    private ForeignCollection<SponsorLocalization> localizationFields;

    public static final String CONTACT_PERSON_COLUMN = "contactPerson";
    public static final String CELL_PHONE = "cellPhone";
    public static final String LOCATION_COLUMN = "location";
    public static final String WEBSITE_COLUMN = "website";
    public static final String WEBSITE2_COLUMN = "website2";
    public static final String WEBSITE3_COLUMN = "website3";
    public static final String ORDER_COLUMN = "order";
    public static final String ADDRESS_COLUMN = "address";
    public static final String PHONE_COLUMN = "phone";
    public static final String EMAIL_COLUMN = "email";
    public static final String BROCHURE_COLUMN = "brochure";
    public static final String SHOW_ON_HOME_COLUMN = "onHome";
    public static final String LINKED_TO_DETAILS = "toDetails";
    public static final String BILLING_ADDRESS = "billingAddres";
    public static final String FACEBOOK_COLUMN = "facebook";
    public static final String TWITTER_COLUMN = "twitter";
    public static final String LINKEDIN_COLUMN = "linkedin";
    public static final String YOUTUBE_COLUMN = "youtube";

    public static final String IN_LIST_COLUMN = "inList";

    public static final String TABLE_NAME = "Sponsors";

    /**
     * This is a single shared comparator instance. The comparator has no fields, so reusing it
     * across sorts carries no state from one sort to the next.
     */
    public static final FeedSequenceComparator FEED_SEQUENCE_COMPARATOR = new FeedSequenceComparator();

    public void setShowOnHome(boolean showOnHome) {
        this.showOnHome = showOnHome;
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

	public String getWebsite2() {
		return website2;
	}

    public String getWebsite3() {
        return website3;
    }

    /**
	 * @return the sqNumber
	 */
	public int getSqNumber() {
		return sqNumber;
	}

	public void setSqNumber(int sqNumber) {
		this.sqNumber = sqNumber;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setPostAddress(String address) {
		this.postAddress = address;
	}

	/**
	 * @return the address
	 */
	public String getPostAddress() {
		return postAddress;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	public void setWebsite2(String webSite2) {
		this.website2 = webSite2;
	}

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getLinkedInUrl() {
        return linkedInUrl;
    }

    public void setLinkedInUrl(String linkedInUrl) {
        this.linkedInUrl = linkedInUrl;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    @Override
    public boolean isVisible() {
        // A sponsor is visible only when its localized title is non-empty. getTitle returns ""
        // when there is no current localization, so such a sponsor is hidden.
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<SponsorLocalization> getLocalizationFields() {
        return localizationFields;
    }

    /**
	 * @return the brochureLink
	 */
	public String getBrochureLink() {
		return brochureLink;
	}

	/**
	 * @param brochureLink
	 *            the brochureLink to set
	 */
	public void setBrochureLink(String brochureLink) {
		this.brochureLink = brochureLink;
	}

	public void setWebsite3(String webSite3) {
		this.website3 = webSite3;
	}

	public void setIsOnList(boolean onList) {
		this.isOnList = onList;
	}

    @Override
    public String getTitle() {
        // checkCurrentLocalization() runs before currentLocalization is read, and a null
        // localization yields "". getBriefDescription and getFullDescription below follow the same
        // steps.
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    public String getBriefDescription() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getBriefDescription();
    }

    public String getFullDescription() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getFullDescription();
    }

	public boolean isOnList() {
		return isOnList;
	}

	public ForeignCollection<SponsorLocations> getForeignLocations() {
		return foreignLocations;
	}

    public boolean isLinkedToDetails() {
        return linkedToDetails;
    }

    public void setLinkedToDetails(boolean linkedToDetails) {
        this.linkedToDetails = linkedToDetails;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

	public ArrayList<String> getWebSites() {
		// Collects the websites in the fixed order website, website2, website3, skipping any that
		// TextUtils.isEmpty rejects, which covers both null and "". For example, website = "",
		// website2 = "a.com" and website3 = "b.com" give ["a.com", "b.com"]. The result is never
		// null and may be empty.
		ArrayList<String> result = new ArrayList<String>(3);
		if (!TextUtils.isEmpty(website)) {
			result.add(website);
		}
		if (!TextUtils.isEmpty(website2)) {
			result.add(website2);
		}
		if (!TextUtils.isEmpty(website3)) {
			result.add(website3);
		}
		return result;
	}

    /**
     * Sorts sponsors by sequence and, if sequence is the same - by title.
     */
    public static class FeedSequenceComparator implements Comparator<SponsorModel> {
        @Override
        public int compare(final SponsorModel lhs, final SponsorModel rhs) {
            // The primary key is ascending sqNumber: 1 against 2 gives a negative result, so the
            // sponsor with 1 comes first in the feed.
            int result = Integer.valueOf(lhs.getSqNumber()).compareTo(rhs.getSqNumber());
            // Equal sequence numbers fall back to a case-insensitive title comparison. For
            // example, both at 3 with "beta" and "Alpha" gives a positive result, putting "Alpha"
            // first. If either title is null the pair stays at 0.
            if (result == 0 && lhs.getTitle() != null && rhs.getTitle() != null) {
                result = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
            }
            return result;
        }
    }
}
