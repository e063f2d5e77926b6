package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

/**
 * A submodule of the content list or of the news: only its action type is kept. News and content
 * list rows refer to it by id.
 */
@DatabaseTable(tableName = SubmoduleModel.TABLE_NAME)
public class SubmoduleModel extends BaseDBModel {

    public static final String TABLE_NAME = "Submodule";
    public static final String ACTION_TYPE_COLUMN = "actionType";

    @DatabaseField(columnName = ACTION_TYPE_COLUMN)
    private int actionType;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
