/*
 * Maps a row of PdfRelations linking an item id and an action type to a PDF id, with an ordering
 * value. Every column is a plain int, not a foreign field, so ORMLite stores and returns the raw
 * numbers and leaves lookups of the item or PDF to the caller.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;

@DatabaseTable(tableName = PdfRelations.TABLE_NAME)
public class PdfRelations extends ManyToManyRelation
{
    public static final String TABLE_NAME = "PdfRelations";
    public static final String ITEM_ID_COLUMN = "itemId";
    public static final String PDF_ID_COLUMN = "pdfId";
    public static final String ACTION_TYPE_COLUMN = "actionType";
    /**
     * The order field is stored under the column ord, unlike the order_column used by the other
     * relation tables here.
     */
    public static final String ORDER_COLUMN = "ord";

    @DatabaseField(columnName = ITEM_ID_COLUMN)
    private int itemId;
    @DatabaseField(columnName = PDF_ID_COLUMN)
    private int pdfId;
    @DatabaseField(columnName = ACTION_TYPE_COLUMN)
    private int actionType;
    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;


    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public int getActionType()
    {
        return actionType;
    }

    public void setActionType(int actionType)
    {
        this.actionType = actionType;
    }

    public int getItemId()
    {
        return itemId;
    }

    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }

    public int getPdfId()
    {
        return pdfId;
    }

    public void setPdfId(int pdfId)
    {
        this.pdfId = pdfId;
    }

}
