package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;

/**
 * Item (itemId of module actionType) that a beacon action points to. When a beacon tag fires,
 * these rows are copied into NearBy.
 */
@DatabaseTable(tableName = ActionNearBy.TABLE_NAME)
public class ActionNearBy extends ManyToManyRelation
{
    public static final String TABLE_NAME = "ActionNearBy";
    public static final String ACTION_ID_COLUMN = "actionId";
    public static final String ITEM_ID_COLUMN = "itemId";
    public static final String ACTION_TYPE_COLUMN = "actionType";

    @DatabaseField(columnName = ACTION_ID_COLUMN)
    private int actionId;

    @DatabaseField(columnName = ITEM_ID_COLUMN)
    private int itemId;

    @DatabaseField(columnName = ACTION_TYPE_COLUMN)
    private int actionType;

    public void setActionId(int actionId)
    {
        this.actionId = actionId;
    }

    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }

    public void setActionType(int actionType)
    {
        this.actionType = actionType;
    }
}
