/*
 * Maps a row of the NearBy table through ORMLite, joining an action id and an item id with a
 * visibility flag and an int action type. All four are plain columns rather than foreign keys, so
 * a row stores bare ids and reading one back yields just these values.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;

@DatabaseTable(tableName = NearByModel.TABLE_NAME)
public class NearByModel extends ManyToManyRelation
{
    public static final String TABLE_NAME = "NearBy";
    public static final String ACTION_ID_COLUMN = "actionId";
    public static final String ITEM_ID_COLUMN = "itemId";
    public static final String IS_VISIBLE_COLUMN = "isVisible";
    public static final String ACTION_TYPE_COLUMN = "actionType";

    @DatabaseField(columnName = ACTION_ID_COLUMN)
    private int actionId;

    @DatabaseField(columnName = ITEM_ID_COLUMN)
    private int itemId;

    /**
     * The boolean field is named isVisible, so its accessors are isVisible() and
     * setVisible(boolean), while ORMLite reads and writes the field itself through the annotation.
     */
    @DatabaseField(columnName = IS_VISIBLE_COLUMN)
    private boolean isVisible;

    @DatabaseField(columnName = ACTION_TYPE_COLUMN)
    private int actionType;

    public int getActionId()
    {
        return actionId;
    }

    public void setActionId(int actionId)
    {
        this.actionId = actionId;
    }

    public int getItemId()
    {
        return itemId;
    }

    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }

    public boolean isVisible()
    {
        return isVisible;
    }

    public void setVisible(boolean visible)
    {
        isVisible = visible;
    }

    public int getActionType()
    {
        return actionType;
    }

    public void setActionType(int actionType)
    {
        this.actionType = actionType;
    }
}
