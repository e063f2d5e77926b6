/*
 * Holds one language's texts for a poll, its title and description plus a thanks title and thanks
 * description, as an ORMLite row in PollLocalization. The owner column links the row to a
 * PollModel by _id. Both setOwnerId overloads fill the same field, so whichever runs last decides
 * the stored owner.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.PollModel;

@DatabaseTable(tableName = PollLocalization.TABLE_NAME)
public class PollLocalization extends BaseLocalization {
   public static final String TABLE_NAME = "PollLocalization";
   public static final String TITLE_COLUMN = "title";
   public static final String DESCRIPTION_COLUMN = "localizedPollDescription";
   public static final String THANKS_TITLE_COLUMN = "localizedPollThanksTitle";
   public static final String THANKS_DESCRIPTION_COLUMN = "localizedPollThanksDescription";

   @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
   private PollModel ownerId;

   @DatabaseField(columnName = TITLE_COLUMN)
   private String title;

   @DatabaseField(columnName = DESCRIPTION_COLUMN)
   private String description;

   @DatabaseField(columnName = THANKS_TITLE_COLUMN)
   private String thanksTitle;

   @DatabaseField(columnName = THANKS_DESCRIPTION_COLUMN)
   private String thanksDescription;

   @Override
   public void setOwnerId(int ownerId) {
      // A null owner gets a new PollModel that carries only the id; an existing one, including one
      // passed in by a caller, has its id overwritten.
      if (this.ownerId == null){
         this.ownerId = new PollModel();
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

   public String getThanksTitle() {
      return thanksTitle;
   }

   public void setThanksTitle(String thanksTitle) {
      this.thanksTitle = thanksTitle;
   }

   public String getThanksDescription() {
      return thanksDescription;
   }

   public void setThanksDescription(String thanksDescription) {
      this.thanksDescription = thanksDescription;
   }

   public PollModel getOwnerId() {
      return ownerId;
   }

   /**
    * Replaces the owner object outright; passing null clears the link, and a later setOwnerId(int)
    * then creates a fresh stub.
    */
   public void setOwnerId(PollModel ownerId) {
      this.ownerId = ownerId;
   }
}
