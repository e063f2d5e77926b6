/*
 * Records a match between the current user's id and another user, stored as a foreign MMUserModel
 * reference, with a flag marking it as new. The two ids supply the parts of the composite id that
 * BaseDoubleCompIdDBModel reads through getIdPart1 and getIdPart2, so the other user must be set
 * first.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDoubleCompIdDBModel;

/**
 * ORMLite database model
 */
@DatabaseTable(tableName = MMUserMatchesModel.TABLE_NAME)
public class MMUserMatchesModel extends BaseDoubleCompIdDBModel {

    public static final String TABLE_NAME = "MMUserMatches";
    public static final String IS_NEW_COLUMN = "is_new";
    public static final String THIS_USER_COLUMN = "this_user";
    public static final String OTHER_USER_COLUMN = "other_user";

    @DatabaseField(columnName = THIS_USER_COLUMN)
    private int thisUserId;

    @DatabaseField(columnName = OTHER_USER_COLUMN, foreign = true, foreignColumnName = "_id")
    private MMUserModel otherUser;

    @DatabaseField(columnName = IS_NEW_COLUMN)
    private boolean isNew;

    /**
     * Used by ORMLite; otherUser stays null until a setter runs or a row is loaded.
     */
    public MMUserMatchesModel() {
    }

    /**
     * Builds a placeholder MMUserModel that holds only the other user's id, enough for the foreign
     * key.
     */
    public MMUserMatchesModel(int thisUserId, int otherUserId, boolean isNew) {
        this.thisUserId = thisUserId;
        this.otherUser = new MMUserModel();
        this.otherUser.setId(otherUserId);
        this.isNew = isNew;
    }

    @Override
    protected int getIdPart1() {
        return thisUserId;
    }

    /**
     * Throws NullPointerException while otherUser is null, for example after the no-arg
     * constructor with no setter called.
     */
    @Override
    protected int getIdPart2() {
        return otherUser.getId();
    }

    public int getThisUserId() {
        return thisUserId;
    }

    public void setThisUserId(int thisUserId) {
        this.thisUserId = thisUserId;
    }

    public MMUserModel getOtherUser() {
        return otherUser;
    }

    public void setOtherUser(MMUserModel otherUser) {
        this.otherUser = otherUser;
    }

    /**
     * An existing MMUserModel is reused and its id overwritten, so an object passed earlier to
     * setOtherUser(MMUserModel) is changed too.
     */
    public void setOtherUser(int otherUserId) {
        if (this.otherUser == null) {
            this.otherUser = new MMUserModel();
        }
        this.otherUser.setId(otherUserId);
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
