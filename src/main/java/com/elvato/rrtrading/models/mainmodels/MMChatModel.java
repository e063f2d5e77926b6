package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite database model
 */
@DatabaseTable(tableName = MMChatModel.TABLE_NAME)
public class MMChatModel extends MMBasemodel {

    /**
     * Private messages between two users: the author (author_id) and the recipient.
     */
    public static final String TABLE_NAME = "MMChatModel";
    public static final String RECIPIENT_ID_COLUMN = "recipient_id";
    public static final String RECIPIENT_NAME_COLUMN = "recipientname";
    public static final String ALREADY_READ_COLUMN = "already_read";

    @DatabaseField(columnName = RECIPIENT_ID_COLUMN)
    private int recipientId;

    @DatabaseField(columnName = RECIPIENT_NAME_COLUMN)
    private String recipientName;

    /**
     * False for a message stored by a sync; the chat screen sets it once the message is shown.
     */
    @DatabaseField(columnName = ALREADY_READ_COLUMN)
    private boolean alreadyRead;

    public int getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(int recipientId) {
        this.recipientId = recipientId;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public boolean isAlreadyRead() {
        return alreadyRead;
    }

    public void setAlreadyRead(boolean alreadyRead) {
        this.alreadyRead = alreadyRead;
    }

    /**
     * Oldest first: the chat stacks its lines from the bottom, the newest next to the input.
     */
    @Override
    public int compareTo(MMBasemodel model) {
        return Long.compare(getCreated(), model.getCreated());
    }
}
