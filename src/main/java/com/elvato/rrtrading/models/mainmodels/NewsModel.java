package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.NewsLocalization;

import java.util.Comparator;

/**
 * A news item. Title and descriptions come from the current localization; the submodule tells
 * which news module (action type) lists it.
 */
@DatabaseTable(tableName = NewsModel.TABLE_NAME)
public class NewsModel extends BaseLocalizableModel<NewsLocalization> {

    public static final String TABLE_NAME = "News";
    /**
     * Epoch milliseconds; the lists show the newest first.
     */
    public static final String DATE_COLUMN = "date_column";
    public static final String FAVORITE_COLUMN = "favorite";
    /**
     * Joined to Submodule._id, whose actionType selects the news module.
     */
    public static final String SUBMODULE_COLUMN = "submoduleId";
    public static final String TWITTER_LINK_COLUMN = "twitterLink";
    public static final String YOUTUBE_COLUMN = "youtube";

    @DatabaseField(columnName = DATE_COLUMN)
    private long date;

    @DatabaseField(columnName = FAVORITE_COLUMN)
    private boolean favorite;

    @DatabaseField(columnName = SUBMODULE_COLUMN, foreign = true, foreignColumnName = "_id")
    private SubmoduleModel submodule;

    @DatabaseField(columnName = TWITTER_LINK_COLUMN)
    private String twitterLink;

    @DatabaseField(columnName = YOUTUBE_COLUMN)
    private String youtube;

    @ForeignCollectionField
    private ForeignCollection<NewsLocalization> localizationFields;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Builds a submodule holding only the id; ORMLite writes just that id. An existing instance
     * is changed in place.
     */
    public void setSubmodule(int submoduleId) {
        if (submodule == null) {
            submodule = new SubmoduleModel();
        }
        submodule.setId(submoduleId);
    }

    public String getTwitterLink() {
        return twitterLink;
    }

    public void setTwitterLink(String twitterLink) {
        this.twitterLink = twitterLink;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    @Override
    public String getTitle() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    public String getFullDescription() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getFullDescription();
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<NewsLocalization> getLocalizationFields() {
        return localizationFields;
    }

    public static enum SortParameter {
        BY_TITLE, BY_DATE_DESC
    }

    /**
     * The parameters are applied in turn: a later one decides only when the earlier ones tie. With
     * no parameters all items are equal. Both arguments must be NewsModel.
     */
    public static Comparator<Object> getComparator(SortParameter... parameters) {
        return new NewsComparator(parameters);
    }

    private static class NewsComparator implements Comparator<Object> {
        private SortParameter[] parameters;

        private NewsComparator(SortParameter[] parameters) {
            this.parameters = parameters;
        }

        @Override
        public int compare(Object first, Object second) {
            NewsModel lhs = (NewsModel) first;
            NewsModel rhs = (NewsModel) second;
            for (SortParameter parameter : parameters) {
                int result = 0;
                switch (parameter) {
                    case BY_TITLE:
                        result = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                        break;
                    case BY_DATE_DESC:
                        result = rhs.getDate() < lhs.getDate() ? -1 : (rhs.getDate() == lhs.getDate() ? 0 : 1);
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
