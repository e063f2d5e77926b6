/*
 * ORMLite row holding one language's text for a LabelsModel, linked by the owner column that
 * stores the label's _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;

@DatabaseTable(tableName = LabelsModelLocalization.TABLE_NAME)
public class LabelsModelLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "LabelsModelLocalization";

    public static final String TEXT_COLUMN = "localizedLabel";

    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private LabelsModel owner;

    @DatabaseField(columnName = TEXT_COLUMN)
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setOwnerId(int id) {
        if (owner == null) {
            owner = new LabelsModel();
        }
        owner.setId(id);
    }

    /**
     * When the owner was set through setOwnerId, the returned object holds only the id and no
     * other fields.
     */
    public LabelsModel getOwner() {
        return owner;
    }
}
