/*
 * Maps a timeline message row in the "TimeLineMessages" table. The message text, author id, cheer
 * state and count, reaction count, posting time and a flagged marker are all plain columns, and a
 * localization collection is kept alongside. Unlike the other localizable models here, it is
 * always visible and its title is always null, so callers that display or sort by title must
 * handle null.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.TimeLineMessageLocalization;

import java.util.Date;

@DatabaseTable(tableName = TimeLineMessageModel.TABLE_NAME)
public class TimeLineMessageModel extends BaseLocalizableModel<TimeLineMessageLocalization> {

	public static final String TABLE_NAME = "TimeLineMessages";
	public static final String MESSAGE_COLUMN = "message";
	public static final String USER_ID_COLUMN = "user_id";
	public static final String CHEERS_COLUMN = "cheers";
	public static final String CHEERS_COUNT_COLUMN = "cheers_count";
	public static final String REACTIONS_COLUMN = "reactions";
	public static final String POSTED_AD_COLUMN = "postedAt";
	public static final String IS_FLAGGED_COLUMN = "is_flaged";

	/**
	 * The message text is a plain column and is not read through the localization rows.
	 */
	@DatabaseField(columnName = MESSAGE_COLUMN)
	private String message;
	@DatabaseField(columnName = USER_ID_COLUMN)
	private int userId;
	@DatabaseField(columnName = CHEERS_COLUMN)
	// does current user cheers for this message
	private boolean cheers;
	@DatabaseField(columnName = CHEERS_COUNT_COLUMN)
	// how many users cheers for this message
	private int cheersCount;
	@DatabaseField(columnName = REACTIONS_COLUMN)
	private int reactions;
	/**
	 * This Date is stored by ORMLite using its default handling for java.util.Date.
	 */
	@DatabaseField(columnName = POSTED_AD_COLUMN)
	private Date postedAt;
	/**
	 * These localized rows are returned by getLocalizationFields(), but getTitle in this class
	 * does not read them.
	 */
	@ForeignCollectionField(columnName = "owner")
	private ForeignCollection<TimeLineMessageLocalization> localizationFields;

	@DatabaseField(columnName = IS_FLAGGED_COLUMN)
	private boolean flagged;

	@Override
	public boolean isVisible() {
		// A message is visible regardless of its contents, localization or flagged state.
		return true;
	}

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

	public boolean isCheers() {
		return cheers;
	}

	public void setCheers(boolean cheers) {
		this.cheers = cheers;
	}

	public int getCheersCount() {
		return cheersCount;
	}

	public void setCheersCount(int cheersCount) {
		this.cheersCount = cheersCount;
	}

	public int getReactions() {
		return reactions;
	}

	public void setReactions(int reactions) {
		this.reactions = reactions;
	}

	public Date getPostedAt() {
		return postedAt;
	}

	public void setPostedAt(Date postedAt) {
		this.postedAt = postedAt;
	}

	@Override
	public ForeignCollection<TimeLineMessageLocalization> getLocalizationFields() {
		return localizationFields;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	@Override
	public String getTitle() {
		// Always returns null rather than "", so any code that joins, compares or displays this
		// title must check for null first.
		return null;
	}

}
