package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;

/**
 * Hash of a received push message, kept so that the same message is shown only once.
 */
@DatabaseTable(tableName = TempPushNotificationModel.TABLE_NAME)
public class TempPushNotificationModel extends ManyToManyRelation {

    public static final String TABLE_NAME = "TempPushNotification";
    public static final String SHA1_COLUMN = "push_sha1";

    @DatabaseField(columnName = SHA1_COLUMN, unique = true)
    private String sha1;

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }
}
