/*
 * Stores messages in the messages_other table using every column inherited from MMBasemodel and
 * adds nothing.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite database model
 */
@DatabaseTable(tableName = MMOtherModel.TABLE_NAME)
public class MMOtherModel extends MMBasemodel {

    public static final String TABLE_NAME = "messages_other";

}
