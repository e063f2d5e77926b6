package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite database model
 */
@DatabaseTable(tableName = MMmodel.TABLE_NAME)
public class MMmodel extends MMBasemodel {

    /**
     * Public networking messages (the message board); the same MMBasemodel columns plus the time
     * of the last change.
     */
    public static final String TABLE_NAME = "messages_mb";
    public static final String MODIFIED_COLUMN = "modified";

    @DatabaseField(columnName = MODIFIED_COLUMN)
    private long modified;

    public void setModified(long modified) {
        this.modified = modified;
    }
}
