/*
 * Maps a DeviceErrorSolution row linking a user group to a device error, with per-language
 * descriptions in a foreign collection. Unlike the localizable models, it keeps its own
 * currentLocalization cache. getDescription first calls checkCurrentLocalization, which rescans
 * the collection whenever the cache is empty or its language differs from Global.currentLanguage.
 * getTitle always returns an empty string, and isVisible always returns true.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.localization.DeviceErrorSolutionLocalization;
import com.elvato.rrtrading.models.mainmodels.DeviceErrorModel;
import com.elvato.rrtrading.models.mainmodels.UserGroupModel;

@DatabaseTable(tableName = DeviceErrorSolution.TABLE_NAME)
public class DeviceErrorSolution extends ManyToManyRelation {

    public static final String TABLE_NAME = "DeviceErrorSolution";

    public static final String USER_GROUP_COLUMN = "userGroup";
    public static final String DEVICE_ERROR_COLUMN = "deviceError";


    @DatabaseField(columnName = USER_GROUP_COLUMN, foreign = true, foreignColumnName = "_id")
    private UserGroupModel userGroup;

    @DatabaseField(columnName = DEVICE_ERROR_COLUMN, foreign = true, foreignColumnName = "_id")
    private DeviceErrorModel deviceError;

    @ForeignCollectionField
    private ForeignCollection<DeviceErrorSolutionLocalization> localizationsFields;

    /**
     * Cache of the localization for the last language found; it is not persisted and stays null
     * until a match is found.
     */
    protected DeviceErrorSolutionLocalization currentLocalization;

    protected void checkCurrentLocalization() {
        // If no localization matches the current language, the old value is kept. For example,
        // cached "en" with the language switched to "de" and no "de" row leaves the English one in
        // place, and the scan repeats on every later call.
        if (currentLocalization == null ||
                !currentLocalization.getLanguage().equals(Global.currentLanguage)) {
            if (getLocalizationFields() != null) {
                // Takes the first localization whose language equals the current one; later
                // duplicates for that language are never used.
                for (DeviceErrorSolutionLocalization dl : getLocalizationFields()) {
                    if (dl.getLanguage().equals(Global.currentLanguage)) {
                        currentLocalization = dl;
                        break;
                    }
                }
            }
        }
    }

    public DeviceErrorModel getDeviceError() {
        return deviceError;
    }

    public void setDeviceError(DeviceErrorModel deviceError) {
        this.deviceError = deviceError;
    }

    public UserGroupModel getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroupModel userGroup) {
        this.userGroup = userGroup;
    }

    public void setDeviceError(int id) {
        // Creates a placeholder holding only the id when none is attached, or else changes the
        // attached object's id in place; ORMLite needs just the id to write the foreign column.
        if (deviceError == null) {
            deviceError = new DeviceErrorModel();
        }
        deviceError.setId(id);
    }

    public void setUserGroup(int id) {
        if (userGroup == null) {
            userGroup = new UserGroupModel();
        }
        userGroup.setId(id);
    }

    public ForeignCollection<DeviceErrorSolutionLocalization> getLocalizationFields() {
        return localizationsFields;
    }

    public String getDescription() {
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getDescription();
    }

    public String getTitle() {
        return "";
    }

    public boolean isVisible() {
        return true;
    }
}
