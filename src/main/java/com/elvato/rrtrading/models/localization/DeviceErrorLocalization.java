/*
 * ORMLite row with one language's title and description for a DeviceErrorModel, attached to the
 * error through the owner column that stores its _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.DeviceErrorModel;

@DatabaseTable(tableName = DeviceErrorLocalization.TABLE_NAME)
public class DeviceErrorLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "DeviceErrorLocalization";

    public static final String TITLE_COLUMN = "title";
    public static final String DESCRIPTION_COLUMN = "description";

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    @DatabaseField(columnName = DESCRIPTION_COLUMN)
    private String description;

    /**
     * Foreign reference: ORMLite writes only the referenced _id, so this object need not be a
     * loaded row.
     */
    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private DeviceErrorModel ownerId;

    @Override
    public void setOwnerId(int id) {
        if (ownerId == null) {
            ownerId = new DeviceErrorModel();
        }
        ownerId.setId(id);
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
}
