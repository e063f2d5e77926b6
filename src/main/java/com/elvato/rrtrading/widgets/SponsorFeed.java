package com.elvato.rrtrading.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.ViewUtils;

import java.util.List;

/**
 * Static sponsor feed: one row of sponsor logos (the feed's only child, a LinearLayout), each logo
 * a 1/countOfDisplayedLogos share of the feed width; further logos are reached by scrolling
 * sideways. Tapping a logo opens that sponsor.
 */
public class SponsorFeed extends HorizontalScrollView {

    private LinearLayout logos;
    private int countOfDisplayedLogos = 1;

    public SponsorFeed(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        logos = new LinearLayout(context);
        logos.setOrientation(LinearLayout.HORIZONTAL);
        addView(logos, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCountOfDisplayedLogos(int countOfDisplayedLogos) {
        this.countOfDisplayedLogos = countOfDisplayedLogos;
    }

    /**
     * Replaces the row with one logo per sponsor, in list order.
     */
    public void loadImages(List<SponsorModel> sponsors) {
        logos.removeAllViews();
        int padding = (int) getResources().getDimension(R.dimen.base_margin_quarter);
        for (final SponsorModel sponsor : sponsors) {
            ImageView logo = new ImageView(getContext());
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            logo.setPadding(padding, padding, padding, padding);
            logo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.sponsorFeedClicked(findActivity(getContext()), sponsor);
                }
            });
            logos.addView(logo, new LinearLayout.LayoutParams(getLogoWidth(getWidth()), ViewGroup.LayoutParams.MATCH_PARENT));
            AsyncImageLoader.displayImage(logo, sponsor.getImage());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The logo widths follow the feed width, which is known only after layout.
        final int logoWidth = getLogoWidth(w);
        for (int i = 0; i < logos.getChildCount(); i++) {
            logos.getChildAt(i).getLayoutParams().width = logoWidth;
        }
        post(new Runnable() {
            @Override
            public void run() {
                logos.requestLayout();
            }
        });
    }

    /**
     * Before the first layout (width 0) a logo takes its image's own width.
     */
    private int getLogoWidth(int feedWidth) {
        return feedWidth > 0 ? feedWidth / countOfDisplayedLogos : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
