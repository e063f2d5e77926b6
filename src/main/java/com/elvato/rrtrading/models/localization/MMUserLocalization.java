/*
 * Persists a localization row in the MMUserLocalization table, whose owner column points at one
 * MMUserModel by its _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;

@DatabaseTable(tableName = MMUserLocalization.TABLE_NAME)
public class MMUserLocalization extends BaseLocalization {
   public static final String TABLE_NAME = "MMUserLocalization";

   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private MMUserModel ownerId;

   @Override
   public void setOwnerId(int ownerId){
      // Only the id is set on a new stub owner, which is all ORMLite writes to the owner column.
      if (this.ownerId == null){
         this.ownerId = new MMUserModel();
      }
      this.ownerId.setId(ownerId);
   }
}
