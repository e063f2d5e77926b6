/*
 * Maps a row of SavedTags pairing a tag id with an event id, an int action type and an isInEvent
 * flag. All columns are plain values rather than foreign fields, so ORMLite stores the numbers as
 * given and no tag or event object is loaded.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;

@DatabaseTable(tableName = SavedTags.TABLE_NAME)
public class SavedTags extends ManyToManyRelation
{
    public static final String TABLE_NAME = "SavedTags";
    public static final String TAG_ID_COLUMN = "tagId";
    public static final String EVENT_ID_COLUMN = "eventId";
    public static final String ACTION_TYPE_COLUMN = "actionType";
    public static final String IS_IN_EVENT_COLUMN = "isInEvent";

    @DatabaseField(columnName = TAG_ID_COLUMN)
    private int tagId;

    @DatabaseField(columnName = EVENT_ID_COLUMN)
    private int eventId;

    @DatabaseField(columnName = ACTION_TYPE_COLUMN)
    private int actionType;

    /**
     * False by default, so a row saved without calling setIsInEvent is stored with this column
     * false.
     */
    @DatabaseField(columnName = IS_IN_EVENT_COLUMN)
    private boolean isInEvent;

    public int getTagId()
    {
        return tagId;
    }

    public void setTagId(int tagId)
    {
        this.tagId = tagId;
    }

    public int getEventId()
    {
        return eventId;
    }

    public void setEventId(int eventId)
    {
        this.eventId = eventId;
    }

    public int getActionType()
    {
        return actionType;
    }

    public void setActionType(int actionType)
    {
        this.actionType = actionType;
    }

    public boolean isInEvent()
    {
        return isInEvent;
    }

    public void setIsInEvent(boolean isInEvent)
    {
        this.isInEvent = isInEvent;
    }
}
