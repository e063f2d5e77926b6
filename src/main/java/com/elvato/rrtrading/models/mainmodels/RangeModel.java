/*
 * Maps one row of the Ranges table, which holds a stored integer value. Its title is the alias of
 * the current localization, and the range counts as visible only when that alias is non-empty.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.RangeLocalization;

@DatabaseTable(tableName = RangeModel.TABLE_NAME)
public class RangeModel extends BaseLocalizableModel<RangeLocalization> {

    public static final String TABLE_NAME = "Ranges";
    public static final String VALUE_COLUMN = "value";

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @DatabaseField(columnName = VALUE_COLUMN)
    private int value;


    @ForeignCollectionField(columnName = "owner")
    private ForeignCollection<RangeLocalization> localizationFields;

    @Override
    public ForeignCollection<RangeLocalization> getLocalizationFields() {
        return localizationFields;
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    /**
     * Calls checkCurrentLocalization, then returns the localization's alias rather than a title
     * field, or an empty string when no localization is current.
     */
    @Override
    public String getTitle() {
        checkCurrentLocalization();
        return this.currentLocalization == null ? "" : this.currentLocalization.getAlias();
    }
}
