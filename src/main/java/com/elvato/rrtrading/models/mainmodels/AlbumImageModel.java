/*
 * Links one image to one album and gives the pair a sequence position. compareTo orders these
 * links by that position, so sorting a list of them puts the album's images in sequence order.
 * isSelected is not annotated, so it lives only in memory.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

@DatabaseTable(tableName = AlbumImageModel.TABLE_NAME)
public class AlbumImageModel extends BaseDBModel implements Comparable<AlbumImageModel> {

    public static final String TABLE_NAME = "AlbumsImages";

    public static final String IMAGE_COLUMN = "image";

    public static final String ALBUM_COLUMN = "album";

    public static final String ORDER_COLUMN = "sequence";

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    /**
     * ORMLite stores only the image's _id in this column. foreignAutoCreate makes ORMLite insert
     * the ImageModel first when it has no id yet, and the column default is -1.
     */
    @DatabaseField(columnName = IMAGE_COLUMN, foreign = true, foreignAutoCreate = true, foreignColumnName = "_id", defaultValue = "-1")
    public ImageModel image;

    @DatabaseField(columnName = ALBUM_COLUMN, foreign = true, foreignColumnName = "_id")
    private AlbumModel album;

    /**
     * Not a database field, so it is false on every freshly loaded row and is never written back.
     */
    private boolean isSelected;

    public AlbumImageModel() {
    }

    public AlbumModel getAlbum() {
        return album;
    }

    /**
     * Sets only the referenced id. If no album object is held yet, it first creates an empty
     * placeholder AlbumModel. Otherwise it overwrites the id of the existing object, which also
     * changes that object for anyone else holding it.
     */
    public void setAlbum(int album) {
        if (this.album == null) {
            this.album = new AlbumModel();
        }
        this.album.setId(album);
    }

    public void setAlbum(AlbumModel album) {
        this.album = album;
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

    public void setImage(int image) {
        if (this.image == null) {
            this.image = new ImageModel();
        }
        this.image.setId(image);
    }

    public void setImage(ImageModel image) {
        this.image = image;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int compareTo(AlbumImageModel image) {
        int otherOrder = image.getOrder();
        int currentOrder = getOrder();
        // Uses an explicit three-way comparison, so a position of 2 against 5 gives -1, equal
        // positions give 0, and anything larger gives 1.
        return currentOrder < otherOrder ? -1 : currentOrder == otherOrder ? 0 : 1;
    }
}
