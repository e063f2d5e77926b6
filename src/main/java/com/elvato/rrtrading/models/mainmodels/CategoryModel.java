/*
 * Holds a category row with a sequence position and a collection of CategoryLocalization rows. The
 * title comes from the current localization, and a category is visible only when that title is
 * non-empty. compareTo sorts categories by position, breaking ties by title.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.CategoryLocalization;

@DatabaseTable(tableName = CategoryModel.TABLE_NAME)
public class CategoryModel extends BaseLocalizableModel<CategoryLocalization> implements Comparable<CategoryModel> {

    public static final String TABLE_NAME = "categories";

    public static final String ORDER_COLUMN = "sequence";

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @ForeignCollectionField
    private ForeignCollection<CategoryLocalization> localizationFields;

    public CategoryModel() {
        super();
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public ForeignCollection<CategoryLocalization> getLocalizationFields() {
        return localizationFields;
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public String getTitle() {
        this.checkCurrentLocalization();
        // Calls checkCurrentLocalization before reading currentLocalization. Returns an empty
        // string when no localization is selected.
        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    @Override
    public int compareTo(CategoryModel category) {
        int otherOrder = category.getOrder();
        int currentOrder = getOrder();
        int result = currentOrder < otherOrder ? -1 : currentOrder == otherOrder ? 0 : 1;
        // Titles are compared only when both are non-empty. For two categories at position 2 where
        // one title is empty, the result stays 0, and a stable sort such as Collections.sort keeps
        // them in their input order.
        if (result == 0 && !TextUtils.isEmpty(getTitle()) && !TextUtils.isEmpty(category.getTitle())) {
            result = (getTitle().compareToIgnoreCase(category.getTitle()));
        }
        return result;
    }
}
