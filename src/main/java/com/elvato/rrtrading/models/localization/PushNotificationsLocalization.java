/*
 * Stores the localized title and message of a push notification as an ORMLite row in
 * PushNotificationsLocalization, tied to its PushNotificationModel by the owner column. setOwnerId
 * turns a bare id into that link.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.PushNotificationModel;

@DatabaseTable(tableName = PushNotificationsLocalization.TABLE_NAME)
public class PushNotificationsLocalization extends BaseLocalization {
   public static final String TABLE_NAME = "PushNotificationsLocalization";
   public static final String TITLE_COLUMN = "localizedTitle";
   public static final String MESSAGE_COLUMN = "localizedMessage";

   /**
    * Only the owner's _id is written to this column; the referenced object is not saved along with
    * this row.
    */
   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private PushNotificationModel ownerID;

   @DatabaseField(columnName = TITLE_COLUMN)
   private String title;

   @DatabaseField(columnName = MESSAGE_COLUMN)
   private String message;

   @Override
   public void setOwnerId(int ownerId) {
      // The stub is created once and then reused, so repeated calls only change its id.
      if (this.ownerID == null){
          this.ownerID = new PushNotificationModel();
      }
      this.ownerID.setId(ownerId);
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getMessage() {
      return message;
   }

   public void setMessage(String message) {
      this.message = message;
   }
}
