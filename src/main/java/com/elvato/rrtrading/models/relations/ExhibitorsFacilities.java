/*
 * Maps one row of the ExhibitorsFacilities join table, pairing an exhibitor with a facility by
 * their _id values and storing a sequence number in order_column. Both sides are set only from
 * ids. Each setter replaces the reference with a new placeholder object holding just that id.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.FacilityModel;

@DatabaseTable(tableName = ExhibitorsFacilities.TABLE_NAME)
public class ExhibitorsFacilities extends ManyToManyRelation {

    public static final String TABLE_NAME = "ExhibitorsFacilities";

    public static final String EXHIBITOR_COLUMN = "exhibitor";

    public static final String FACILITY_COLUMN = "facility";

    public static final String ORDER_COLUMN = "order_column";

    @DatabaseField(columnName = EXHIBITOR_COLUMN, foreign = true, foreignColumnName = "_id")
    private ExhibitorModel exhibitor;

    @DatabaseField(columnName = FACILITY_COLUMN, foreign = true, foreignColumnName = "_id")
    private FacilityModel facility;

    /**
     * Stored under order_column; the field name differs from the column name, so queries must use
     * ORDER_COLUMN.
     */
    @DatabaseField(columnName = ORDER_COLUMN)
    private int sequenceNumber;

    public ExhibitorModel getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(int id) {
        // A new object is built on every call, so an object returned earlier by getExhibitor keeps
        // its old id.
        exhibitor = new ExhibitorModel();
        exhibitor.setId(id);
    }

    public FacilityModel getFacility() {
        return facility;
    }

    public void setFacility(int id) {
        facility = new FacilityModel();
        facility.setId(id);
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
}
