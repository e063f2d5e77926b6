/*
 * Draws a scrollable day grid from three kinds of shared state: the data stored by setData, a
 * pixel scale (minuteHeight, columnWidth) that updateGeometry derives from the view size, and the
 * scroll offsets. onDraw paints layers each clipped to its own region, so the headers stay put
 * while grid content moves by the offsets. Drags and flings change the offsets through the gesture
 * listener and OverScroller, clamped to the content size. Taps are hit-tested with getItemRect,
 * the same geometry used for drawing.
 */
package com.elvato.rrtrading.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.elvato.rrtrading.models.mainmodels.LocationModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One day of the schedule as a grid: a column per location with its title on top, the hours of
 * the day down the left side, and each program as a block from its start to its end time in the
 * column given by ProgramModel.getColumn(). The grid scrolls in both directions; the title row and
 * the hour axis stay in place. A tap on a block reports the program id, a tap on a title the
 * location id (titles of fictive locations are not clickable).
 */
public class ScheduleView extends View {

    public interface OnItemClickListener {
        void onItemClicked(int programId);

        void onTitleClicked(int locationId);
    }

    private static final long MINUTES_PER_DAY = 24 * 60;
    private static final long MINUTE = 60 * 1000L;
    private static final int DEFAULT_ITEM_COLOR = 0xFF3F7FBF;
    private static final int GRID_COLOR = 0xFFDDDDDD;
    private static final int HEADER_COLOR = 0xFFF2F2F2;
    private static final int HEADER_TEXT_COLOR = 0xFF333333;
    private static final int NOW_COLOR = 0xFFE53935;

    private List<LocationModel> titles = new ArrayList<>();
    private List<ProgramModel> items = new ArrayList<>();
    /**
     * Midnight of the shown day in the device time zone, in milliseconds; every program time is
     * measured from it.
     */
    private long dayStart;
    /**
     * How many hours fill the visible grid height; it sets the vertical scale, not a limit on
     * scrolling.
     */
    private int initialNumHoursOnScreen = 1;
    private boolean showNow;
    private String tzId;
    /**
     * Pending scroll target: updateGeometry applies it once and then clears it, so later size
     * changes keep the user's scroll position.
     */
    private Date scrollTime;
    private OnItemClickListener listener;

    private final float density;
    private final int titleHeight;
    private final int axisWidth;
    private final int minColumnWidth;
    private final int itemInset;
    /**
     * Pixels per minute and per location column. Both stay 0 until the view has a size, and onDraw
     * draws nothing while minuteHeight is 0.
     */
    private float minuteHeight;
    private int columnWidth;
    private int offsetX;
    private int offsetY;

    private final Paint gridPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final TextPaint axisTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint itemTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private final GestureDetector gestureDetector;
    private final OverScroller scroller;

