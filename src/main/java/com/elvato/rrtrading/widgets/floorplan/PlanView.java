/*
 * Shows a bitmap floor plan with clickable shapes drawn over it, using one Matrix that maps plan
 * pixels to view pixels. setData converts each PlanItem's coordinates into a Path once and keeps
 * the paths in a list parallel to the items. fitToView sets the matrix; scroll, pinch and
 * double-tap gestures post-concatenate onto it; keepInside then clamps it. onDraw concatenates the
 * matrix onto the canvas, while findItem inverts it so taps are tested in plan pixels. A
 * main-thread handler flips blinkOn every BLINK_INTERVAL while blinking is resumed and at least
 * one item is selected; selected shapes are filled only while blinkOn is true.
 */
package com.elvato.rrtrading.widgets.floorplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a floor plan image with the location shapes placed on it. The plan starts fitted into the
 * view and can be panned and zoomed; a tap on a shape reports its floor and location. Selected
 * shapes blink while blinking is resumed.
 */
public class PlanView extends View {

    /**
     * Values for shapeTypeId; any other value gives an empty path and a shape that can never be
     * hit.
     */
    public static final int SHAPE_RECTANGLE = 1;
    public static final int SHAPE_POLYGON = 2;
    public static final int SHAPE_CIRCLE = 3;

    /**
     * Milliseconds between blink toggles, so a full on-off cycle takes one second.
     */
    private static final long BLINK_INTERVAL = 500;
    /**
     * The limit is relative to the fitted scale: with minScale 0.5 the plan can grow to 4.
     */
    private static final float MAX_ZOOM = 8f;

    public interface OnItemClickListener {
        void onItemClicked(long floorId, long itemId);
    }

    /**
     * One shape on the plan, in pixels of the plan image. A rectangle is the bounding box of its
     * points, a polygon joins its points in order, a circle is its centre followed by a point on
     * its edge.
     */
    public static class PlanItem {
        private int generatedId;
        private int floorId;
        private long locationId;
        private int shapeTypeId;
        private List<PointF> shapeCoords = new ArrayList<PointF>();
        private boolean selected;

        public void setGeneratedId(int generatedId) {
            this.generatedId = generatedId;
        }

        public void setFloorId(int floorId) {
            this.floorId = floorId;
        }

        public void setLocationId(long locationId) {
            this.locationId = locationId;
        }

        public long getLocationId() {
            return locationId;
        }

        public void setShapeTypeId(int shapeTypeId) {
            this.shapeTypeId = shapeTypeId;
        }

        /**
         * The list is stored as given. The drawn Path is built from it only in setData, so a later
         * change here alters hit-testing but not the drawing until the next setData.
         */
        public void setShapeCoords(List<PointF> shapeCoords) {
            this.shapeCoords = shapeCoords;
        }

        public List<PointF> getShapeCoords() {
            return shapeCoords;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        Path toPath() {
            Path path = new Path();
            // A shape without points draws nothing, and contains() returns false for it.
            if (shapeCoords == null || shapeCoords.isEmpty()) {
                return path;
            }
            switch (shapeTypeId) {
                case SHAPE_RECTANGLE:
                    // Any number of points works here: the rectangle is their bounding box, and a
                    // single point gives a zero-size rectangle.
                    path.addRect(bounds(), Path.Direction.CW);
                    break;
                case SHAPE_POLYGON:
                    path.moveTo(shapeCoords.get(0).x, shapeCoords.get(0).y);
                    for (int i = 1; i < shapeCoords.size(); i++) {
                        path.lineTo(shapeCoords.get(i).x, shapeCoords.get(i).y);
                    }
                    path.close();
                    break;
                case SHAPE_CIRCLE:
                    // A circle needs both the centre and an edge point; with only one point the
                    // path stays empty.
                    if (shapeCoords.size() > 1) {
                        PointF c = shapeCoords.get(0);
                        path.addCircle(c.x, c.y, radius(), Path.Direction.CW);
                    }
                    break;
            }
            return path;
        }

        boolean contains(float x, float y) {
            if (shapeCoords == null || shapeCoords.isEmpty()) {
                return false;
            }
            switch (shapeTypeId) {
                case SHAPE_RECTANGLE:
                    return bounds().contains(x, y);
                case SHAPE_POLYGON:
                    boolean inside = false;
                    for (int i = 0, j = shapeCoords.size() - 1; i < shapeCoords.size(); j = i++) {
                        PointF a = shapeCoords.get(i);
                        PointF b = shapeCoords.get(j);
                        // Even-odd ray casting: each edge that straddles the horizontal line
                        // through y, and crosses it to the right of x, flips inside. The straddle
                        // test also guarantees b.y != a.y, so the division is safe. Square
                        // (0,0),(10,0),(10,10),(0,10) with point (5,5): only the edge from (10,0)
                        // to (10,10) crosses at x=10 > 5, giving one flip, so the point is inside.
                        if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                            inside = !inside;
                        }
                    }
                    return inside;
                case SHAPE_CIRCLE:
                    if (shapeCoords.size() < 2) {
                        return false;
                    }
                    PointF c = shapeCoords.get(0);
                    // The test is inclusive, so a point exactly on the rim counts as inside.
                    return Math.hypot(x - c.x, y - c.y) <= radius();
                default:
                    return false;
            }
        }

