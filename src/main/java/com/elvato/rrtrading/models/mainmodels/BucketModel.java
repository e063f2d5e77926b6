/*
 * Maps a bucket-list goal to the Buckets table through ORMLite: its title, progress, flags,
 * priority, owner, image and dates. Every field is a column with a getter and setter, except
 * isCompleted and userToken, which have only setters here. The class keeps no rule across fields,
 * so status and isCompleted are set separately and neither changes the other.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

import java.util.Date;

/**
 * A goal of a user's bucket list. Goals of a user without a networking account (user_id 0) are
 * told apart by the user token they were loaded with.
 */
@DatabaseTable(tableName = BucketModel.TABLE_NAME)
public class BucketModel extends BaseDBModel {

    public static final String TABLE_NAME = "Buckets";
    public static final String TITLE_COLUMN = "title";
    /**
     * Progress in percent, 0 to 100.
     */
    public static final String STATUS_COLUMN = "status";
    public static final String IS_COMPLETED_COLUMN = "isCompleted";
    public static final String IS_PRIVATE_COLUMN = "isPrivate";
    public static final String DESCRIPTION_COLUMN = "description";
    public static final String PRIORITY_COLUMN = "priority";
    public static final String USER_ID_COLUMN = "user_id";
    public static final String USER_TOKEN_COLUMN = "userToken";
    public static final String IMAGE_ID_COLUMN = "imageId";
    public static final String IMAGE_URL_COLUMN = "imageUrl";
    public static final String DUE_DATE_COLUMN = "dueDate";
    public static final String ACHIEVED_DATE_COLUMN = "achievedDate";

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;
    /**
     * Being an int, it reads 0 on a new object; the 0-to-100 range is not enforced, so
     * setStatus(150) is stored as 150.
     */
    @DatabaseField(columnName = STATUS_COLUMN)
    private int status;
    /**
     * Separate from status: setIsCompleted(true) leaves status untouched, so a goal can be
     * completed at 40 percent unless status is also set.
     */
    @DatabaseField(columnName = IS_COMPLETED_COLUMN)
    private boolean isCompleted;
    @DatabaseField(columnName = IS_PRIVATE_COLUMN)
    private boolean isPrivate;
    @DatabaseField(columnName = DESCRIPTION_COLUMN)
    private String description;
    /**
     * Stored as given; the class does not define which way a higher priority ranks.
     */
    @DatabaseField(columnName = PRIORITY_COLUMN)
    private int priority;
    /**
     * An int defaulting to 0, so a goal whose user id is never set falls into the no-account case
     * described above.
     */
    @DatabaseField(columnName = USER_ID_COLUMN)
    private int userId;
    @DatabaseField(columnName = USER_TOKEN_COLUMN)
    private String userToken;
    /**
     * Id of the goal's image file, 0 when it has none.
     */
    @DatabaseField(columnName = IMAGE_ID_COLUMN)
    private int imageId;
    /**
     * Independent of imageId: setting one leaves the other as it was.
     */
    @DatabaseField(columnName = IMAGE_URL_COLUMN)
    private String imageUrl;
    /**
     * Null when the goal has no due date.
     */
    @DatabaseField(columnName = DUE_DATE_COLUMN)
    private Date dueDate;
    /**
     * Null until set; marking a goal completed does not fill this date.
     */
    @DatabaseField(columnName = ACHIEVED_DATE_COLUMN)
    private Date achievedDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getAchievedDate() {
        return achievedDate;
    }

    public void setAchievedDate(Date achievedDate) {
        this.achievedDate = achievedDate;
    }
}
