package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

/**
 * A program topic. Programs refer to it through their theme column and show its color.
 */
@DatabaseTable(tableName = ProgramTheme.TABLE_NAME)
public class ProgramTheme extends BaseDBModel {

    public static final String TABLE_NAME = "ProgramThemes";
    public static final String COLOR_COLUMN = "color";

    /**
     * Hex text as the server sends it, for example "#FF8800".
     */
    @DatabaseField(columnName = COLOR_COLUMN)
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
