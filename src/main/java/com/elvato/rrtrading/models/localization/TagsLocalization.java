/*
 * Stores one language's title for a TagModel as an ORMLite row in TagsLocalization, linked to the
 * tag's _id through the owner column.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.TagModel;

@DatabaseTable(tableName = TagsLocalization.TABLE_NAME)
public class TagsLocalization extends BaseLocalization {
   public static final String TABLE_NAME = "TagsLocalization";
   public static final String TITLE_COLUMN = "localizedTagsTitle";

   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private TagModel ownerId;

   @DatabaseField(columnName = TITLE_COLUMN)
   private String title;

   @Override
   public void setOwnerId(int ownerId) {
      // A bare TagModel is created the first time so setting the owner needs no query; later calls
      // only change its id.
      if (this.ownerId == null){
         this.ownerId = new TagModel();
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
