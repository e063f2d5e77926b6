/*
 * ORMLite row with one language's title and description for an EventModel, related to the event by
 * the owner column that stores the event's _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.EventModel;

@DatabaseTable(tableName = EventLocalization.TABLE_NAME)
public class EventLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "EventLocalization";

    public static final String TITLE_COLUMN = "localizedPublicEventTitle";
    public static final String DESCRIPTION_COLUMN = "localizedEventDescription";

    /**
     * Foreign field that is set only through setOwnerId and never read back in this class.
     */
    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private EventModel ownerID;

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    @DatabaseField(columnName = DESCRIPTION_COLUMN)
    private String description;

    @Override
    public void setOwnerId(int eventId) {
        if (ownerID == null) {
            ownerID = new EventModel();
        }
        ownerID.setId(eventId);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
