/*
 * Maps one row of the ExhibitorsUsers join table, pairing an exhibitor with an MMUserModel by
 * their _id values and storing a sequence number in order_column. Both sides are set only from
 * ids, each time through a fresh placeholder holding just that id.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;

@DatabaseTable(tableName = ExhibitorsUsers.TABLE_NAME)
public class ExhibitorsUsers extends ManyToManyRelation {

    public static final String TABLE_NAME = "ExhibitorsUsers";

    public static final String EXHIBITOR_COLUMN = "exhibitor";

    public static final String USER_COLUMN = "user";

    public static final String ORDER_COLUMN = "order_column";

    @DatabaseField(columnName = EXHIBITOR_COLUMN, foreign = true, foreignColumnName = "_id")
    private ExhibitorModel exhibitor;

    /**
     * The user column refers to MMUserModel rows, not to UserModel.
     */
    @DatabaseField(columnName = USER_COLUMN, foreign = true, foreignColumnName = "_id")
    private MMUserModel user;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int sequenceNumber;

    public ExhibitorModel getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(int id) {
        exhibitor = new ExhibitorModel();
        exhibitor.setId(id);
    }

    public MMUserModel getUser() {
        return user;
    }

    public void setUser(int id) {
        // A new object is built on every call; one returned earlier by getUser keeps its previous
        // id.
        user = new MMUserModel();
        user.setId(id);
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

}
