/*
 * Persists one look-and-feel attribute whose value is a single string in the parameter column. The
 * TYPE_ constants name the parameter kinds, such as sponsor feed animation settings and the home
 * button type; this class never reads them.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLFAttribute;

/**
 * ORMLite database model
 */
@DatabaseTable(tableName = LooknFeelParameter.TABLE_NAME)
public class LooknFeelParameter extends BaseLFAttribute {

    public static final String TABLE_NAME = "LooknFeelParameters";
    public static final String PARAMETER_COLUMN = "parameter";

    public static final int TYPE_SPONSOR_FEED_TURN_ON_ANIMATION = 1;
    public static final int TYPE_SPONSOR_FEED_ANIMATION_INTERVAL = 2;
    public static final int TYPE_SPONSOR_FEED_DISPLAYED_ITEMS = 3;
    public static final int TYPE_HOME_BUTTON_TYPE = 4;

    /**
     * Every kind is stored as text, so numeric settings such as an interval or an item count must
     * be parsed by the reader.
     */
    @DatabaseField(columnName = PARAMETER_COLUMN)
    private String parameter;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

}
