/*
 * ORMLite row with one language's title for a LocationModel, joined to the location through the
 * owner column that holds its _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.LocationModel;

@DatabaseTable(tableName = LocationLocalization.TABLE_NAME)
public class LocationLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "LocationLocalization";

    public static final String TITLE_COLUMN = "localizedLocationTitle";

    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private LocationModel ownerId;

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setOwnerId(int id) {
        if (ownerId == null) {
            ownerId = new LocationModel();
        }
        ownerId.setId(id);
    }
}
