/*
 * Measures an image view so that, when adjustViewBounds is on and the drawable has a positive
 * intrinsic size, one side comes from the measure spec and the other from the drawable's aspect
 * ratio, padding excluded. Every other case falls back to ImageView's own measuring.
 */
package com.elvato.rrtrading.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose adjustViewBounds also scales a small image up: with a given width and a free
 * height, the height follows the image's aspect ratio (and the other way round).
 */
public class AdjustableImageView extends ImageView {

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Zero or negative intrinsic sizes go to super, which also keeps the ratio below from
        // dividing by zero.
        if (drawable == null || !getAdjustViewBounds()
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        if (widthMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.EXACTLY) {
            // Width is known: the full width is used and the height follows the ratio.
            int width = widthSize;
            // E.g. width 300 px, a 200x100 image and no padding give height 300*100/200 = 150;
            // integer division truncates.
            int height = (width - horizontalPadding) * imageHeight / imageWidth + verticalPadding;
            // An AT_MOST cap wins: with a 100 px cap the height is 100 and the width becomes
            // 100*200/100 = 200.
            if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                height = heightSize;
                width = (height - verticalPadding) * imageWidth / imageHeight + horizontalPadding;
            }
            setMeasuredDimension(width, height);
        } else if (heightMode != MeasureSpec.UNSPECIFIED && widthMode != MeasureSpec.EXACTLY) {
            int height = heightSize;
            int width = (height - verticalPadding) * imageWidth / imageHeight + horizontalPadding;
            if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
                width = widthSize;
                height = (width - horizontalPadding) * imageHeight / imageWidth + verticalPadding;
            }
            setMeasuredDimension(width, height);
        } else {
            // Both sides exact or both unspecified leaves no side to derive.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
