package com.elvato.rrtrading.activities;

import com.elvato.rrtrading.R;

public class ExhibitorDetailsActivity extends DetailsYouTubeActivity {
    /**
     * Intent extra key for grouping by locations.
     */
    public static final String ARG_GROUP_BY = "group_by_locations";

    @Override
    public int getContentViewId() {
        return R.layout.exhibitor_details;
    }

    /**
     * These ids tell DetailsYouTubeActivity which views in exhibitor_details hold the scroll area
     * and the video preview.
     */
    @Override
    protected int getMainScrollId() {
        return R.id.scroll;
    }

    @Override
    protected int getYoutubeFrameContainerId() {
        return R.id.youtube_frame_container;
    }

    @Override
    protected int getYoutubeStartButtonId() {
        return R.id.youtube_start;
    }

    @Override
    protected int getYoutubePreviewImageId() {
        return R.id.youtube_preview;
    }

    /**
     * The action bar is hidden, yet 0 is given as the top image height for its animation.
     */
    @Override
    public boolean isHidingActionBar() {
        return true;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return true;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }
}
