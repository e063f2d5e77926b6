/*
 * Maps one Meetings row: a title, a location id and start and end times. All four values are
 * filled only through setters before the row is written; this class has no getters.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

import java.util.Date;

/**
 * A meeting that an invitation proposes: its title, the Locations id where it takes place, and
 * its time.
 */
@DatabaseTable(tableName = MeetingModel.TABLE_NAME)
public class MeetingModel extends BaseDBModel {

    public static final String TABLE_NAME = "Meetings";
    public static final String TITLE_COLUMN = "title";
    public static final String LOCATION_ID_COLUMN = "locationId";
    public static final String START_TIME_COLUMN = "startTime";
    public static final String END_TIME_COLUMN = "endTime";

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    /**
     * A plain int, not an ORMLite foreign field, so no Locations object is loaded with the
     * meeting.
     */
    @DatabaseField(columnName = LOCATION_ID_COLUMN)
    private int locationId;

    /**
     * Both times are java.util.Date values and stay null until they are set.
     */
    @DatabaseField(columnName = START_TIME_COLUMN)
    private Date startTime;

    @DatabaseField(columnName = END_TIME_COLUMN)
    private Date endTime;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocationID(int locationId) {
        this.locationId = locationId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
