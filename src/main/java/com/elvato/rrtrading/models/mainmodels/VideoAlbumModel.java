/*
 * Maps one row of the VideoAlbums table, with its per-language titles in a foreign collection.
 * getTitle reads the current localization picked by the inherited checkCurrentLocalization and
 * returns an empty string when there is none. isVisible requires a non-empty title, and compareTo
 * orders albums by the sequence column and then by title.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.VideoAlbumLocalization;

/**
 * Model for VideoAlbums db table.
 */
@DatabaseTable(tableName = VideoAlbumModel.TABLE_NAME)
public class VideoAlbumModel extends BaseLocalizableModel<VideoAlbumLocalization> implements
        Comparable<VideoAlbumModel> {

    public static final String TABLE_NAME = "VideoAlbums";

    public static final String ORDER_COLUMN = "sequence";

    public static final String IMAGE_COLUMN = "image";

    @DatabaseField(columnName = ORDER_COLUMN)
    private int order;

    @ForeignCollectionField(columnName = "owner")
    private ForeignCollection<VideoAlbumLocalization> localizationFields;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public ForeignCollection<VideoAlbumLocalization> getLocalizationFields() {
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

    /**
     * Sorts by order. Ties fall back to a case-insensitive title comparison, so "alpha" comes
     * before "Beta". An empty title sorts before any non-empty title.
     */
    @Override
    public int compareTo(VideoAlbumModel another) {
        // Example: sequence 1 against 4 gives -3, so the first album sorts earlier; only equal
        // sequences reach the title comparison.
        int res = order - another.order;
        if (res == 0) {
            String title = getTitle();
            String anotherTitle = another.getTitle();
            // getTitle turns a missing localization into an empty string, but the localization's
            // own title may still be null, so both sides are mapped to "" here before
            // compareToIgnoreCase.
            res = (title == null ? "" : title)
                    .compareToIgnoreCase(anotherTitle == null ? "" : anotherTitle);
        }
        return res;
    }
}
