/*
 * Maps one Polls row: the open period, a display order, this device's vote flags and a collection
 * of localizations. Each of the four text getters runs checkCurrentLocalization and then reads the
 * current localization, returning an empty string when there is none. isVisible depends only on
 * the title. Order, voted and notSent have setters but no getters in this class, so it writes
 * those columns without exposing them.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.PollLocalization;

import java.util.Date;

/**
 * A poll, open between startDate and endDate. The texts come from the current localization.
 * voted and not_sent record this device's vote: a vote that could not reach the server stays
 * not_sent and is sent again later.
 */
@DatabaseTable(tableName = PollModel.TABLE_NAME)
public class PollModel extends BaseLocalizableModel<PollLocalization> {

    public static final String TABLE_NAME = "Polls";
    public static final String START_DATE_COLUMN = "startDate";
    public static final String END_DATE_COLUMN = "endDate";
    public static final String ORDER_COLUMN = "sequence";
    public static final String VOTED_COLUMN = "voted";
    public static final String NOT_SENT_COLUMN = "not_sent";

    /**
     * No dataType is given, so ORMLite's default Date handling applies. Either date stays null
     * until it is set.
     */
    @DatabaseField(columnName = START_DATE_COLUMN)
    private Date startDate;

    @DatabaseField(columnName = END_DATE_COLUMN)
    private Date endDate;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @DatabaseField(columnName = VOTED_COLUMN)
    private boolean voted;

    @DatabaseField(columnName = NOT_SENT_COLUMN)
    private boolean notSent;

    @ForeignCollectionField
    private ForeignCollection<PollLocalization> localizationFields;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public void setNotSent(boolean notSent) {
        this.notSent = notSent;
    }

    @Override
    public String getTitle() {
        // The same pattern repeats in every text getter: refresh the current localization first,
        // then fall back to "" so callers never get a null localization.
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    public String getDescription() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getDescription();
    }

    /**
     * The thanks texts come from the same localization object as the title, so they change
     * language together with it.
     */
    public String getThanksTitle() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getThanksTitle();
    }

    public String getThanksDescription() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getThanksDescription();
    }

    @Override
    public boolean isVisible() {
        // A poll whose current title is empty, or that has no localization, is treated as hidden.
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<PollLocalization> getLocalizationFields() {
        return localizationFields;
    }
}
