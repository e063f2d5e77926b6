/*
 * Holds one row of the Albums table: a title, a sequence position and a cover image reference.
 * compareTo sorts albums by position and then by title. Image references are stored by the image's
 * _id.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

@DatabaseTable(tableName = AlbumModel.TABLE_NAME)
public class AlbumModel extends BaseDBModel implements Comparable<AlbumModel> {

    public static final String TABLE_NAME = "Albums";

    public static final String TITLE_COLUMN = "title";

    public static final String IMAGE_COLUMN = "image";

    public static final String ORDER_COLUMN = "sequence";

    @DatabaseField(columnName = TITLE_COLUMN)
    private String title;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    /**
     * The cover image is kept as a foreign _id with a -1 column default. foreignAutoCreate inserts
     * an ImageModel that has no id yet when the album row is created.
     */
    @DatabaseField(columnName = IMAGE_COLUMN, foreign = true, foreignAutoCreate = true, foreignColumnName = "_id", defaultValue = "-1")
    public ImageModel image;

    public AlbumModel() {

    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ImageModel getImage() {
        return image;
    }

    /**
     * Creates an empty ImageModel only if none is held, then sets its id. An ImageModel already
     * attached is changed in place.
     */
    public void setImage(int image) {
        if (this.image == null) {
            this.image = new ImageModel();
        }
        this.image.setId(image);
    }

    /**
     * Sorts by sequence first. Ties are broken by case-insensitive title; an empty title sorts
     * before any non-empty title.
     */
    @Override
    public int compareTo(AlbumModel album) {
        int otherOrder = album.getOrder();
        int currentOrder = getOrder();
        int result = currentOrder < otherOrder ? -1 : currentOrder == otherOrder ? 0 : 1;
        if (result == 0) {
            String title = getTitle();
            String otherTitle = album.getTitle();
            // Null titles are replaced with an empty string, so a tie never throws. With equal
            // sequence 3, "apple" sorts before "Zoo" because case is ignored.
            result = (title == null ? "" : title).compareToIgnoreCase(otherTitle == null ? "" : otherTitle);
        }
        return result;
    }
}