        private RectF bounds() {
            // Seeding the rectangle with the first point keeps union from stretching the box to
            // the origin.
            RectF r = new RectF(shapeCoords.get(0).x, shapeCoords.get(0).y, shapeCoords.get(0).x, shapeCoords.get(0).y);
            for (PointF p : shapeCoords) {
                r.union(p.x, p.y);
            }
            return r;
        }

        private float radius() {
            PointF c = shapeCoords.get(0);
            PointF e = shapeCoords.get(1);
            // The radius is the distance from the centre to the second point: centre (10,10) and
            // edge (13,14) give 5.
            return (float) Math.hypot(e.x - c.x, e.y - c.y);
        }
    }

    private final List<PlanItem> items = new ArrayList<PlanItem>();
    /**
     * paths.get(i) is the shape of items.get(i); setData and clear always change both lists
     * together.
     */
    private final List<Path> paths = new ArrayList<Path>();
    private Bitmap plan;

    private final Matrix matrix = new Matrix();
    /**
     * Reused by findItem so a tap does not allocate a new Matrix.
     */
    private final Matrix inverse = new Matrix();
    /**
     * This is the fitted scale, used as the lower bound for zooming out.
     */
    private float minScale = 1f;
    /**
     * Stops fitToView, which onDraw calls on every frame, from undoing the user's pan and zoom; it
     * is reset only for a new plan or a new view size.
     */
    private boolean fitted;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnItemClickListener onItemClickListener;

    /**
     * Bound to the main looper so the blink toggles and their invalidate() calls run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean blinking;
    private boolean blinkOn = true;
    private final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            blinkOn = !blinkOn;
            invalidate();
            // The runnable reschedules itself, so it keeps going until removeCallbacks stops it.
            handler.postDelayed(this, BLINK_INTERVAL);
        }
    };

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PlanView(Context context) {
        this(context, null);
    }

    public PlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.argb(160, 0, 120, 215));
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Color.argb(150, 230, 30, 30));

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the new one, so negating them
                // makes the plan follow the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                keepInside();
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap doubles the scale around the tap point, subject to the same limits
                // as pinching.
                zoom(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The confirmed callback waits until the tap cannot become a double tap, so
                // double-tap zooming never also selects a shape.
                PlanItem item = findItem(e.getX(), e.getY());
                if (item != null && onItemClickListener != null) {
                    onItemClickListener.onItemClicked(item.floorId, item.locationId);
                }
                return item != null;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows a new plan; the view keeps the list and the bitmap until clear().
     */
    public void setData(List<PlanItem> planItems, Bitmap background) {
        items.clear();
        paths.clear();
        if (planItems != null) {
            items.addAll(planItems);
            for (PlanItem item : planItems) {
                paths.add(item.toPath());
            }
        }
        plan = background;
        // Clearing fitted makes the new plan fit the view. Before layout, getWidth() is 0 and
        // fitToView does nothing; onSizeChanged or onDraw performs the fit later.
        fitted = false;
        fitToView();
        updateBlinking();
        invalidate();
    }

    public void clear() {
        items.clear();
        paths.clear();
        plan = null;
        fitted = false;
        // The blinking flag is left as it is, so a later setData with selected items starts
        // blinking again if blinking was resumed.
        handler.removeCallbacks(blinkRunnable);
        invalidate();
    }

