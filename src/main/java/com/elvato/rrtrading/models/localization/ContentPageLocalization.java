/*
 * ORMLite row storing a ContentPageModel's title and body text for one language, linked to the
 * page through the owner column that holds its _id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;

@DatabaseTable(tableName = ContentPageLocalization.TABLE_NAME)
public class ContentPageLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "ContentPageLocalization";

    public static final String TITLE_COLUMN = "localizedContentPageTitle";
    public static final String CONTENT_COLUMN = "localizedContentPageContent";

    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private ContentPageModel owner;

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    /**
     * Persisted under CONTENT_COLUMN and exposed only through getContent and setContent, despite
     * the field's name.
     */
    @DatabaseField(columnName = CONTENT_COLUMN)
    private String fullDescription;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return fullDescription;
    }

    public void setContent(String content) {
        this.fullDescription = content;
    }

    @Override
    public void setOwnerId(int id) {
        if (owner == null) {
            owner = new ContentPageModel();
        }
        owner.setId(id);
    }
}
