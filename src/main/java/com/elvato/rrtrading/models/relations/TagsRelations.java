package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;

/**
 * Links a tag to an item, qualified by the item's actionType, through plain int ids.
 */
@DatabaseTable(tableName = TagsRelations.TABLE_NAME)
public class TagsRelations extends ManyToManyRelation
{
    public static final String TABLE_NAME = "TagsRelations";
    public static final String TAG_ID_COLUMN = "tagId";
    public static final String ITEM_ID_COLUMN = "itemId";
    public static final String ACTION_TYPE_COLUMN = "actionType";
    /**
     * "ord", as in PdfRelations; the queries sort the tags of an item by it.
     */
    public static final String ORDER_COLUMN = "ord";

    @DatabaseField(columnName = TAG_ID_COLUMN)
    private int tagId;
    @DatabaseField(columnName = ITEM_ID_COLUMN)
    private int itemId;
    @DatabaseField(columnName = ACTION_TYPE_COLUMN)
    private int actionType;
    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    public void setTagId(int tagId)
    {
        this.tagId = tagId;
    }

    public int getItemId()
    {
        return itemId;
    }

    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }

    public void setActionType(int actionType)
    {
        this.actionType = actionType;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }
}
