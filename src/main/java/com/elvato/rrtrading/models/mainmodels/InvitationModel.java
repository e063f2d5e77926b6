package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

/**
 * ORMLite database model
 */
@DatabaseTable(tableName = InvitationModel.TABLE_NAME)
public class InvitationModel extends BaseDBModel {

    public static final String TABLE_NAME = "Invitations";
    public static final String AUTHOR_ID_COLUMN = "authorId";
    public static final String MEETING_ID_COLUMN = "meetingId";
    public static final String STATE_COLUMN = "state";
    public static final String IS_NEW_COLUMN = "is_new";
    public static final String DESCRIPTION_COLUMN = "description";

    /**
     * Answer to an invitation. The server sends 0, 1 or 2 in this order. Stored by name, and the
     * queries compare the state column with these names.
     */
    public enum State {UNKNOWN, ACCEPTED, DECLINED}

    /**
     * MMUsers id of the user who sent the invitation.
     */
    @DatabaseField(columnName = AUTHOR_ID_COLUMN)
    private int authorId;

    /**
     * Meetings id of the proposed meeting.
     */
    @DatabaseField(columnName = MEETING_ID_COLUMN)
    private int meetingId;

    @DatabaseField(columnName = STATE_COLUMN)
    private State state;

    @DatabaseField(columnName = IS_NEW_COLUMN)
    private boolean isNew;

    /**
     * The meeting's description, kept with the invitation.
     */
    @DatabaseField(columnName = DESCRIPTION_COLUMN)
    private String description;

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
