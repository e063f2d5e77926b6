/*
 * ORMLite row carrying a DeviceModel's description and extra information text in one language,
 * joined to the device through the owner column that holds its _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.DeviceModel;

@DatabaseTable(tableName = DeviceLocalization.TABLE_NAME)
public class DeviceLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "DeviceLocalization";

    public static final String DESCRIPTION_COLUMN = "description";
    public static final String EXTRA_INFO_COLUMN = "extraInfo";

    @DatabaseField(columnName = DESCRIPTION_COLUMN)
    private String description;

    @DatabaseField(columnName = EXTRA_INFO_COLUMN)
    private String extraInfo;

    /**
     * Only the device's _id is written for this field, so a DeviceModel that carries just that id
     * is a sufficient link.
     */
    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private DeviceModel ownerId;

    @Override
    public void setOwnerId(int id) {
        if (ownerId == null) {
            ownerId = new DeviceModel();
        }
        ownerId.setId(id);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
