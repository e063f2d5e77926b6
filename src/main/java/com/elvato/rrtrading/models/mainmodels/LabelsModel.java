package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.LabelsModelLocalization;

import java.util.List;

/**
 * A text the server supplies for a fixed key (welcome messages, status names, ...). The text
 * comes from the current localization.
 */
@DatabaseTable(tableName = LabelsModel.TABLE_NAME)
public class LabelsModel extends BaseLocalizableModel<LabelsModelLocalization> {

    public static final String TABLE_NAME = "labels";
    public static final String KEY_COLUMN = "key";

    @DatabaseField(columnName = KEY_COLUMN)
    private String key;

    @ForeignCollectionField
    private ForeignCollection<LabelsModelLocalization> localizationFields;

    /**
     * The text of the label stored under key in the current language. Null when no label has
     * that key; "" when the label has no text in the current language.
     */
    public static String getLabel(SQLiteDataHelper helper, String key) {
        List<LabelsModel> labels = helper.getLabelsDao().queryForEq(KEY_COLUMN, key);
        return labels.isEmpty() ? null : labels.get(0).getTitle();
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The label text in the current language, "" when there is none.
     */
    @Override
    public String getTitle() {
        checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getText();
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<LabelsModelLocalization> getLocalizationFields() {
        return localizationFields;
    }
}
