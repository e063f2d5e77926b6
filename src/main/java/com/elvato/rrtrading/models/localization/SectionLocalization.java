/*
 * Holds a section's localized title and description as an ORMLite row in SectionLocalization,
 * joined to its SectionModel through the owner column. The owner can only be set from an int id
 * through setOwnerId, and this class has no getter for it.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.SectionModel;

@DatabaseTable(tableName = SectionLocalization.TABLE_NAME)
public class SectionLocalization extends BaseLocalization {
   public static final String TABLE_NAME = "SectionLocalization";
   public static final String DESCRIPTION_COLUMN = "localizedSectionDescription";
   public static final String TITLE_COLUMN = "localizedSectionTitle";

   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private SectionModel owner;

   @DatabaseField(columnName = TITLE_COLUMN)
   private String title;

   @DatabaseField(columnName = DESCRIPTION_COLUMN)
   private String description;

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   @Override
   public void setOwnerId(int ownerId) {
      // Only the id is set on a new SectionModel; an owner already present keeps its other fields
      // and just gets the new id.
      if (this.owner == null){
         this.owner = new SectionModel();
      }
      this.owner.setId(ownerId);
   }
}
