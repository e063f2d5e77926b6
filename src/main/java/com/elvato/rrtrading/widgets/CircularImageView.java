/*
 * Draws the normal ImageView content clipped to a circle centred in the view, then strokes an
 * optional ring around it. The radius is half the view's smaller side. The image circle is shrunk
 * by borderWidth, so the ring fills the band between the image and the edge. The two setters
 * change the ring's paint or width and invalidate, so the next onDraw uses the new values. By
 * default the ring is white with width 0, so no ring is drawn until setBorderWidth gets a positive
 * value.
 */
package com.elvato.rrtrading.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to a circle, with an optional ring around it.
 */
public class CircularImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    /**
     * Width in pixels. It sets both the stroke and how far the image clip is pulled in from the
     * edge; 0 means no ring.
     */
    private int borderWidth;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // Cropping to fill the view leaves no empty area inside the circle when the image's aspect
        // ratio differs from the view's.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 200x100 view gives centre (100, 50) and radius 50, the largest circle that
        // fits.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // A view that has not been sized yet draws nothing.
        if (radius <= 0) {
            return;
        }
        clip.reset();
        // With radius 50 and border 4, the image is clipped to radius 46; the ring at radius 48
        // with a 4 px stroke covers 46 to 50 exactly.
        clip.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
        // The clip lives between save and restore, so it limits only the image and not the ring
        // drawn afterwards.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            // The ring is drawn centred on the line half a stroke inside the edge.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
