/*
 * Maps a localized alias for a RangeModel to an ORMLite row in RangeLocalization, linked by the
 * owner column to the range's _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.RangeModel;

@DatabaseTable(tableName = RangeLocalization.TABLE_NAME)
public class RangeLocalization extends BaseLocalization {
   public static final String TABLE_NAME = "RangeLocalization";
   public static final String ALIAS_COLUMN = "alias";

   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private RangeModel ownerId;

   @DatabaseField(columnName = ALIAS_COLUMN)
   private String alias;

   @Override
   public void setOwnerId(int ownerId) {
      // A missing owner becomes a new RangeModel holding only this id, which is all the owner
      // column needs.
      if (this.ownerId == null){
         this.ownerId = new RangeModel();
      }
      this.ownerId.setId(ownerId);
   }

   public String getAlias() {
      return alias;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }
}
