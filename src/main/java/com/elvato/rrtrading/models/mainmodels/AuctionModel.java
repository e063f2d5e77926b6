/*
 * Holds an auction row that points to an exhibitor and a facility by their _id. Title and
 * description come from the current localization among the AuctionLocalization rows that ORMLite
 * loads into the foreign collection. checkCurrentLocalization is called before currentLocalization
 * is read. An auction counts as visible only when its current title is non-empty.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.AuctionLocalization;

@DatabaseTable(tableName = AuctionModel.TABLE_NAME)
public class AuctionModel extends BaseLocalizableModel<AuctionLocalization> {

    public static final String TABLE_NAME = "Auctions";

    public static final String EXHIBITOR_COLUMN = "exhibitor";

    public static final String FACILITY_COLUMN = "facility";

    /**
     * Non-auto-refreshed ORMLite foreign fields come back with only the _id filled in. Other
     * fields of the exhibitor or facility need a separate refresh or query.
     */
    @DatabaseField(columnName = EXHIBITOR_COLUMN, foreign = true, foreignColumnName = "_id")
    private ExhibitorModel exhibitor;

    @DatabaseField(columnName = FACILITY_COLUMN, foreign = true, foreignColumnName = "_id")
    private FacilityModel facility;

    /**
     * ORMLite fills this collection of localization rows when the auction is loaded. By default
     * the collection is lazy and reads from the database on iteration.
     */
    @ForeignCollectionField
    private ForeignCollection<AuctionLocalization> localizationFields;

    public AuctionModel() {
        super();
    }

    public ExhibitorModel getExhibitor() {
        return exhibitor;
    }

    /**
     * Creates an empty ExhibitorModel as an id holder if none is set, then assigns the id. The
     * same pattern is used in setFacility.
     */
    public void setExhibitor(int exhibitorId) {
        if (exhibitor == null) {
            exhibitor = new ExhibitorModel();
        }
        exhibitor.setId(exhibitorId);
    }

    public FacilityModel getFacility() {
        return facility;
    }

    public void setFacility(int facilityId) {
        if (facility == null) {
            facility = new FacilityModel();
        }
        facility.setId(facilityId);
    }

    @Override
    public boolean isVisible() {
        // getTitle returns an empty string when no localization is selected, so an auction without
        // a current localization is hidden as well.
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<AuctionLocalization> getLocalizationFields() {
        return localizationFields;
    }

    @Override
    public String getTitle() {
        this.checkCurrentLocalization();
        // Returns an empty string rather than null when no localization is selected.
        // getDescription does the same.
        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    public String getDescription() {
        this.checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getDescription();
    }

}
