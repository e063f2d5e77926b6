/*
 * Base ORMLite entity keyed by an integer primary key in the _id column, with equality and hashing
 * both derived from that key alone.
 */
package com.elvato.rrtrading.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class BaseDBModel {
    public static final String ID_COLUMN = "_id";

    @DatabaseField(columnName = ID_COLUMN, id = true)
    private int _id;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires identical runtime classes, so instances of two different subclasses that share
        // id 5 are never equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        BaseDBModel that = (BaseDBModel) obj;

        if (_id != that._id) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return _id;
    }
}
