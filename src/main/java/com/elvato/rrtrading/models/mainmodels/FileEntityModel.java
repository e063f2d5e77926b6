/*
 * Maps a row of the FileEntities table through ORMLite: a link, a foreign category id, an update
 * flag, and collections for localizations and for user-group and device relation rows. The title
 * comes from the current localization and decides visibility, and the relation collections are
 * returned unchanged through their getters.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.FileEntityLocalization;
import com.elvato.rrtrading.models.relations.FileEntityDevice;
import com.elvato.rrtrading.models.relations.FileEntityUserGroup;

/**
 * Model for describing file entity
 */
@SuppressWarnings("unused")
@DatabaseTable(tableName = FileEntityModel.TABLE_NAME)
public class FileEntityModel extends BaseLocalizableModel<FileEntityLocalization> {
    public static final String TABLE_NAME = "FileEntities";
    public static final String CATEGORY_COLUMN = "categoryId";
    public static final String LINK_COLUMN = "link";

    public static final String IS_NEED_UPDATE = "isNeedUpdate";

    @DatabaseField(columnName = LINK_COLUMN)
    private String link;

    /**
     * Only the category's _id is stored, in the categoryId column.
     */
    @DatabaseField(columnName = CATEGORY_COLUMN, foreign = true, foreignColumnName = "_id")
    private CategoryModel category;

    @ForeignCollectionField
    private ForeignCollection<FileEntityLocalization> localizationsFields;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public CategoryModel getCategory() {
        return category;
    }

    /**
     * Builds a placeholder CategoryModel holding only the id when none is attached; an attached
     * one has its id changed in place.
     */
    public void setCategory(int categoryId) {
        if(category == null){
            category = new CategoryModel();
        }
        category.setId(categoryId);
    }

    @ForeignCollectionField
    private ForeignCollection<FileEntityUserGroup> foreignUserGroups;

    @ForeignCollectionField
    private ForeignCollection<FileEntityDevice> foreignDevices;

    @Override
    public ForeignCollection<FileEntityLocalization> getLocalizationFields() {
        return localizationsFields;
    }

    public ForeignCollection<FileEntityUserGroup> getForeignUserGroups() {
        return foreignUserGroups;
    }

    public ForeignCollection<FileEntityDevice> getForeignDevices() {
        return foreignDevices;
    }

    @Override
    public boolean isVisible() {
        // An empty title, from a missing localization or an empty or null title, makes the file
        // entity invisible.
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public String getTitle(){
        // checkCurrentLocalization must run before currentLocalization is read; a null
        // localization yields an empty string instead of null.
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    /**
     * Stored in the isNeedUpdate column and false until set.
     */
    @DatabaseField(columnName = IS_NEED_UPDATE)
    private boolean isNeedUpdate;

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setIsNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }
}
