/*
 * Maps one row of the sections table, which holds a sequence number, an open flag and a category
 * stored as a foreign id. The title and description come from the current localization after
 * checkCurrentLocalization runs. A section counts as visible only when that title is non-empty.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.SectionLocalization;

@DatabaseTable(tableName = SectionModel.TABLE_NAME)
public class SectionModel extends BaseLocalizableModel<SectionLocalization> {

    public static final String TABLE_NAME = "sections";

    public static final String ORDER_COLUMN = "sequence";

    public static final String IS_OPEN_COLUMN = "is_open";

    public static final String CATEGORY_COLUMN = "category";

    /**
     * ORMLite stores only the category row's _id in this column, so the linked object carries just
     * its id until it is refreshed.
     */
    @DatabaseField(columnName = CATEGORY_COLUMN,
            foreign = true,
            foreignColumnName = "_id")
    private CategoryModel category;

    public CategoryModel getCategory() {
        return category;
    }

    /**
     * If a category object is already attached, its id is overwritten in place, so any other
     * holder of that same object sees the change. Otherwise a placeholder carrying only the id is
     * created.
     */
    public void setCategory(int categoryId) {
        if(category == null) {
            this.category = new CategoryModel();
        }
        this.category.setId(categoryId);
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @DatabaseField(columnName = IS_OPEN_COLUMN)
    private boolean isOpen;

    @ForeignCollectionField
    private ForeignCollection<SectionLocalization> localizationsFields;

    @Override
    public ForeignCollection<SectionLocalization> getLocalizationFields() {
        return this.localizationsFields;
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    /**
     * Falls back to an empty string when no localization is current, which is what lets isVisible
     * reject the section.
     */
    @Override
    public String getTitle() {
        checkCurrentLocalization();
        return this.currentLocalization == null ? "" : this.currentLocalization.getTitle();
    }

    public String getDescription() {
        checkCurrentLocalization();
        return this.currentLocalization == null ? "" : this.currentLocalization.getDescription();
    }
}
