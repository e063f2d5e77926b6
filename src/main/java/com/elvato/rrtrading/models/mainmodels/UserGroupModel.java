/*
 * Maps one row of the UserGroups table, with its per-language titles in a foreign collection.
 * getTitle takes the title from the current localization chosen by the inherited
 * checkCurrentLocalization, or returns an empty string when there is none. isVisible and toString
 * both build on getTitle, and compareTo orders groups by the ord column and then by title.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.UserGroupLocalization;

/**
 * Model class for UserGroups db table.
 */
@DatabaseTable(tableName = UserGroupModel.TABLE_NAME)
public class UserGroupModel extends BaseLocalizableModel<UserGroupLocalization> implements
        Comparable<UserGroupModel> {

    public static final String TABLE_NAME = "UserGroups";

    public static final String ORDER_COLUMN = "ord";

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @ForeignCollectionField
    private ForeignCollection<UserGroupLocalization> localizationsFields;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public ForeignCollection<UserGroupLocalization> getLocalizationFields() {
        return localizationsFields;
    }

    @Override
    public boolean isVisible() {
        return !TextUtils
                .isEmpty(getTitle());
    }

    @Override
    public int compareTo(UserGroupModel another) {
        // A smaller order sorts first: order 2 against 5 gives -3. Equal orders fall back to a
        // case-sensitive title comparison, so "Beta" sorts before "alpha" because uppercase
        // letters compare lower.
        int res = order - another.order;

        if (res == 0) {
            res = getTitle().compareTo(another.getTitle());
        }

        return res;
    }

    @Override
    public String getTitle() {
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
