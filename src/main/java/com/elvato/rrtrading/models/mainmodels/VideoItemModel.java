/*
 * Maps one row of the VideoItems table: a link, an identifier, a sequence number and a foreign
 * reference to its VideoAlbumModel, plus per-language titles in a foreign collection. Titles come
 * from the current localization picked by the inherited checkCurrentLocalization, and isVisible
 * requires a non-empty one. The selection flag is in-memory state only, and compareTo orders items
 * by sequence alone.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.VideoItemLocalization;

/**
 * Model class for VideoItems db table.
 */
@DatabaseTable(tableName = VideoItemModel.TABLE_NAME)
public class VideoItemModel extends BaseLocalizableModel<VideoItemLocalization> implements
        Comparable<VideoItemModel> {

    public static final String TABLE_NAME = "VideoItems";

    public static final String ALBUM_COLUMN = "album";

    public static final String ORDER_COLUMN = "sequence";

    public static final String IMAGE_COLUMN = "image";

    public static final String IDENTIFIER_COLUMN = "identifier";

    public static final String LINK_COLUMN = "link";

    /**
     * ORMLite stores only the album's _id in this column; an album set by id carries nothing but
     * that id.
     */
    @DatabaseField(columnName = ALBUM_COLUMN, foreign = true, foreignColumnName = "_id")
    private VideoAlbumModel album;

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @DatabaseField(columnName = LINK_COLUMN)
    private String link;

    @DatabaseField(columnName = IDENTIFIER_COLUMN)
    private String identifier;

    @ForeignCollectionField(columnName = "owner")
    private ForeignCollection<VideoItemLocalization> localizationFields;

    private boolean isSelected;

    public VideoAlbumModel getAlbum() {
        return album;
    }

    public void setAlbum(int id) {
        // When an album object is already attached, its id is changed in place, so any other
        // holder of that same object sees the new id too.
        if (album == null) {
            album = new VideoAlbumModel();
        }
        album.setId(id);
    }

    public void setAlbum(VideoAlbumModel album) {
        this.album = album;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public ImageModel getImage() {
        // Returns the image field declared in the base class.
        return image;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public ForeignCollection<VideoItemLocalization> getLocalizationFields() {
        return localizationFields;
    }

    @Override
    public String getTitle() {
        checkCurrentLocalization();

        return currentLocalization == null ? "" : currentLocalization.getTitle();
    }

    @Override
    public boolean isVisible() {
        return !TextUtils
                .isEmpty(getTitle());
    }

    @Override
    public int compareTo(VideoItemModel another) {
        // Example: sequence 3 against 7 gives -4. Equal sequences compare as 0, with no title
        // tie-break as the album model has.
        return order - another.order;
    }
}
