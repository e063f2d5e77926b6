/*
 * Holds an error entry linked to one device by its _id. Title and description come from the
 * current DeviceErrorLocalization, and empty strings stand in when none is selected. An error is
 * visible only when its title is non-empty, and errors sort by title.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.DeviceErrorLocalization;

import java.io.Serializable;

@DatabaseTable(tableName = DeviceErrorModel.TABLE_NAME)
public class DeviceErrorModel extends BaseLocalizableModel<DeviceErrorLocalization> implements Comparable<DeviceErrorModel>, Serializable {

    public static final String TABLE_NAME = "DeviceErrors";

    public static final String DEVICE_COLUMN = "deviceId";

    /**
     * Only the device's _id is stored. A loaded DeviceErrorModel holds a DeviceModel with just
     * that id unless it is refreshed.
     */
    @DatabaseField(columnName = DEVICE_COLUMN, foreign = true, foreignColumnName = "_id")
    private DeviceModel device;

    @ForeignCollectionField
    private ForeignCollection<DeviceErrorLocalization> localizationsFields;

    public DeviceErrorModel() {
        super();
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<DeviceErrorLocalization> getLocalizationFields() {
        return localizationsFields;
    }

    public DeviceModel getDevice() {
        return device;
    }

    /**
     * Creates an empty DeviceModel as an id holder if none is held, then sets the id.
     */
    public void setDevice(int deviceId) {
        if (device == null) {
            device = new DeviceModel();
        }
        device.setId(deviceId);
    }

    @Override
    public int compareTo(DeviceErrorModel error) {
        // Uses case-sensitive String.compareTo on the localized titles, so "Zeta" sorts before
        // "alpha" because uppercase letters have lower code values.
        return getTitle().compareTo(error.getTitle());
    }

    public String getDescription() {
        this.checkCurrentLocalization();
        // Calls checkCurrentLocalization before reading currentLocalization. Returns an empty
        // string if no localization is selected.
        return currentLocalization == null ? "" : currentLocalization.getDescription();
    }

    @Override
    public String getTitle() {
        this.checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

}
