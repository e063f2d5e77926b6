/*
 * Keeps a localized title for a TimeLineLocationModel as an ORMLite row in
 * TimeLineLocationLocalization, with the owner column holding the location's _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.TimeLineLocationModel;

@DatabaseTable(tableName = TimeLineLocationLocalization.TABLE_NAME)
public class TimeLineLocationLocalization extends BaseLocalization {
   public static final String TABLE_NAME = "TimeLineLocationLocalization";
   public static final String TITLE_COLUMN = "localizedTimeLineLocationTitle";

   /**
    * This class has no getter for the owner; it is set through setOwnerId and filled by ORMLite
    * when a row is loaded.
    */
   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private TimeLineLocationModel ownerId;

   @DatabaseField(columnName = TITLE_COLUMN)
   private String title;

   @Override
   public void setOwnerId(int ownerId) {
      if (this.ownerId == null){
         this.ownerId = new TimeLineLocationModel();
      }
      this.ownerId.setId(ownerId);
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }
}
