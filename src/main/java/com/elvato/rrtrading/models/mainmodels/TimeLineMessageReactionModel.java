/*
 * Maps a reaction row in the "TimeLineMessageReactie" table. It uses the same message, user_id,
 * postedAt and is_flaged column names as TimeLineMessageModel, but extends BaseDBModel and has no
 * localization. It is tied to a message only through the parentMessageId integer.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

import java.util.Date;

@DatabaseTable(tableName = TimeLineMessageReactionModel.TABLE_NAME)
public class TimeLineMessageReactionModel extends BaseDBModel {

	public static final String TABLE_NAME = "TimeLineMessageReactie";
	public static final String MESSAGE_COLUMN = "message";
	public static final String USER_ID_COLUMN = "user_id";
	public static final String PARENT_MESSAGE_ID = "parent_message_id";
	public static final String POSTED_AD_COLUMN = "postedAt";
	public static final String IS_FLAGGED_COLUMN = "is_flaged";

	@DatabaseField(columnName = MESSAGE_COLUMN)
	private String message;
	@DatabaseField(columnName = USER_ID_COLUMN)
	private int userId;
	/**
	 * This is a plain int column, not an ORMLite foreign field, so loading a reaction does not
	 * load the referenced message. Callers look that message up by this id themselves.
	 */
	@DatabaseField(columnName = PARENT_MESSAGE_ID)
	private int parentMessageId;
	/**
	 * This Date is stored by ORMLite using its default handling for java.util.Date, as in
	 * TimeLineMessageModel.
	 */
	@DatabaseField(columnName = POSTED_AD_COLUMN)
	private Date postedAt;

	/**
	 * The flagged marker is stored per reaction, independently of the flag on the message it
	 * belongs to.
	 */
	@DatabaseField(columnName = IS_FLAGGED_COLUMN)
	private boolean flagged;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getParentMessageId() {
		return parentMessageId;
	}

	public void setParentMessageId(int parentMessageId) {
		this.parentMessageId = parentMessageId;
	}

	public Date getPostedAt() {
		return postedAt;
	}

	public void setPostedAt(Date postedAt) {
		this.postedAt = postedAt;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
}
