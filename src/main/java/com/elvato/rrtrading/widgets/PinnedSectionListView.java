/*
 * ListView that draws the header of the current section over its top. It installs its own scroll
 * listener and keeps the caller's listener as a delegate. On each onScroll it finds the nearest
 * pinned row at or above the first visible one and how far the next header pushes it up. The
 * header is a separate view from the adapter. It is measured and laid out by hand and never added
 * as a child, and dispatchDraw paints it over the rows. A data change, a new adapter or a width
 * change drops the header and rebuilds it on a later message. dispatchTouchEvent claims touches
 * that land on the drawn header.
 */
package com.elvato.rrtrading.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView that keeps the header of the current section pinned at its top, with a shadow below it.
 * The next section's header pushes the pinned one up as it arrives. Section headers are the rows
 * whose view type the adapter reports as pinned.
 */
public class PinnedSectionListView extends ListView {

    /**
     * The adapter is asked by view type, not by position, so every row of a pinned type counts as
     * a section header.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * The caller's listener; the overridden setOnScrollListener stores it here so the internal
     * listener stays installed.
     */
    private OnScrollListener delegateOnScrollListener;
    /**
     * Not attached to the list; it is drawn and hit-tested only by this class.
     */
    private View pinnedView;
    /**
     * -1 means nothing is pinned.
     */
    private int pinnedPosition = -1;
    /**
     * Zero or negative: how far the header is pushed up, used both when drawing and when
     * hit-testing.
     */
    private int translateY;
    private GradientDrawable shadowDrawable;
    /**
     * 8 dp in pixels; at density 2.0 this is 16 px.
     */
    private final int shadowHeight;
    /**
     * Movement beyond this many pixels turns a touch on the header into a scroll.
     */
    private final int touchSlop;
    private boolean touchOnPinned;
    private float touchDownX;
    private float touchDownY;

