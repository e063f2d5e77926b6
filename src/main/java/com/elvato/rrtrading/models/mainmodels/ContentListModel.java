/*
 * Holds one entry of a content list. Each entry has a content type, a content string, a display
 * order, parent and event ids, and a submodule reference stored by _id. The title comes from the
 * current ContentListLocalization, and an entry is visible only when that title is non-empty.
 * Through ActionTypeItemInterface, the entry exposes its submodule and takes its action type from
 * that submodule.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ActionTypeItemInterface;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.ContentListLocalization;

@DatabaseTable(tableName = ContentListModel.TABLE_NAME)
public class ContentListModel extends BaseLocalizableModel<ContentListLocalization> implements ActionTypeItemInterface {

    public static final String TABLE_NAME = "Contentlist";

    public static final String CONTENT_COLUMN = "content";

    public static final String CONTENT_TYPE_COLUMN = "content_type";

    public static final String SUBMODULE_COLUMN = "submoduleId";

    /**
     * The column name is _order, not order. Queries must use this constant.
     */
    public static final String ORDER_COLUMN = "_order";

    public static final String PARENT_ID_COLUMN = "parentId";

    public static final String EVENT_ID_COLUMN = "eventId";

    /**
     * A fixed list of five column names for projected queries. CONTENT_TYPE_COLUMN and
     * CONTENT_COLUMN are referenced by constant, while the other three are literals and do not
     * follow renames.
     */
    public static final String[] COLUMN_NAMES_TO_SELECT = {"_id", "image", "localized_title", ContentListModel.CONTENT_TYPE_COLUMN, CONTENT_COLUMN};

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @DatabaseField(columnName = CONTENT_TYPE_COLUMN)
    private ContentType contentType;

    @DatabaseField(columnName = CONTENT_COLUMN)
    private String content;

    @DatabaseField(columnName = SUBMODULE_COLUMN, foreign = true, foreignColumnName = "_id")
    private SubmoduleModel submodule;

    /**
     * parentId and eventId are plain ints rather than foreign references, so an unset value reads
     * back as 0.
     */
    @DatabaseField(columnName = PARENT_ID_COLUMN)
    private int parentId;

    @DatabaseField(columnName = EVENT_ID_COLUMN)
    private int eventId;

    /**
     * ORMLite fills this collection of localization rows. getLocalizationFields returns it for the
     * base class's localization lookup.
     */
    @ForeignCollectionField
    private ForeignCollection<ContentListLocalization> localization;

    public ContentListModel() {
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<ContentListLocalization> getLocalizationFields() {
        return localization;
    }

    @Override
    public String getTitle() {
        this.checkCurrentLocalization();
        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    @Override
    public SubmoduleModel getSubmodule() {
        return submodule;
    }

    @Override
    public void setSubmodule(SubmoduleModel submodule) {
        this.submodule = submodule;
    }

    /**
     * Creates an empty SubmoduleModel as an id holder if none is held, otherwise changes the id of
     * the existing object in place.
     */
    public void setSubmodule(int submodule) {
        if (this.submodule == null) {
            this.submodule = new SubmoduleModel();
        }
        this.submodule.setId(submodule);
    }

    @Override
    public int getOptActionType() {
        // Returns 0 when no submodule is set. Otherwise it returns the submodule's action type
        // without checking it.
        return submodule != null ? submodule.getActionType() : 0;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * With ORMLite's default enum persister these values are stored by name. Renaming a constant
     * breaks existing rows, while reordering them does not.
     */
    public enum ContentType {WEB_CONTAINER, CONTENT_PAGE, MODULE, SPECIAL, CATEGORY, DIVIDER}
}
