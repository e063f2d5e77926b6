/*
 * ORMLite row with a localized title for a CategoryModel, stored in the CategoryLocalization table
 * and tied to its category by the owner column.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.CategoryModel;

@DatabaseTable(tableName = CategoryLocalization.TABLE_NAME)
public class CategoryLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "CategoryLocalization";

    public static final String TITLE_COLUMN = "localizedCategoryTitle";

    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private CategoryModel owner;

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setOwnerId(int id) {
        if (owner == null) {
            owner = new CategoryModel();
        }
        owner.setId(id);
    }
}