    /**
     * Both a change and an invalidation can move or remove sections, so each one rebuilds the
     * header.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            recreatePinned();
        }

        @Override
        public void onInvalidated() {
            recreatePinned();
        }
    };

    private final OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinned(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This calls super directly, because the overridden setter would only store the listener
        // as the delegate.
        super.setOnScrollListener(onScrollListener);
        shadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setShadowColor(Color.GRAY);
    }

    /**
     * The shadow under the pinned header fades from this colour to transparent.
     */
    public void setShadowColor(int color) {
        // The caller's alpha is dropped and fixed alphas are used instead. For example, Color.GRAY
        // gives rgb 0x888888 and stops 0xA0888888, 0x50888888 and 0x00888888.
        int rgb = color & 0x00FFFFFF;
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xA0000000 | rgb, 0x50000000 | rgb, rgb});
        invalidate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegateOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer leaves the old adapter, so that adapter's changes no longer rebuild this
        // list's header.
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(dataSetObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // The header is cleared so a view from the old adapter is never handed to the new
        // adapter's getView.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private void recreatePinned() {
        pinnedView = null;
        pinnedPosition = -1;
        // The lookup waits for a posted message, so it runs after the list has processed the
        // change and its first visible position and children are current.
        post(new Runnable() {
            @Override
            public void run() {
                updatePinned(getFirstVisiblePosition(), getChildCount());
            }
        });
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        ListAdapter inner = adapter;
        // Wrapper layers, such as the one ListView adds for header views, are peeled off until the
        // pinned-section adapter is found. The view type is still asked of the outer adapter,
        // using the outer position.
        while (inner instanceof WrapperListAdapter && !(inner instanceof PinnedSectionListAdapter)) {
            inner = ((WrapperListAdapter) inner).getWrappedAdapter();
        }
        return inner instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) inner).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        int section = -1;
        if (adapter != null && visibleItemCount > 0) {
            // This scans backwards from the first visible row; min() keeps the start inside a list
            // that has shrunk. Example: with headers at 0 and 5 and first visible 7, the section
            // is 5.
            for (int i = Math.min(firstVisibleItem, adapter.getCount() - 1); i >= 0; i--) {
                if (isPinned(adapter, i)) {
                    section = i;
                    break;
                }
            }
        }
        // Without a header at or above the first visible row, nothing is pinned.
        if (section == -1) {
            if (pinnedView != null) {
                pinnedView = null;
                pinnedPosition = -1;
                invalidate();
            }
            return;
        }
        // The view is rebuilt only when the section changes or after a reset.
        if (section != pinnedPosition || pinnedView == null) {
            createPinned(adapter, section);
        }
        // The next header in view pushes the pinned one up once it reaches its bottom edge.
        translateY = 0;
        int pinnedBottom = pinnedView.getHeight();
        // Only the first header below the pinned section is checked. Example: with the pinned
        // header 40 px tall and the next header's top at 25 px below the padding, translateY is
        // -15.
        for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount && i < adapter.getCount(); i++) {
            if (isPinned(adapter, i)) {
                View child = getChildAt(i - firstVisibleItem);
                if (child != null && child.getTop() - getPaddingTop() < pinnedBottom) {
                    translateY = child.getTop() - getPaddingTop() - pinnedBottom;
                }
                break;
            }
        }
        invalidate();
    }

    private void createPinned(ListAdapter adapter, int position) {
        // An old view is passed to getView for reuse only when it has the same view type as the
        // new position, as the adapter contract requires.
        View recycled = pinnedView != null && adapter.getItemViewType(pinnedPosition) == adapter.getItemViewType(position) ? pinnedView : null;
        View view = adapter.getView(position, recycled, this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A fixed height from the layout params is used exactly; otherwise the header takes its
        // natural height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // The header is laid out at the origin; dispatchDraw moves it into place.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedPosition = position;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header is measured to the list's width, so only a width change needs a rebuild.
        if (w != oldw) {
            recreatePinned();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            canvas.save();
            // The clip starts at the top padding, so a header pushed up by 15 px loses its top 15
            // px instead of covering the padding.
            canvas.clipRect(left, top, left + pinnedView.getWidth(), top + pinnedView.getHeight() + translateY + shadowHeight);
            canvas.translate(left, top + translateY);
            pinnedView.draw(canvas);
            // Coordinates are already translated, so the shadow sits directly under the header and
            // moves up with it.
            shadowDrawable.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(), pinnedView.getHeight() + shadowHeight);
            shadowDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A tap on the pinned header belongs to the header, not to the row drawn under it; a drag that
     * starts there scrolls the list as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && pinnedView != null) {
            // The hit test uses the drawn position, so a header that is pushed up catches touches
            // only where it is visible.
            int top = getPaddingTop() + translateY;
            if (y >= top && y < top + pinnedView.getHeight()) {
                touchOnPinned = true;
                touchDownX = x;
                touchDownY = y;
                // The down event is consumed, so the row drawn under the header never gets a
                // press.
                return true;
            }
        }
        if (touchOnPinned) {
            if (action == MotionEvent.ACTION_UP) {
                touchOnPinned = false;
                ListAdapter adapter = getAdapter();
                // pinnedPosition may no longer be valid if the adapter shrank, so it is checked
                // against the count before clicking.
                if (adapter != null && pinnedPosition >= 0 && pinnedPosition < adapter.getCount() && adapter.isEnabled(pinnedPosition)) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    performItemClick(pinnedView, pinnedPosition, adapter.getItemId(pinnedPosition));
                }
                return true;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                touchOnPinned = false;
                return true;
            } else if (action == MotionEvent.ACTION_MOVE && Math.abs(y - touchDownY) > touchSlop) {
                // Hand the gesture to the list, starting where the finger went down.
                touchOnPinned = false;
                // The copy keeps the event's pointer data and is recycled once the list has used
                // it.
                MotionEvent down = MotionEvent.obtain(ev);
                down.setAction(MotionEvent.ACTION_DOWN);
                down.setLocation(touchDownX, touchDownY);
                super.dispatchTouchEvent(down);
                down.recycle();
                return super.dispatchTouchEvent(ev);
            }
            // Any other event while the touch belongs to the header is swallowed.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
