/*
 * Maps one row of the FileEntityUserGroup join table, pairing a file entity with a user group
 * through foreign columns that hold their _id values. Either side can be set from a loaded model
 * or from an id alone. The id setters attach or reuse a placeholder that carries just the id
 * ORMLite writes.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.FileEntityModel;
import com.elvato.rrtrading.models.mainmodels.UserGroupModel;

@DatabaseTable(tableName = FileEntityUserGroup.TABLE_NAME)
public class FileEntityUserGroup extends ManyToManyRelation {

    public static final String TABLE_NAME = "FileEntityUserGroup";

    public static final String USER_GROUP_COLUMN = "userGroup";
    public static final String FILE_ENTITY_COLUMN = "fileEntity";

    @DatabaseField(columnName = USER_GROUP_COLUMN, foreign = true, foreignColumnName = "_id")
    private UserGroupModel userGroup;

    @DatabaseField(columnName = FILE_ENTITY_COLUMN, foreign = true, foreignColumnName = "_id")
    private FileEntityModel fileEntity;


    public UserGroupModel getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroupModel userGroup) {
        this.userGroup = userGroup;
    }

    public FileEntityModel getFileEntity() {
        return fileEntity;
    }

    public void setFileEntity(FileEntityModel fileEntity) {
        this.fileEntity = fileEntity;
    }

    public void setUserGroup(int id) {
        // Reuses an attached UserGroupModel and changes its id in place, so another holder of that
        // object sees the new id; otherwise it creates one holding only the id.
        if (userGroup == null) {
            userGroup = new UserGroupModel();
        }
        userGroup.setId(id);
    }

    public void setFileEntity(int id) {
        if (fileEntity == null) {
            fileEntity = new FileEntityModel();
        }
        fileEntity.setId(id);
    }

}
