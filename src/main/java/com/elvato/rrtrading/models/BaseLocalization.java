package com.elvato.rrtrading.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Base of the localization rows: one row per owner and language. The rows have no _id column,
 * only the generated id, so joins of a model with its localization keep a single _id.
 */
@DatabaseTable
public abstract class BaseLocalization extends ManyToManyRelation {
    public static final String LANGUAGE_COLUMN = "language";

    @DatabaseField(columnName = LANGUAGE_COLUMN)
    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Points the row at its owner by the owner's id.
     */
    public abstract void setOwnerId(int ownerId);
}
