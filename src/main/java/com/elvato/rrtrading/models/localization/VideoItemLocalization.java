/*
 * Keeps a localized title for a VideoItemModel as an ORMLite row, tied to the item's _id by the
 * owner column.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.VideoItemModel;

@DatabaseTable(tableName = VideoItemLocalization.TABLE_NAME)
public class VideoItemLocalization extends BaseLocalization {
   /**
    * The table name uses the plural VideoItems, so raw queries should use TABLE_NAME instead of
    * the class name.
    */
   public static final String TABLE_NAME = "VideoItemsLocalization";
   public static final String TITLE_COLUMN = "title";

   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private VideoItemModel ownerId;

   @DatabaseField(columnName = TITLE_COLUMN)
   private String title;

   @Override
   public void setOwnerId(int ownerId) {
      // A stub owner is created holding only the id.
      if (this.ownerId == null){
         this.ownerId = new VideoItemModel();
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
