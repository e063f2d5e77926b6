/*
 * Maps one row of the ItemRelations table through ORMLite, linking a left item to a right item,
 * each stored as a plain int id paired with an int action type, plus an int ordering value. No
 * column is declared foreign, so ORMLite loads no related object; callers resolve the ids
 * themselves and query by the column-name constants.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;

/**
 * ORMLite takes the table name from TABLE_NAME, so renaming the constant changes the table this
 * class reads and writes.
 */
@DatabaseTable(tableName = ItemRelations.TABLE_NAME)
public class ItemRelations extends ManyToManyRelation
{
    public static final String TABLE_NAME = "ItemRelations";
    /**
     * The Java field is called order but is stored under order_column, so queries must use this
     * constant rather than the field name.
     */
    public static final String ORDER = "order_column";
    public static final String LEFT_IDEM_ID = "left_item_id";
    public static final String LEFT_ACTION_TYPE = "left_action_type";
    public static final String RIGHT_IDEM_ID = "right_item_id";
    public static final String RIGHT_ACTION_TYPE = "right_action_type";


    @DatabaseField(columnName = LEFT_IDEM_ID)
    private int leftItemId;
    @DatabaseField(columnName = LEFT_ACTION_TYPE)
    private int leftActionType;
    @DatabaseField(columnName = RIGHT_IDEM_ID)
    private int rightItemId;
    @DatabaseField(columnName = RIGHT_ACTION_TYPE)
    private int rightActionType;
    @DatabaseField(columnName = ORDER)
    private int order;


    public int getLeftItemId()
    {
        return leftItemId;
    }

    public void setLeftItemId(int leftItemId)
    {
        this.leftItemId = leftItemId;
    }

    public int getLeftActionType()
    {
        return leftActionType;
    }

    public void setLeftActionType(int leftActionType)
    {
        this.leftActionType = leftActionType;
    }

    public int getRightItemId()
    {
        return rightItemId;
    }

    public void setRightItemId(int rightItemId)
    {
        this.rightItemId = rightItemId;
    }

    public int getRightActionType()
    {
        return rightActionType;
    }

    public void setRightActionType(int rightActionType)
    {
        this.rightActionType = rightActionType;
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }
}
