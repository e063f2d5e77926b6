package com.elvato.rrtrading.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * Button whose left compound drawable stays right beside the text: icon and text are centred
 * together, instead of the icon sitting at the left edge and the text in the middle.
 */
public class DrawableAlignedButton extends Button {

    public DrawableAlignedButton(Context context) {
        super(context);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public DrawableAlignedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /**
     * The content (icon, padding, widest text line) is drawn from the left and shifted right by
     * half the free width.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        float textWidth = 0;
        if (getLayout() != null) {
            for (int i = 0; i < getLayout().getLineCount(); i++) {
                textWidth = Math.max(textWidth, getLayout().getLineWidth(i));
            }
        }
        float contentWidth = textWidth;
        if (left != null) {
            contentWidth += left.getBounds().width() + getCompoundDrawablePadding();
        }
        float free = getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
        canvas.save();
        if (free > 0) {
            canvas.translate(free / 2, 0);
        }
        super.onDraw(canvas);
        canvas.restore();
    }
}
