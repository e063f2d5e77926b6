/*
 * Links a row in TimeLineMessageLocalization to a TimeLineMessageModel through the owner column,
 * and declares no text columns of its own.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageModel;

@DatabaseTable(tableName = TimeLineMessageLocalization.TABLE_NAME)
public class TimeLineMessageLocalization extends BaseLocalization {
   public static final String TABLE_NAME = "TimeLineMessageLocalization";

   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private TimeLineMessageModel ownerId;

   @Override
   public void setOwnerId(int ownerId) {
      // A stub owner holding only the id is enough for ORMLite to write the owner column.
      if (this.ownerId == null) {
         this.ownerId = new TimeLineMessageModel();
      }
      this.ownerId.setId(ownerId);
   }
}
