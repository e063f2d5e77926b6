/*
 * ORMLite row carrying a FileEntityModel's title for one language, tied to the file entity through
 * the owner column that stores its _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.FileEntityModel;

@DatabaseTable(tableName = FileEntityLocalization.TABLE_NAME)
public class FileEntityLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "FileEntityLocalization";

    public static final String TITLE_COLUMN = "title";

    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private FileEntityModel ownerId;

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    @Override
    public void setOwnerId(int id) {
        if (ownerId == null) {
            ownerId = new FileEntityModel();
        }
        ownerId.setId(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
