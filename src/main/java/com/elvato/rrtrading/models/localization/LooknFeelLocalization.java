/*
 * ORMLite row storing a LooknFeelModel's title for one language, linked by the owner column that
 * holds the owner's _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;

@DatabaseTable(tableName = LooknFeelLocalization.TABLE_NAME)
public class LooknFeelLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "LooknFeelLocalization";

    public static final String TITLE_COLUMN = "localizedLFTitle";

    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private LooknFeelModel ownerId;

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setOwnerId(int ownerId) {
        if (this.ownerId == null) {
            this.ownerId = new LooknFeelModel();
        }
        this.ownerId.setId(ownerId);
    }
}
