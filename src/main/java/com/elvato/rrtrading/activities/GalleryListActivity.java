package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.GalleryPagerAdapter;
import com.elvato.rrtrading.adapters.VideoGalleryAlbumAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.AlbumImageModel;
import com.elvato.rrtrading.utils.LFUtils;

import java.util.Collections;
import java.util.List;

/**
 * The gallery module (action type 18): the photo albums; picking one pages through its images,
 * and back returns to the albums.
 */
public class GalleryListActivity extends BaseActivity {

    private VideoGalleryAlbumAdapter albumsAdapter;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(18, helper) : title);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }

        pager = (ViewPager) findViewById(R.id.pager);
        ListView listView = (ListView) findViewById(R.id.list_view);
        albumsAdapter = new VideoGalleryAlbumAdapter(this, getAlbums());
        listView.setAdapter(albumsAdapter);
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor album = (Cursor) parent.getItemAtPosition(position);
                showAlbum((int) id, album.getString(album.getColumnIndex("title")));
            }
        });
    }

    /**
     * The albums with the _id, title and image columns the rows bind.
     */
    private Cursor getAlbums() {
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            return helper.getPreparedQueries().getAlbums("_id", "title", "image");
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    private void showAlbum(int albumId, String albumTitle) {
        List<AlbumImageModel> images;
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            images = helper.getAlbumImageDAO().queryForEq(AlbumImageModel.ALBUM_COLUMN, albumId);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        Collections.sort(images);
        // No memory cache: the adapter recycles the bitmap of each page it destroys.
        pager.setAdapter(new GalleryPagerAdapter(this, images, DisplayImageOptions.createSimple(), ImageLoader.getInstance()));
        pager.setVisibility(View.VISIBLE);
        setSubTitle(albumTitle);
    }

    @Override
    public void onBackPressed() {
        if (pager.getVisibility() == View.VISIBLE) {
            pager.setVisibility(View.GONE);
            pager.setAdapter(null);
            setSubTitle(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        albumsAdapter.changeCursor(getAlbums());
    }

    @Override
    public int getContentViewId() {
        return R.layout.gallery_list_activity;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }
}
