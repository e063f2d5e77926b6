/*
 * Maps one row of the Pdfs table to an ORMLite entity holding a title and a link. Both are set
 * only through the setters before the row is written.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

/**
 * A PDF attached to an item. PdfRelations links it to the items by pdfId.
 */
@DatabaseTable(tableName = PdfModel.TABLE_NAME)
public class PdfModel extends BaseDBModel {

    public static final String TABLE_NAME = "Pdfs";
    public static final String TITLE_COLUMN = "title";
    /**
     * The Java field is link but its column is pdfLink, so queries must use this constant, not the
     * field name.
     */
    public static final String LINK_COLUMN = "pdfLink";

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    @DatabaseField(columnName = LINK_COLUMN)
    private String link;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
