/*
 * ORMLite row giving a ContentListModel its title in one language, with the owner column
 * referencing the list's _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.ContentListModel;

@DatabaseTable(tableName = ContentListLocalization.TABLE_NAME)
public class ContentListLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "ContentListLocalization";

    public static final String TITLE_COLUMN = "localized_title";

    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private ContentListModel owner;

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    @Override
    public void setOwnerId(int id) {
        if (owner == null) {
            owner = new ContentListModel();
        }
        owner.setId(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
