/*
 * Base for ORMLite join rows keyed by a generated integer id.
 */
package com.elvato.rrtrading.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public abstract class ManyToManyRelation {
    public static final String GENERATED_ID_COLUMN = "generatedId";

    /**
     * allowGeneratedIdInsert lets an explicitly set non-zero id be inserted as it is; a zero id is
     * assigned by the database.
     */
    @DatabaseField(columnName = GENERATED_ID_COLUMN, generatedId = true, allowGeneratedIdInsert = true)
    private int generatedId;

    public int getGeneratedId() {
        return generatedId;
    }

    public void setGeneratedId(int generatedId) {
        this.generatedId = generatedId;
    }
}
