/*
 * Stores a localized title for a UserGroupModel as an ORMLite row in UserGroupLocalization, with
 * the owner column holding the group's _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.UserGroupModel;

@DatabaseTable(tableName = UserGroupLocalization.TABLE_NAME)
public class UserGroupLocalization extends BaseLocalization {
   public static final String TABLE_NAME = "UserGroupLocalization";
   public static final String TITLE_COLUMN = "title";

   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private UserGroupModel ownerId;

   @DatabaseField(columnName = TITLE_COLUMN)
   private String title;

   @Override
   public void setOwnerId(int ownerId) {
      // On the first call a bare UserGroupModel is made to carry the id; later calls overwrite the
      // id on that same object.
      if (this.ownerId == null){
         this.ownerId = new UserGroupModel();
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
