/*
 * ORMLite row holding one language's title and description for an AuctionModel, linked through the
 * owner column that stores the auction's _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.AuctionModel;

@DatabaseTable(tableName = AuctionLocalization.TABLE_NAME)
public class AuctionLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "AuctionLocalization";

    public static final String TITLE_COLUMN = "localizedAuctionTitle";
    public static final String DESCRIPTION_COLUMN = "localizedAuctionDescription";

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    @DatabaseField(columnName = DESCRIPTION_COLUMN)
    private String description;

    /**
     * Foreign field: only the owner's id is persisted, so a placeholder with just the id set is
     * enough for inserts.
     */
    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private AuctionModel ownerId;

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

    @Override
    public void setOwnerId(int id) {
        if (ownerId == null) {
            ownerId = new AuctionModel();
        }
        ownerId.setId(id);
    }
}
