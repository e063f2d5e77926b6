package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDoubleCompIdDBModel;

/**
 * ORMLite database model
 */
@DatabaseTable(tableName = MMUserRatingsModel.TABLE_NAME)
public class MMUserRatingsModel extends BaseDoubleCompIdDBModel {

    public static final String TABLE_NAME = "MMUserRatings";
    public static final String THIS_USER_COLUMN = "this_user";
    public static final String OTHER_USER_COLUMN = "other_user";
    public static final String RATING_COLUMN = "rating";
    public static final String LIKE_STATUS_COLUMN = "like_status";
    public static final String COMMITTED_COLUMN = "committed";
    public static final String STATUS_UPLOADED_COLUMN = "status_uploaded";

    /**
     * The current user's answer to a suggested user. Stored by name; the queries compare
     * like_status with these names. getApiJsonValue is the value the server takes as "state".
     */
    public enum LikeDislikeStatus {
        NOT_CHOSEN(0), LIKED(1), DISLIKED(2);

        private final int apiJsonValue;

        LikeDislikeStatus(int apiJsonValue) {
            this.apiJsonValue = apiJsonValue;
        }

        public int getApiJsonValue() {
            return apiJsonValue;
        }
    }

    @DatabaseField(columnName = THIS_USER_COLUMN)
    private int thisUserId;

    /**
     * Only the other user's _id is stored.
     */
    @DatabaseField(columnName = OTHER_USER_COLUMN, foreign = true, foreignColumnName = "_id")
    private MMUserModel otherUser;

    /**
     * How well the other user matches the current one, as the server rates it.
     */
    @DatabaseField(columnName = RATING_COLUMN)
    private int rating;

    @DatabaseField(columnName = LIKE_STATUS_COLUMN)
    private LikeDislikeStatus likeStatus = LikeDislikeStatus.NOT_CHOSEN;

    /**
     * Set once the user has confirmed the chosen status.
     */
    @DatabaseField(columnName = COMMITTED_COLUMN)
    private boolean committed;

    /**
     * Set once a committed status has reached the server.
     */
    @DatabaseField(columnName = STATUS_UPLOADED_COLUMN)
    private boolean statusUploaded;

    /**
     * Needed by ORMLite. otherUser stays null until loaded, and getIdPart2 throws
     * NullPointerException until then.
     */
    public MMUserRatingsModel() {
    }

    public MMUserRatingsModel(int thisUserId, int otherUserId, int rating) {
        this.thisUserId = thisUserId;
        this.otherUser = new MMUserModel();
        this.otherUser.setId(otherUserId);
        this.rating = rating;
    }

    /**
     * The row is identified by the pair (thisUserId, other user's id), e.g. "5_9" for user 5
     * rating user 9.
     */
    @Override
    protected int getIdPart1() {
        return thisUserId;
    }

    @Override
    protected int getIdPart2() {
        return otherUser.getId();
    }

    public int getThisUserId() {
        return thisUserId;
    }

    public MMUserModel getOtherUserId() {
        return otherUser;
    }

    public int getRating() {
        return rating;
    }

    public LikeDislikeStatus getLikeStatus() {
        return likeStatus;
    }

    public boolean isCommitted() {
        return committed;
    }

    public boolean wasLikeStatusUploaded() {
        return statusUploaded;
    }
}
