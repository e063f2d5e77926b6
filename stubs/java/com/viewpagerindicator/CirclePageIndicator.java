// Stand-in for the ViewPagerIndicator library's CirclePageIndicator (not in any registry, and the
// app calls setCyclicPager, which the published library lacks): a View that draws one dot per page
// of the ViewPager it is given, fills the dot of the current page and follows page changes.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * A cyclic pager's adapter (CyclicViewPagerAdapter) has a clone of the last page at position 0
     * and a clone of the first page at the last position whenever it has more than one real page.
     * With this flag those two positions get no dot of their own.
     */
    private boolean cyclic;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.DKGRAY);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x40000000);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    public void setCyclicPager(boolean cyclicPager) {
        cyclic = cyclicPager;
        requestLayout();
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * The listener gets every page change of the pager set with setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Number of dots: the adapter's pages, less the two wrap-around clones of a cyclic pager.
     */
    private int getDotCount() {
        if (viewPager == null) return 0;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) return 0;
        int count = adapter.getCount();
        return cyclic && count > 2 ? count - 2 : count;
    }

    /**
     * Dot of the pager's current page. In a cyclic pager position 0 shows the last page and the last
     * position shows the first one, e.g. with 5 positions (3 pages) 0 -> dot 2, 1..3 -> dots 0..2,
     * 4 -> dot 0.
     */
    private int getCurrentDot() {
        int position = viewPager.getCurrentItem();
        int count = viewPager.getAdapter().getCount();
        if (!cyclic || count <= 2) return position;
        if (position == 0) return count - 3;
        if (position == count - 1) return 0;
        return position - 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dots = getDotCount();
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(dots * 2 * radius + Math.max(0, dots - 1) * radius * 2);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dots = getDotCount();
        if (dots == 0) return;
        int current = getCurrentDot();
        // Dots are two diameters apart and centred in the view.
        float step = 4 * radius;
        float rowWidth = (dots - 1) * step;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < dots; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == current ? fillPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
