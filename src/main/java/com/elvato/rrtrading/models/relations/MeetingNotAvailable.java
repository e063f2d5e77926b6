/*
 * Maps one MeetingNotAvailable row: a user id plus the start and end of one blocked slot. A user
 * with several slots has one row per slot, all sharing the same userId.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;

import java.util.Date;

/**
 * A time slot in which a user takes no meetings. A user has any number of them.
 */
@DatabaseTable(tableName = MeetingNotAvailable.TABLE_NAME)
public class MeetingNotAvailable extends ManyToManyRelation {

    public static final String TABLE_NAME = "MeetingNotAvailable";
    public static final String USER_ID_COLUMN = "userId";
    public static final String START_TIME_COLUMN = "startTime";
    public static final String END_TIME_COLUMN = "endTime";

    /**
     * A plain int, not a foreign field, so rows are tied to a user only by matching this value.
     */
    @DatabaseField(columnName = USER_ID_COLUMN)
    private int userId;

    @DatabaseField(columnName = START_TIME_COLUMN)
    private Date startTime;

    @DatabaseField(columnName = END_TIME_COLUMN)
    private Date endTime;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