    public void resumeBlinking() {
        blinking = true;
        updateBlinking();
    }

    public void pauseBlinking() {
        blinking = false;
        updateBlinking();
    }

    private void updateBlinking() {
        // Removing first keeps repeated calls from stacking several runnables.
        handler.removeCallbacks(blinkRunnable);
        // Resetting to true means paused or freshly restarted blinking shows the selected shapes
        // filled.
        blinkOn = true;
        if (blinking && hasSelected()) {
            handler.postDelayed(blinkRunnable, BLINK_INTERVAL);
        }
        invalidate();
    }

    private boolean hasSelected() {
        for (PlanItem item : items) {
            if (item.selected) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is not restarted when the view is attached again; resumeBlinking,
        // pauseBlinking or setData has to be called to restart it.
        handler.removeCallbacks(blinkRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the plan, discarding the current pan and zoom.
        fitted = false;
        fitToView();
    }

    /**
     * Scales the plan to fit the view and centres it.
     */
    private void fitToView() {
        if (plan == null || getWidth() == 0 || getHeight() == 0 || fitted) {
            return;
        }
        // The smaller ratio fits the whole plan. A 2000x1000 plan in a 1000x800 view gives
        // min(0.5, 0.8) = 0.5; the scaled size is 1000x500, and the translation is (0, 150).
        float scale = Math.min((float) getWidth() / plan.getWidth(), (float) getHeight() / plan.getHeight());
        minScale = scale;
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - plan.getWidth() * scale) / 2f, (getHeight() - plan.getHeight() * scale) / 2f);
        fitted = true;
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reading the scale from MSCALE_X holds because the matrix is only ever scaled uniformly
        // and translated, never rotated or skewed.
        return values[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (plan == null) {
            return;
        }
        float scale = currentScale();
        // The target scale is clamped before it is applied. With minScale 0.5, scale 3.5 and
        // factor 2, the target 7 is capped at 4, so the matrix is scaled by 4/3.5 around the focus
        // point.
        float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * factor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInside();
        invalidate();
    }

    /**
     * Keeps the plan from leaving the view: centred while smaller than the view, edge to edge
     * otherwise.
     */
    private void keepInside() {
        if (plan == null) {
            return;
        }
        RectF r = new RectF(0, 0, plan.getWidth(), plan.getHeight());
        matrix.mapRect(r);
        float dx = 0, dy = 0;
        if (r.width() <= getWidth()) {
            // For an 800-wide image with left 50 in a 1000-wide view, dx = 100 - 50 = 50, which
            // centres it.
            dx = (getWidth() - r.width()) / 2f - r.left;
        } else if (r.left > 0) {
            // When the image is wider than the view, a gap on the left is closed: left 30 gives dx
            // = -30.
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2f - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * The topmost shape under a point given in view coordinates, or null.
     */
    private PlanItem findItem(float x, float y) {
        // Inversion fails only for a degenerate matrix, and then no item is reported.
        if (plan == null || !matrix.invert(inverse)) {
            return null;
        }
        float[] pt = new float[]{x, y};
        inverse.mapPoints(pt);
        // Items later in the list are drawn on top, so searching from the end returns the visible
        // shape when shapes overlap.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(pt[0], pt[1])) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (plan == null) {
            // Without a plan the view takes no gestures and falls back to default touch handling.
            return super.onTouchEvent(event);
        }
        // Keeps an enclosing scrolling parent from taking over pans and pinches.
        getParent().requestDisallowInterceptTouchEvent(true);
        scaleDetector.onTouchEvent(event);
        // Both detectors see every event, so a pinch and a drag can happen in one gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (plan == null || plan.isRecycled()) {
            return;
        }
        // This covers a plan set before the view was sized; once fitted, the call returns at once.
        fitToView();
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(plan, 0, 0, bitmapPaint);
        // Dividing by the scale keeps the outline about 2 screen pixels wide: at scale 4 the
        // stroke is 0.5 plan pixels.
        outlinePaint.setStrokeWidth(2f / currentScale());
        for (int i = 0; i < items.size(); i++) {
            Path path = paths.get(i);
            if (items.get(i).selected) {
                // In the off phase only the outline is drawn, which produces the blink.
                if (blinkOn) {
                    canvas.drawPath(path, selectedPaint);
                }
            }
            canvas.drawPath(path, outlinePaint);
        }
        canvas.restore();
    }
}
