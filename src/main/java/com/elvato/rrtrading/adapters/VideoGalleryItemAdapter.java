package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;

/**
 * The videos of an album are listed with the same columns and rows as the albums.
 */
public class VideoGalleryItemAdapter extends VideoGalleryAlbumAdapter {

    public VideoGalleryItemAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }
}
