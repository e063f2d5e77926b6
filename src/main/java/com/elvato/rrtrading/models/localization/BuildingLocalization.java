/*
 * ORMLite row carrying one language's title for a BuildingModel, joined to it through the owner
 * column that holds the building's _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.BuildingModel;

@DatabaseTable(tableName = BuildingLocalization.TABLE_NAME)
public class BuildingLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "BuildingLocalization";

    public static final String TITLE_COLUMN = "localizedBuildingTitle";

    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private BuildingModel ownerId;

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    @Override
    public void setOwnerId(int id) {
        if (ownerId == null) {
            ownerId = new BuildingModel();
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
