/*
 * ORMLite row holding a localized solution description for a DeviceErrorSolution, keyed to it by
 * the owner's generatedId rather than by an _id column.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.relations.DeviceErrorSolution;

@DatabaseTable(tableName = DeviceErrorSolutionLocalization.TABLE_NAME)
public class DeviceErrorSolutionLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "DeviceErrorSolutionLocalization";

    public static final String DESCRIPTION_COLUMN = "solution_description";

    @DatabaseField(columnName = DESCRIPTION_COLUMN)
    private String description;

    /**
     * The foreign key targets generatedId, so setOwnerId must set that value and not any other
     * identifier.
     */
    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "generatedId")
    private DeviceErrorSolution ownerId;

    @Override
    public void setOwnerId(int id) {
        if (ownerId == null) {
            ownerId = new DeviceErrorSolution();
        }
        ownerId.setGeneratedId(id);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
