/*
 * Holds the shared fields of a persisted message: id, text, author id and names, creation time,
 * message type, parent message id, favorite flag and an optional image reference. ORMLite maps
 * them to columns in the tables of subclasses such as MMOtherModel. Sorting with compareTo puts
 * the newest creation time first. reactionsCount has no column annotation, so it lives only in
 * memory and starts at -1.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;

/**
 * Matchmaking base model (almost absolutely base)
 */
public class MMBasemodel implements Comparable<MMBasemodel> {

    public static final String ID_COLUMN = "_id";
    public static final String MESSAGE_TYPE_COLUMN = "messageType";
    public static final String AUTHOR_ID_COLUMN = "author_id";
    public static final String FOREIGN_AUTHOR_COLUMN = "foreignauthor";
    public static final String PARENT_MSG_ID_COLUMN = "parent_msg_id";
    public static final String TEXT_COLUMN = "text";
    public static final String CREATED_COLUMN = "created";
    public static final String AUTHOR_NAME_COLUMN = "authorname";
    public static final String FAVORITE_COLUMN = "favorite";
    public static final String IMAGE_COLUMN = "image";
    public static final String REACTIONS_COUNT_COLUMN = "reactionsCount";

    /**
     * The primary key is supplied by the caller rather than generated, so setId must be called
     * before the row is saved.
     */
    @DatabaseField(columnName = ID_COLUMN, id = true)
    private int id;

    @DatabaseField(columnName = TEXT_COLUMN)
    private String text;

    @DatabaseField(columnName = FOREIGN_AUTHOR_COLUMN)
    private String foreignauthor;

    @DatabaseField(columnName = AUTHOR_NAME_COLUMN)
    private String authorname;

    @DatabaseField(columnName = CREATED_COLUMN)
    private long created;

    @DatabaseField(columnName = MESSAGE_TYPE_COLUMN)
    private int messageType;

    @DatabaseField(columnName = AUTHOR_ID_COLUMN)
    private int authorId;

    @DatabaseField(columnName = PARENT_MSG_ID_COLUMN)
    private int parentMessageId;

    @DatabaseField(columnName = FAVORITE_COLUMN)
    private boolean favorite;

    /**
     * Unlike the density fields of LooknFeelImage, this foreign reference has no
     * foreignAutoCreate, so the referenced ImageModel is not inserted automatically.
     */
    @DatabaseField(columnName = IMAGE_COLUMN, foreign = true, foreignColumnName = ID_COLUMN)
    private ImageModel image;

    private int reactionsCount = -1;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getForeignauthor() {
        return foreignauthor;
    }

    public void setForeignauthor(String foreignauthor) {
        this.foreignauthor = foreignauthor;
    }

    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public int getParentMessageId() {
        return parentMessageId;
    }

    public void setParentMessageId(int parentMessageId) {
        this.parentMessageId = parentMessageId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Compares the other model's time against this one, so the order is descending. If this was
     * created at 100 and the other at 200, 200.compareTo(100) is positive and this model sorts
     * after the newer one. Boxed Long comparison avoids overflow from subtracting timestamps, and
     * a null argument throws NullPointerException.
     */
    @Override
    public int compareTo(MMBasemodel model) {
        final Long time1 = getCreated();
        Long time2 = model.getCreated();
        return time2.compareTo(time1);
    }

    public ImageModel getImage() {
        return image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reuses an existing ImageModel and only replaces its id, so any reference returned earlier by
     * getImage changes too.
     */
    public void setImage(int imageId) {
        if (this.image == null) {
            this.image = new ImageModel();
        }
        this.image.setId(imageId);
    }

    public int getReactionsCount() {
        return reactionsCount;
    }

    public void setReactionsCount(int reactionsCount) {
        this.reactionsCount = reactionsCount;
    }
}
