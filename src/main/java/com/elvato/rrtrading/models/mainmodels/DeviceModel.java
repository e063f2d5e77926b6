/*
 * Holds a device row with a name, a serial number, a favorite flag, localization rows and
 * FileEntityDevice relation rows that link files to the device. The title and visibility come from
 * the stored name, while description and extra info come from the current DeviceLocalization.
 * Devices sort by name.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.DeviceLocalization;
import com.elvato.rrtrading.models.relations.FileEntityDevice;

import java.io.Serializable;

@DatabaseTable(tableName = DeviceModel.TABLE_NAME)
public class DeviceModel extends BaseLocalizableModel<DeviceLocalization> implements Comparable<DeviceModel>, Serializable {

    public static final String TABLE_NAME = "Devices";

    public static final String NAME_COLUMN = "name";

    public static final String SERIAL_NUMBER_COLUMN = "serialNumber";

    public static final String FAVORITE_COLUMN = "isFavorite";

    @DatabaseField(columnName = NAME_COLUMN)
    private String name;

    @DatabaseField(columnName = SERIAL_NUMBER_COLUMN)
    private String serialNumber;

    /**
     * ORMLite fills this collection of FileEntityDevice rows when the device is loaded. No setter
     * exists, so it changes only through the database.
     */
    @ForeignCollectionField
    private ForeignCollection<FileEntityDevice> foreignFileEntities;

    /**
     * A persisted boolean that reads back as false for rows that never set it.
     */
    @DatabaseField(columnName = FAVORITE_COLUMN)
    private boolean favorite;

    @ForeignCollectionField
    private ForeignCollection<DeviceLocalization> localizationsFields;

    public DeviceModel() {
        super();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public boolean isVisible() {
        // Visibility depends on the stored name, not on any localization, so a device with a name
        // is visible even without a localization.
        return !TextUtils.isEmpty(getName());
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.favorite = isFavorite;
    }

    @Override
    public ForeignCollection<DeviceLocalization> getLocalizationFields() {
        return localizationsFields;
    }

    public ForeignCollection<FileEntityDevice> getForeignFileEntities() {
        return this.foreignFileEntities;
    }

    @Override
    public int compareTo(DeviceModel device) {
        // Compares the raw name fields case-sensitively. A device whose name is null throws a
        // NullPointerException here when it is on the left side.
        return this.name.compareTo(device.name);
    }

    @Override
    public String getTitle() {
        // Unlike the other localizable models, the title comes from the name column and never from
        // a localization.
        return getName();
    }

    public String getDescription() {
        this.checkCurrentLocalization();
        // Calls checkCurrentLocalization before reading currentLocalization. Returns an empty
        // string when no localization is selected, and getExtraInfo does the same.
        return currentLocalization == null ? "" : currentLocalization.getDescription();
    }

    public String getExtraInfo() {
        this.checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getExtraInfo();
    }

}
