/*
 * Maps the localized title and description of a poll answer to an ORMLite row in
 * PollAnswerLocalization, linked to its PollAnswerModel through the owner column. The owner can be
 * set either from a bare id or as a whole object, and both routes write the same field.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.PollAnswerModel;

@DatabaseTable(tableName = PollAnswerLocalization.TABLE_NAME)
public class PollAnswerLocalization extends BaseLocalization {
   public static final String TABLE_NAME = "PollAnswerLocalization";
   public static final String TITLE_COLUMN = "title";
   public static final String DESCRIPTION_COLUMN = "localizedPollAnswerDescription";

   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private PollAnswerModel ownerId;

   @DatabaseField(columnName = TITLE_COLUMN)
   private String title;

   @DatabaseField(columnName = DESCRIPTION_COLUMN)
   private String description;

   @Override
   public void setOwnerId(int ownerId) {
      // An owner given earlier through setOwnerId(PollAnswerModel) is kept, so this call changes
      // the id on that caller's object too.
      if (this.ownerId == null){
         this.ownerId = new PollAnswerModel();
      }
      this.ownerId.setId(ownerId);
   }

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

   public PollAnswerModel getOwnerId() {
      return ownerId;
   }

   public void setOwnerId(PollAnswerModel ownerId) {
      this.ownerId = ownerId;
   }
}
