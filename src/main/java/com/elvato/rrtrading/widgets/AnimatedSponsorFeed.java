package com.elvato.rrtrading.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.ViewUtils;

import java.util.List;

/**
 * Animated sponsor feed: the sponsors are cut into pages of countOfDisplayedLogos logos, and the
 * flipper shows one page after the other with the flip interval and in/out animations the caller
 * sets. Tapping a logo opens that sponsor.
 */
public class AnimatedSponsorFeed extends ViewFlipper {

    private int countOfDisplayedLogos = 1;

    public AnimatedSponsorFeed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountOfDisplayedLogos(int countOfDisplayedLogos) {
        this.countOfDisplayedLogos = countOfDisplayedLogos;
    }

    /**
     * Rebuilds the pages and starts flipping when there is more than one page.
     *
     * @param logoHeight height of each logo in pixels, or -1 to fill the feed's height
     * @param spaced     whether logos get a small padding around them; without it a logo fills its
     *                   slot like a plain ImageView would
     */
    public void loadImages(List<SponsorModel> sponsors, int logoHeight, boolean spaced) {
        stopFlipping();
        removeAllViews();
        int padding = spaced ? (int) getResources().getDimension(R.dimen.base_margin_quarter) : 0;
        int height = logoHeight == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : logoHeight;

        LinearLayout page = null;
        for (int i = 0; i < sponsors.size(); i++) {
            if (i % countOfDisplayedLogos == 0) {
                page = new LinearLayout(getContext());
                page.setOrientation(LinearLayout.HORIZONTAL);
                // Every slot has the same weight, so a last page with fewer logos keeps the size.
                page.setWeightSum(countOfDisplayedLogos);
                addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            final SponsorModel sponsor = sponsors.get(i);
            ImageView logo = new ImageView(getContext());
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            logo.setPadding(padding, padding, padding, padding);
            logo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.sponsorFeedClicked(SponsorFeed.findActivity(getContext()), sponsor);
                }
            });
            page.addView(logo, new LinearLayout.LayoutParams(0, height, 1));
            AsyncImageLoader.displayImage(logo, sponsor.getImage());
        }

        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
