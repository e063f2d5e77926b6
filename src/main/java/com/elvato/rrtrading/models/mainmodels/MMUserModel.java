package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.MMUserLocalization;

import java.util.Comparator;

/**
 * A networking user. The name and profile fields are stored in this table; favorite is kept on
 * the device only.
 */
@DatabaseTable(tableName = MMUserModel.TABLE_NAME)
public class MMUserModel extends BaseLocalizableModel<MMUserLocalization> {

    public static final String TABLE_NAME = "MMUsers";
    public static final String FULL_NAME_COLUMN = "full_name";
    public static final String FIRST_NAME_COLUMN = "first_name";
    public static final String LAST_NAME_COLUMN = "last_name";
    public static final String INSERTION_COLUMN = "name_insertion";
    public static final String NAME_TITLE_COLUMN = "title";
    public static final String ADDRESS_COLUMN = "address";
    public static final String SECTOR_COLUMN = "sector";
    public static final String EXPERTISE_COLUMN = "expertise";
    public static final String EXPERTISE_SHORT_COLUMN = "expertiseShort";
    public static final String PHONE_COLUMN = "phone";
    public static final String WEBSITE_COLUMN = "webSite";
    public static final String POSITION_COLUMN = "position";
    public static final String COMPANY_COLUMN = "company";
    public static final String LOCATION_ID_COLUMN = "location_id";
    public static final String HIDDEN_COLUMN = "hidden";
    public static final String ABOUT_COLUMN = "about";
    public static final String INDUSTRY_COLUMN = "industry";
    public static final String EMAIL_COLUMN = "email";
    public static final String LINKEDIN_URL_COLUMN = "linkedInUrl";
    public static final String LINKEDIN_FULL_NAME_COLUMN = "linkedInFullName";
    public static final String LINKEDIN_ID_COLUMN = "linkedInId";
    public static final String LOCATION_COLUMN = "location";
    public static final String TWITTER_URL_COLUMN = "twitterUrl";
    public static final String FACEBOOK_URL_COLUMN = "facebookUrl";
    public static final String GOOGLE_PLUS_URL_COLUMN = "googlePlusUrl";
    public static final String DESCRIPTION_COLUMN = "description";
    public static final String TWITTER_SCREEN_NAME_COLUMN = "twitterScreenName";
    public static final String FAVORITE_COLUMN = "favorite";

    /**
     * ORDER BY expression that sorts users the way getCurrentName(false) names them: by last
     * name, or by the full name when there is no last name, then by first name. It names only
     * columns of this table, so it can be used in joins with other tables.
     */
    public static final String ORDER_BY_CURRENT_NAME = "(CASE WHEN (last_name IS NULL OR last_name = '') THEN full_name ELSE last_name END) COLLATE LOCALIZED, first_name COLLATE LOCALIZED";

    @DatabaseField(columnName = FULL_NAME_COLUMN)
    private String fullName;
    @DatabaseField(columnName = FIRST_NAME_COLUMN)
    private String firstName;
    @DatabaseField(columnName = LAST_NAME_COLUMN)
    private String lastName;
    @DatabaseField(columnName = INSERTION_COLUMN)
    private String insertion;
    /**
     * Title before the name, such as "Dr.".
     */
    @DatabaseField(columnName = NAME_TITLE_COLUMN)
    private String nameTitle;
    @DatabaseField(columnName = ADDRESS_COLUMN)
    private String address;
    /**
     * Several sectors are joined with " + ", which the filter query relies on.
     */
    @DatabaseField(columnName = SECTOR_COLUMN)
    private String sector;
    @DatabaseField(columnName = EXPERTISE_COLUMN)
    private String expertise;
    @DatabaseField(columnName = EXPERTISE_SHORT_COLUMN)
    private String expertiseShort;
    @DatabaseField(columnName = PHONE_COLUMN)
    private String phone;
    @DatabaseField(columnName = WEBSITE_COLUMN)
    private String webSite;
    @DatabaseField(columnName = POSITION_COLUMN)
    private String position;
    @DatabaseField(columnName = COMPANY_COLUMN)
    private String company;
    /**
     * The Locations row where the user can be found.
     */
    @DatabaseField(columnName = LOCATION_ID_COLUMN, foreign = true, foreignColumnName = "_id")
    private LocationModel locationId;
    @DatabaseField(columnName = HIDDEN_COLUMN)
    private boolean hidden;
    @DatabaseField(columnName = ABOUT_COLUMN)
    private String about;
    @DatabaseField(columnName = INDUSTRY_COLUMN)
    private String industry;
    @DatabaseField(columnName = EMAIL_COLUMN)
    private String email;
    @DatabaseField(columnName = LINKEDIN_URL_COLUMN)
    private String linkedInUrl;
    @DatabaseField(columnName = LINKEDIN_FULL_NAME_COLUMN)
    private String linkedInFullName;
    @DatabaseField(columnName = LINKEDIN_ID_COLUMN)
    private String linkedInId;
    /**
     * Free text location as the user entered it.
     */
    @DatabaseField(columnName = LOCATION_COLUMN)
    private String location;
    @DatabaseField(columnName = TWITTER_URL_COLUMN)
    private String twitterUrl;
    @DatabaseField(columnName = FACEBOOK_URL_COLUMN)
    private String facebookUrl;
    @DatabaseField(columnName = GOOGLE_PLUS_URL_COLUMN)
    private String googlePlusUrl;
    @DatabaseField(columnName = DESCRIPTION_COLUMN)
    private String description;
    @DatabaseField(columnName = TWITTER_SCREEN_NAME_COLUMN)
    private String twitterScreenName;
    @DatabaseField(columnName = FAVORITE_COLUMN)
    private boolean favorite;
    @ForeignCollectionField
    private ForeignCollection<MMUserLocalization> localizationFields;

