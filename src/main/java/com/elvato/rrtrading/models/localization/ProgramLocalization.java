/*
 * Persists the localized title, brief description and full description for a ProgramModel as an
 * ORMLite row in ProgramLocalization, linked through the owner column to the program's _id. The
 * text fields have plain pass-through getters and setters, and only setOwnerId does any work.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;

@DatabaseTable(tableName = ProgramLocalization.TABLE_NAME)
public class ProgramLocalization extends BaseLocalization {
   public static final String TABLE_NAME = "ProgramLocalization";
   /**
    * Column names differ from the field names, so ORMLite queries must use these constants rather
    * than the Java field names.
    */
   public static final String TITLE_COLUMN = "localizedProgramsTitle";
   public static final String BRIEF_DESCRIPTION_COLUMN = "localizedProgramsBriefDescription";
   public static final String FULL_DESCRIPTION_COLUMN = "localizedProgramsFullDescription";

   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private ProgramModel ownerId;

   @DatabaseField(columnName = TITLE_COLUMN)
   private String title;

   @DatabaseField(columnName = BRIEF_DESCRIPTION_COLUMN)
   private String briefDescription;

   @DatabaseField(columnName = FULL_DESCRIPTION_COLUMN)
   private String fullDescription;

   @Override
   public void setOwnerId(int ownerId) {
      // Lazy creation means the row needs no owner until one is assigned, and a stub holding just
      // the id is enough for ORMLite to write the foreign key.
      if (this.ownerId == null){
         this.ownerId = new ProgramModel();
      }
      this.ownerId.setId(ownerId);
   }

   public String getBriefDescription() {
      return briefDescription;
   }

   public void setBriefDescription(String briefDescription) {
      this.briefDescription = briefDescription;
   }

   public String getFullDescription() {
      return fullDescription;
   }

   public void setFullDescription(String fullDescription) {
      this.fullDescription = fullDescription;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }
}
