/*
 * Stores one answer of a poll as an ORMLite row: the poll by id, a display order, the checked flag
 * and a collection of localizations. Title and description are read from the current localization
 * after checkCurrentLocalization runs, with an empty string when none is current. isVisible and
 * the comparator both rely on that title. BY_ORDER_COMPARATOR is one shared instance; it holds no
 * state.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.PollAnswerLocalization;

import java.util.Comparator;

/**
 * An answer of a poll. checked marks the answer this device voted for.
 */
@DatabaseTable(tableName = PollAnswerModel.TABLE_NAME)
public class PollAnswerModel extends BaseLocalizableModel<PollAnswerLocalization> {

    public static final String TABLE_NAME = "PollAnswers";
    public static final String POLL_COLUMN = "poll";
    public static final String ORDER_COLUMN = "sequence";
    public static final String CHECKED_COLUMN = "checked";

    /**
     * Stateless, so this single instance can be shared by every sort.
     */
    public static final ByOrderComparator BY_ORDER_COMPARATOR = new ByOrderComparator();

    /**
     * Sorts by order ascending, then by title ignoring case.
     */
    public static class ByOrderComparator implements Comparator<PollAnswerModel> {

        @Override
        public int compare(PollAnswerModel lhs, PollAnswerModel rhs) {
            int lhsOrder = lhs.getOrder();
            int rhsOrder = rhs.getOrder();

            int compareResult = 0;

            // Branches instead of subtraction keep the sign right even for extreme ints; for
            // example, orders 2 and 5 give -1.
            if (lhsOrder > rhsOrder) {
                compareResult = 1;
            } else if (lhsOrder < rhsOrder) {
                compareResult = -1;
            }

            // A tie on order falls back to the titles, ignoring case: with orders 3 and 3 and
            // titles "yes" and "No", the result is positive, so "No" sorts first.
            return compareResult != 0 ? compareResult : lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        }
    }

    /**
     * Foreign field: the poll column keeps only the poll's _id. The PollModel read back has just
     * that id filled in until ORMLite refreshes it.
     */
    @DatabaseField(columnName = POLL_COLUMN, foreign = true, foreignColumnName = "_id")
    private PollModel poll;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @DatabaseField(columnName = CHECKED_COLUMN)
    private boolean checked;

    @ForeignCollectionField
    private ForeignCollection<PollAnswerLocalization> localizationFields;

    public PollModel getPoll() {
        return poll;
    }

    /**
     * Builds a poll holding only the id; ORMLite writes just that id to the poll column. An
     * existing instance is changed in place.
     */
    public void setPoll(int pollId) {
        if (poll == null) {
            poll = new PollModel();
        }
        poll.setId(pollId);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String getTitle() {
        // checkCurrentLocalization must run before currentLocalization is read. The empty-string
        // fallback means the comparator and isVisible never dereference a missing localization.
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    public String getDescription() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getDescription();
    }

    @Override
    public boolean isVisible() {
        // An answer whose current localization has an empty title, or that has no localization at
        // all, counts as hidden.
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<PollAnswerLocalization> getLocalizationFields() {
        return localizationFields;
    }
}