    /**
     * Not stored: number of unread chat messages with this user, set by the chat list.
     */
    private int chatCount;
    /**
     * Not stored: the current user's rating of this user, set by the chat list.
     */
    private int score;

    /**
     * The name to show. With no last name it is the full name. Otherwise firstNameFirst gives
     * "first insertion last" ("Anna van Dijk") and false gives "last, insertion first"
     * ("Dijk, van Anna"), the form lists are sorted by. Empty parts are left out.
     */
    public String getCurrentName(boolean firstNameFirst) {
        if (TextUtils.isEmpty(lastName)) {
            return fullName == null ? "" : fullName;
        }
        StringBuilder builder = new StringBuilder();
        if (firstNameFirst) {
            if (!TextUtils.isEmpty(firstName)) {
                builder.append(firstName).append(' ');
            }
            if (!TextUtils.isEmpty(insertion)) {
                builder.append(insertion).append(' ');
            }
            builder.append(lastName);
        } else {
            builder.append(lastName);
            if (!TextUtils.isEmpty(insertion) || !TextUtils.isEmpty(firstName)) {
                builder.append(", ");
            }
            if (!TextUtils.isEmpty(insertion)) {
                builder.append(insertion).append(' ');
            }
            if (!TextUtils.isEmpty(firstName)) {
                builder.append(firstName);
            }
        }
        return builder.toString();
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getInsertion() {
        return insertion;
    }

    public void setInsertion(String insertion) {
        this.insertion = insertion;
    }

    /**
     * Stores the title before the name. getTitle gives the user's name instead (see there).
     */
    public void setTitle(String nameTitle) {
        this.nameTitle = nameTitle;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getExpertise() {
        return expertise;
    }

    public void setExpertise(String expertise) {
        this.expertise = expertise;
    }

    public void setExpertiseShort(String expertiseShort) {
        this.expertiseShort = expertiseShort;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public LocationModel getLocationId() {
        return locationId;
    }

    /**
     * Builds a location holding only the id; ORMLite writes just that id. An existing instance is
     * changed in place.
     */
    public void setLocationId(int locationId) {
        if (this.locationId == null) {
            this.locationId = new LocationModel();
        }
        this.locationId.setId(locationId);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLinkedInUrl() {
        return linkedInUrl;
    }

    public void setLinkedInUrl(String linkedInUrl) {
        this.linkedInUrl = linkedInUrl;
    }

    public String getLinkedInFullName() {
        return linkedInFullName;
    }

    public void setLinkedInFullName(String linkedInFullName) {
        this.linkedInFullName = linkedInFullName;
    }

    public String getLinkedInId() {
        return linkedInId;
    }

    public void setLinkedInId(String linkedInId) {
        this.linkedInId = linkedInId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getGooglePlusUrl() {
        return googlePlusUrl;
    }

    public void setGooglePlusUrl(String googlePlusUrl) {
        this.googlePlusUrl = googlePlusUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTwitterScreenName(String twitterScreenName) {
        this.twitterScreenName = twitterScreenName;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getChatCount() {
        return chatCount;
    }

    public void setChatCount(int chatCount) {
        this.chatCount = chatCount;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * The user's name, last name first (getCurrentName(false)), so that lists sorted by title
     * follow ORDER_BY_CURRENT_NAME.
     */
    @Override
    public String getTitle() {
        return getCurrentName(false);
    }

    /**
     * A user without any name is not shown, as in the list queries.
     */
    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<MMUserLocalization> getLocalizationFields() {
        return localizationFields;
    }

    public static enum SortParameter {
        BY_CURRENT_NAME
    }

    /**
     * The parameters are applied in turn: a later one decides only when the earlier ones tie. With
     * no parameters all users are equal. Both arguments must be MMUserModel.
     */
    public static Comparator<Object> getComparator(SortParameter... parameters) {
        return new MMUserComparator(parameters);
    }

    private static class MMUserComparator implements Comparator<Object> {
        private SortParameter[] parameters;

        private MMUserComparator(SortParameter[] parameters) {
            this.parameters = parameters;
        }

        @Override
        public int compare(Object first, Object second) {
            MMUserModel lhs = (MMUserModel) first;
            MMUserModel rhs = (MMUserModel) second;
            for (SortParameter parameter : parameters) {
                int result = 0;
                switch (parameter) {
                    case BY_CURRENT_NAME:
                        result = lhs.getCurrentName(false).compareToIgnoreCase(rhs.getCurrentName(false));
                        break;
                }
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }
    }
}
