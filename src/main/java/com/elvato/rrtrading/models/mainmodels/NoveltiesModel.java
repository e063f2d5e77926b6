package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.NoveltiesLocalization;

import java.util.Comparator;

/**
 * A novelty (new product). Title and descriptions come from the current localization. Favorite
 * and visited are kept on the device only.
 */
@DatabaseTable(tableName = NoveltiesModel.TABLE_NAME)
public class NoveltiesModel extends BaseLocalizableModel<NoveltiesLocalization> {

    public static final String TABLE_NAME = "Novelties";
    /**
     * "n_sequence", not "sequence": the joins with Locations use a bare "sequence" for the
     * location order.
     */
    public static final String ORDER_COLUMN = "n_sequence";
    public static final String FAVORITE_COLUMN = "favorite";
    public static final String VISITED_COLUMN = "visited";
    public static final String LINK_COLUMN = "link";
    public static final String RANGE_COLUMN = "rangeId";
    public static final String YOUTUBE_COLUMN = "youtube";

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @DatabaseField(columnName = FAVORITE_COLUMN)
    private boolean favorite;

    @DatabaseField(columnName = VISITED_COLUMN)
    private boolean visited;

    /**
     * Link to the jury report.
     */
    @DatabaseField(columnName = LINK_COLUMN)
    private String link;

    /**
     * Only the range's _id is stored, -1 when the novelty has none; getRange then gives null.
     */
    @DatabaseField(columnName = RANGE_COLUMN, foreign = true, foreignColumnName = "_id")
    private RangeModel range;

    @DatabaseField(columnName = YOUTUBE_COLUMN)
    private String youtube;

    @ForeignCollectionField
    private ForeignCollection<NoveltiesLocalization> localizationFields;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public RangeModel getRange() {
        return range;
    }

    /**
     * Builds a range holding only the id; ORMLite writes just that id. An existing instance is
     * changed in place.
     */
    public void setRange(int rangeId) {
        if (range == null) {
            range = new RangeModel();
        }
        range.setId(rangeId);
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

    public String getFullInfo() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getFullDescription();
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<NoveltiesLocalization> getLocalizationFields() {
        return localizationFields;
    }

    public static enum SortParameter {
        BY_TITLE, BY_ORDER
    }

    /**
     * The parameters are applied in turn: a later one decides only when the earlier ones tie. With
     * no parameters all items are equal. Both arguments must be NoveltiesModel.
     */
    public static Comparator<Object> getComparator(SortParameter... parameters) {
        return new NoveltiesComparator(parameters);
    }

    private static class NoveltiesComparator implements Comparator<Object> {
        private SortParameter[] parameters;

        private NoveltiesComparator(SortParameter[] parameters) {
            this.parameters = parameters;
        }

        @Override
        public int compare(Object first, Object second) {
            NoveltiesModel lhs = (NoveltiesModel) first;
            NoveltiesModel rhs = (NoveltiesModel) second;
            for (SortParameter parameter : parameters) {
                int result = 0;
                switch (parameter) {
                    case BY_TITLE:
                        result = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                        break;
                    case BY_ORDER:
                        result = lhs.getOrder() < rhs.getOrder() ? -1 : (lhs.getOrder() == rhs.getOrder() ? 0 : 1);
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
