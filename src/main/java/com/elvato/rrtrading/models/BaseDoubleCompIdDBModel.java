/*
 * Base ORMLite entity whose string primary key is built from two integer parts supplied by
 * subclasses.
 */
package com.elvato.rrtrading.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Base DB Model with double composite ID.
 */
@DatabaseTable
public abstract class BaseDoubleCompIdDBModel {
    public static final String COMPOSITE_ID_COLUMN = "composite_id";

    @DatabaseField(columnName = COMPOSITE_ID_COLUMN, id = true, useGetSet = true)
    private String id;

    /**
     * With useGetSet, ORMLite reads the key through this getter, so the stored key is derived from
     * the two parts: parts 3 and 7 yield "3_7".
     */
    public String getId() {
        return getIdPart1() + "_" + getIdPart2();
    }

    public void setId(String id) {
        this.id = id;
    }

    protected abstract int getIdPart1();

    protected abstract int getIdPart2();
}
