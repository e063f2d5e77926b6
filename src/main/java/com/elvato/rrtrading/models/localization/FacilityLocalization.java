/*
 * Maps one language's title and descriptions of a facility to the FacilityLocalization table
 * through ORMLite; the language comes from the base class, and setOwnerId ties the row to its
 * facility by id before it is written.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.FacilityModel;

@DatabaseTable(tableName = FacilityLocalization.TABLE_NAME)
public class FacilityLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "FacilityLocalization";

    public static final String TITLE_COLUMN = "localizedFacilityTitle";
    public static final String BRIEF_DESCRIPTION_COLUMN = "localizedFacilityBriefDescr";
    public static final String FULL_DESCRIPTION_COLUMN = "localizedFacilityFullDescr";

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    @DatabaseField(columnName = BRIEF_DESCRIPTION_COLUMN)
    private String briefDescription;

    @DatabaseField(columnName = FULL_DESCRIPTION_COLUMN)
    private String fullDescription;

    /**
     * Foreign key to FacilityModel's _id; only the id is stored in the owner column.
     */
    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private FacilityModel ownerId;

    /**
     * Called with the owner's id before saving. On first use it builds an empty FacilityModel that
     * carries only the id; later calls reuse that instance and just change its id, so a
     * FacilityModel already held here, such as one ORMLite filled when reading the row, is changed
     * in place rather than replaced.
     */
    @Override
    public void setOwnerId(int id) {
        if (ownerId == null) {
            ownerId = new FacilityModel();
        }
        ownerId.setId(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBriefDescription() {
        return briefDescription;
    }

    public void setBriefDescription(String briefDescription) {
        this.briefDescription = briefDescription;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }
}
