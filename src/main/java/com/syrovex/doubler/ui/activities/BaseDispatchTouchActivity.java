/*
 * Base activity that hides the soft keyboard when a touch ends outside the focused EditText;
 * subclasses get this behavior by extending it.
 */
package com.syrovex.doubler.ui.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class BaseDispatchTouchActivity extends AppCompatActivity{
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Focus is read before dispatch, so the check runs only when an EditText held focus as the
        // touch arrived.
        View v = getCurrentFocus();

        // Normal dispatch happens first, and its result is returned unchanged on every path.
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {

            View w = getCurrentFocus();
            // Dispatch may have cleared focus, and with no focused view there is nothing to
            // measure against.
            if (w == null) {
                return ret;
            }
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts raw screen coordinates into the parent's coordinates: for a view at screen
            // x=100 with left=20, a raw x of 50 gives 50+20-100 = -30, which is less than 20 and
            // so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            // hide the keyboard when the touch ends outside the focused field
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) ) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);

            }
        }
        return ret;

    }
}
