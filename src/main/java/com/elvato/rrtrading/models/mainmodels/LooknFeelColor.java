package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLFAttribute;

/**
 * ORMLite database model
 */
@DatabaseTable(tableName = LooknFeelColor.TABLE_NAME)
public class LooknFeelColor extends BaseLFAttribute {

    public static final String TABLE_NAME = "LooknFeelColor";
    public static final String COLOR_COLUMN = "color";

    /**
     * Hex text as the server sends it; PreparedQueries.getLooknFeelColor parses it with
     * Color.parseColor.
     */
    @DatabaseField(columnName = COLOR_COLUMN)
    private String color;

    public void setColor(String color) {
        this.color = color;
    }
}