    public ScheduleView(Context context) {
        this(context, null);
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and converted once with the display density; text sizes use the
        // scaled density so they follow the user's font scale.
        density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        titleHeight = (int) (40 * density);
        axisWidth = (int) (48 * density);
        minColumnWidth = (int) (120 * density);
        itemInset = (int) (2 * density);
        gridPaint.setColor(GRID_COLOR);
        gridPaint.setStrokeWidth(Math.max(1, density));
        axisTextPaint.setColor(HEADER_TEXT_COLOR);
        axisTextPaint.setTextSize(11 * scaledDensity);
        titleTextPaint.setColor(HEADER_TEXT_COLOR);
        titleTextPaint.setTextSize(13 * scaledDensity);
        titleTextPaint.setFakeBoldText(true);
        itemTextPaint.setTextSize(12 * scaledDensity);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void setInitialNumHoursOnScreen(int hours) {
        initialNumHoursOnScreen = hours;
        updateGeometry();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the programs of the given day. scrollTime is brought to the top of the grid; when
     * scrollIsNow is set it is also the current time in the events time zone (tzId), and a line
     * marks the current time from then on.
     */
    public void setData(Date day, List<LocationModel> titles, List<ProgramModel> items, Date scrollTime, boolean scrollIsNow, String tzId) {
        // Calendar.getInstance() uses the device default zone, so dayStart is that zone's midnight
        // of the given day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dayStart = calendar.getTimeInMillis();
        this.titles = titles != null ? titles : new ArrayList<LocationModel>();
        this.items = items != null ? items : new ArrayList<ProgramModel>();
        this.scrollTime = scrollTime;
        this.showNow = scrollIsNow;
        this.tzId = tzId;
        // A running fling would otherwise keep writing old offsets over the new scroll target.
        scroller.forceFinished(true);
        updateGeometry();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGeometry();
    }

    private void updateGeometry() {
        // Before the first layout the size is 0, so the method returns early and scrollTime stays
        // pending until onSizeChanged calls it again.
        int gridWidth = getWidth() - axisWidth;
        int gridHeight = getHeight() - titleHeight;
        if (gridWidth <= 0 || gridHeight <= 0) {
            return;
        }
        // Example: a grid 1200 px high showing 4 hours gives 1200 / 240 = 5 px per minute, so the
        // whole day is 7200 px tall. An hour count below 1 counts as 1.
        minuteHeight = gridHeight / (60f * Math.max(1, initialNumHoursOnScreen));
        // Columns share the width evenly but never go below minColumnWidth. At density 1, 600 px
        // for 3 locations gives 200 px each, while 10 locations get 120 px each and the grid
        // scrolls sideways.
        columnWidth = Math.max(minColumnWidth, gridWidth / Math.max(1, titles.size()));
        if (scrollTime != null) {
            // Example: scrollTime at 09:30 is 570 minutes, so at 5 px per minute the grid starts
            // 2850 px down, less if clampOffsets finds that past the bottom.
            offsetY = (int) (minutesOf(scrollTime.getTime()) * minuteHeight);
            offsetX = 0;
            scrollTime = null;
        }
        clampOffsets();
    }

    private float minutesOf(long time) {
        // Result is clamped to 0..1440, so a time before the day gives 0 and one after it gives
        // 1440.
        return Math.max(0, Math.min(MINUTES_PER_DAY, (time - dayStart) / (float) MINUTE));
    }

    private int getMaxOffsetX() {
        // Content width minus the visible grid width, or 0 when all columns fit: 5 columns of 200
        // px in a 600 px grid give 400.
        return Math.max(0, columnWidth * titles.size() - (getWidth() - axisWidth));
    }

    private int getMaxOffsetY() {
        // Day height minus the visible grid height: a 7200 px day in a 1200 px grid gives 6000.
        return Math.max(0, (int) (MINUTES_PER_DAY * minuteHeight) - (getHeight() - titleHeight));
    }

    private void clampOffsets() {
        offsetX = Math.max(0, Math.min(offsetX, getMaxOffsetX()));
        offsetY = Math.max(0, Math.min(offsetY, getMaxOffsetY()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (minuteHeight <= 0) {
            return;
        }

        // Grid with hour lines, column separators and program blocks.
        canvas.save();
        // Clipping hides content scrolled under a header instead of painting it over the header.
        canvas.clipRect(axisWidth, titleHeight, width, height);
        float hourHeight = 60 * minuteHeight;
        // There are 25 lines for hours 0..24, so the day has a bottom line too.
        for (int hour = 0; hour <= 24; hour++) {
            float y = titleHeight + hour * hourHeight - offsetY;
            canvas.drawLine(axisWidth, y, width, y, gridPaint);
        }
        for (int column = 0; column <= titles.size(); column++) {
            float x = axisWidth + column * columnWidth - offsetX;
            canvas.drawLine(x, titleHeight, x, height, gridPaint);
        }
        for (ProgramModel item : items) {
            if (getItemRect(item, rect)) {
                drawItem(canvas, item, rect);
            }
        }
        // The 2 dp current-time line sits at getNow's minute of this day; outside the day,
        // minutesOf pins it to the top or bottom edge.
        if (showNow) {
            float y = titleHeight + minutesOf(getNow()) * minuteHeight - offsetY;
            fillPaint.setColor(NOW_COLOR);
            canvas.drawRect(axisWidth, y - density, width, y + density, fillPaint);
        }
        canvas.restore();

        // Hour axis on the left.
        canvas.save();
        canvas.clipRect(0, titleHeight, axisWidth, height);
        fillPaint.setColor(HEADER_COLOR);
        canvas.drawRect(0, titleHeight, axisWidth, height, fillPaint);
        for (int hour = 0; hour < 24; hour++) {
            float y = titleHeight + hour * hourHeight - offsetY;
            // Subtracting the negative ascent places the label's top 2 dp below its hour line,
            // rather than its baseline on the line.
            canvas.drawText(String.format("%02d:00", hour), 4 * density, y - axisTextPaint.ascent() + 2 * density, axisTextPaint);
        }
        canvas.restore();

        // Location titles on top.
        canvas.save();
        canvas.clipRect(axisWidth, 0, width, titleHeight);
        fillPaint.setColor(HEADER_COLOR);
        canvas.drawRect(axisWidth, 0, width, titleHeight, fillPaint);
        // Centres text vertically. The ascent is negative, so a 40 px row with ascent -12 and
        // descent 3 gets its baseline at (40 + 12 - 3) / 2 = 24.5.
        float textY = (titleHeight - titleTextPaint.ascent() - titleTextPaint.descent()) / 2;
        for (int column = 0; column < titles.size(); column++) {
            float left = axisWidth + column * columnWidth - offsetX;
            String title = titles.get(column).getUtilityTitle();
            if (!TextUtils.isEmpty(title)) {
                // Titles wider than the column minus 8 dp of margin end in an ellipsis; each title
                // is then centred by its measured width.
                CharSequence text = TextUtils.ellipsize(title, titleTextPaint, columnWidth - 8 * density, TextUtils.TruncateAt.END);
                canvas.drawText(text, 0, text.length(), left + (columnWidth - titleTextPaint.measureText(text, 0, text.length())) / 2, textY, titleTextPaint);
            }
            canvas.drawLine(left, 0, left, titleHeight, gridPaint);
        }
        canvas.drawLine(axisWidth, titleHeight, width, titleHeight, gridPaint);
        canvas.restore();

        fillPaint.setColor(HEADER_COLOR);
        canvas.drawRect(0, 0, axisWidth, titleHeight, fillPaint);
    }

    /**
     * The current time shifted the same way the schedule's times are: the device zone out, the
     * events zone in.
     */
    private long getNow() {
        long now = System.currentTimeMillis();
        // Example: with the device at UTC+1 and the events zone at UTC+3, the result is two hours
        // ahead of now. Without tzId only the device offset is removed.
        return now - TimeZone.getDefault().getOffset(now) + (tzId != null ? TimeZone.getTimeZone(tzId).getOffset(now) : 0);
    }

    /**
     * Screen rectangle of a program block; false when the program has no times.
     */
    private boolean getItemRect(ProgramModel item, RectF out) {
        // Drawing and tap handling both call this method, so a program without a start or an end
        // is neither drawn nor tappable.
        if (item.getStartTime() == null || item.getEndTime() == null) {
            return false;
        }
        float top = minutesOf(item.getStartTime().getTime());
        float bottom = minutesOf(item.getEndTime().getTime());
        // A program running past midnight is cut at the bottom of the grid.
        if (item.getEndTime().getTime() >= dayStart + MINUTES_PER_DAY * MINUTE) {
            bottom = MINUTES_PER_DAY;
        }
        float left = axisWidth + item.getColumn() * columnWidth - offsetX;
        // Blocks are inset by itemInset on every side and drawn at least 15 minutes tall: a 10:00
        // to 10:05 program spans minutes 600 to 615.
        out.set(left + itemInset, titleHeight + top * minuteHeight - offsetY + itemInset,
                left + columnWidth - itemInset, titleHeight + Math.max(bottom, top + 15) * minuteHeight - offsetY - itemInset);
        return true;
    }

    private void drawItem(Canvas canvas, ProgramModel item, RectF bounds) {
        int color = DEFAULT_ITEM_COLOR;
        // An empty or unparsable color string keeps DEFAULT_ITEM_COLOR.
        if (!TextUtils.isEmpty(item.getColor())) {
            try {
                color = Color.parseColor(item.getColor());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        fillPaint.setColor(color);
        canvas.drawRoundRect(bounds, 3 * density, 3 * density, fillPaint);

        // Dark text on light blocks, white text on dark ones.
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        itemTextPaint.setColor(luminance > 150 ? Color.BLACK : Color.WHITE);
        String time;
        // The formatter is one shared static object, and formatting happens while holding its
        // monitor.
        synchronized (DateUtils.PROGRAMS_TO_TIME) {
            time = DateUtils.PROGRAMS_TO_TIME.format(item.getStartTime()) + " - " + DateUtils.PROGRAMS_TO_TIME.format(item.getEndTime());
        }
        int padding = (int) (4 * density);
        int textWidth = (int) bounds.width() - 2 * padding;
        if (textWidth <= 0) {
            return;
        }
        // The time range goes on the first line with the title wrapped below it; text taller than
        // the block is cut off by the clip.
        StaticLayout layout = new StaticLayout(time + "\n" + item.getTitle(), itemTextPaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(bounds.left + padding, bounds.top + padding);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Lets a surrounding pager take horizontal drags only once the grid is at its edge.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // A negative direction means toward the start; the result is true while there is still
        // room to scroll that way.
        return direction < 0 ? offsetX > 0 : offsetX < getMaxOffsetX();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? offsetY > 0 : offsetY < getMaxOffsetY();
    }

    @Override
    public void computeScroll() {
        // Copies the scroller's position each frame and keeps invalidating until the fling ends.
        if (scroller.computeScrollOffset()) {
            offsetX = scroller.getCurrX();
            offsetY = scroller.getCurrY();
            clampOffsets();
            postInvalidateOnAnimation();
        }
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling, and returning true makes the detector deliver the
            // rest of the gesture.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances are the previous position minus the current one, so adding them moves the
            // content with the finger.
            offsetX += (int) distanceX;
            offsetY += (int) distanceY;
            clampOffsets();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because offsets grow opposite to finger movement. The bounds are
            // the current maximum offsets, and computeScroll reads the positions frame by frame.
            scroller.fling(offsetX, offsetY, (int) -velocityX, (int) -velocityY, 0, getMaxOffsetX(), 0, getMaxOffsetY());
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps are ignored when they land on the hour axis, come before any layout, or have no
            // listener to notify.
            if (listener == null || columnWidth <= 0 || e.getX() < axisWidth) {
                return false;
            }
            if (e.getY() < titleHeight) {
                // Example: a tap at x 300 with axisWidth 48, offsetX 100 and columnWidth 120 gives
                // (300 - 48 + 100) / 120 = 2, the third title.
                int column = (int) ((e.getX() - axisWidth + offsetX) / columnWidth);
                // Taps right of the last column fall outside titles, and fictive titles report
                // nothing.
                if (column < titles.size() && !titles.get(column).isFictive()) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    listener.onTitleClicked(titles.get(column).getId());
                    return true;
                }
                return false;
            }
            // Blocks drawn later lie on top, so they are hit first.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (getItemRect(items.get(i), rect) && rect.contains(e.getX(), e.getY())) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    listener.onItemClicked(items.get(i).getId());
                    return true;
                }
            }
            return false;
        }
    };
}
