/*
 * Maps one language's title and descriptions of a tourist info entry to the
 * TouristicInfoLocalization table through ORMLite, with the language from the base class and the
 * owning TouristInfoModel linked by id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.TouristInfoModel;

@DatabaseTable(tableName = TouristicInfoLocalization.TABLE_NAME)
public class TouristicInfoLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "TouristicInfoLocalization";

    public static final String TITLE_COLUMN = "localizedTitle";
    public static final String BRIEF_DESCRIPTION_COLUMN = "localizedBriefDescription";
    public static final String FULL_DESCRIPTION_COLUMN = "localizedFullDescription";

    /**
     * The getters return null for any field never set or read as null; nothing here substitutes an
     * empty string.
     */
    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    @DatabaseField(columnName = BRIEF_DESCRIPTION_COLUMN)
    private String briefDescription;

    @DatabaseField(columnName = FULL_DESCRIPTION_COLUMN)
    private String fullDescription;

    /**
     * Foreign key to TouristInfoModel's _id; only the id is stored in the owner column.
     */
    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private TouristInfoModel ownerId;

    /**
     * On the first call creates a TouristInfoModel holding just the id, since ORMLite writes only
     * the owner's _id into the owner column. Later calls reset the id on that same instance
     * instead of building a new one, so an owner object attached on read is changed in place.
     */
    @Override
    public void setOwnerId(int id) {
        if (ownerId == null) {
            ownerId = new TouristInfoModel();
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
