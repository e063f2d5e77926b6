/*
 * ORMLite row that links a typed attribute to its owning LooknFeelModel, stored as the owner's
 * _id, with a generated row id inherited from ManyToManyRelation.
 */
package com.elvato.rrtrading.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;

@DatabaseTable
public class BaseLFAttribute extends ManyToManyRelation {
    public static final String OWNER_COLUMN = "owner";
    public static final String TYPE_COLUMN = "type";

    @DatabaseField(columnName = OWNER_COLUMN, foreign = true, foreignColumnName = BaseDBModel.ID_COLUMN)
    private LooknFeelModel owner;

    @DatabaseField(columnName = TYPE_COLUMN)
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Builds a LooknFeelModel placeholder that holds only the id on the first call and reuses it
     * afterwards, so the foreign column gets the given id.
     */
    public void setOwner(int ownerId) {
        if (owner == null) {
            owner = new LooknFeelModel();
        }
        owner.setId(ownerId);
    }
}
