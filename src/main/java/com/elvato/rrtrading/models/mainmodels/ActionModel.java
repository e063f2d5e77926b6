/*
 * Holds one row of the BeaconActions table, which describes an action: its type, whether and how
 * often it repeats, the text and link to show, a content page id and a module target. Apart from
 * getRepeatIntervalMilliseconds, the accessors read and write the mapped fields directly. The
 * public column-name constants are the same strings the annotations use, so queries can refer to
 * columns without repeating literals. The nested enum gives each action type a fixed int code and
 * looks a type up from that code.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

@DatabaseTable(tableName = ActionModel.TABLE_NAME)
public class ActionModel extends BaseDBModel {

    public static final String TABLE_NAME = "BeaconActions";

    public static final String ACTION_TYPE_COLUMN = "type";

    public static final String ACTION_REPEATABLE = "repeatable";

    public static final String ACTION_PERIOD_COLUMN = "repeat_interval";

    public static final String ACTION_TITLE_COLUMN = "title";

    public static final String ACTION_MESSAGE_COLUMN = "message";

    public static final String ACTION_LINK_COLUMN = "link";

    public static final String ACTION_CONTENT_PAGE_ID = "contentPageId";

    public static final String ACTION_SAVE_TO_DB = "save_to_db";

    public static final String MODULE_ACTION_TYPE_COLUMN = "moduleActionType";

    public static final String MODULE_ITEM_ID_COLUMN = "moduleItemId";

    /**
     * ORMLite's default persister writes an enum by its constant name, not by intRepresentation,
     * so renaming a constant stops stored rows from mapping back to it.
     */
    @DatabaseField(columnName = ACTION_TYPE_COLUMN)
    private ActionType actionType;

    @DatabaseField(columnName = ACTION_REPEATABLE)
    private boolean repeatable;

    /**
     * getRepeatIntervalMilliseconds treats this stored value as seconds.
     */
    @DatabaseField(columnName = ACTION_PERIOD_COLUMN)
    private int repeatInterval;

    @DatabaseField(columnName = ACTION_TITLE_COLUMN)
    private String actionTitle;

    @DatabaseField(columnName = ACTION_MESSAGE_COLUMN)
    private String actionMessage;

    @DatabaseField(columnName = ACTION_LINK_COLUMN)
    private String link;

    @DatabaseField(columnName = ACTION_CONTENT_PAGE_ID)
    private int contentPageId;

    @DatabaseField(columnName = ACTION_SAVE_TO_DB)
    private boolean needSaveToDb;

    @DatabaseField(columnName = MODULE_ACTION_TYPE_COLUMN)
    private int moduleActionType;

    @DatabaseField(columnName = MODULE_ITEM_ID_COLUMN)
    private String moduleItemId;

    public ActionModel() {
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    /**
     * Multiplies in int arithmetic, so 60 gives 60000. Values above 2147483 overflow and come out
     * negative or wrapped.
     */
    public int getRepeatIntervalMilliseconds() {
        return repeatInterval * 1000;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getActionMessage() {
        return actionMessage;
    }

    public void setActionMessage(String actionMessage) {
        this.actionMessage = actionMessage;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getContentPageId() {
        return contentPageId;
    }

    public void setContentPageId(int contentPageId) {
        this.contentPageId = contentPageId;
    }

    /**
     * The accessor names differ from the field and column: this reads needSaveToDb, which is
     * stored in the save_to_db column.
     */
    public boolean isNeedSaveNotificationToDb() {
        return needSaveToDb;
    }

    public void setNeedSaveNotificationToDb(boolean saved) {
        needSaveToDb = saved;
    }

    public int getModuleActionType() {
        return moduleActionType;
    }

    public void setModuleActionType(int type) {
        moduleActionType = type;
    }

    public String getModuleItemId() {
        return moduleItemId;
    }

    public void setModuleItemId(String id) {
        moduleItemId = id;
    }

    /**
     * The int codes run from 1 to 8 in declaration order. No constant uses 0.
     */
    public enum ActionType {

        ACTION_NOTIFICATION(1),
        ACTION_LOAD_URL(2),
        ACTION_PLAY_AUDIO(3),
        ACTION_PLAY_VIDEO(4),
        ACTION_SHOW_IMAGE(5),
        ACTION_SHOW_CONTENT_PAGE(6),
        ACTION_OPEN_MODULE_ITEM(7),
        ACTION_NEAR_ME(8);

        private int intRepresentation;

        private ActionType(int intRepresentation) {
            this.intRepresentation = intRepresentation;
        }

        public int getIntRepresentation() {
            return intRepresentation;
        }

        /**
         * Scans values() in declaration order and returns the first constant with a matching code.
         * For example, 7 gives ACTION_OPEN_MODULE_ITEM, while 0 or 9 give null, which callers must
         * handle.
         */
        public static ActionType getActionTypeByIntValue(int intRepresentation) {
            ActionType[] array = values();
            for (ActionType type : array) {
                if (type.getIntRepresentation() == intRepresentation) {
                    return type;
                }
            }
            return null;
        }
    }
}
