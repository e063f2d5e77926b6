package com.syrovex.doubler.util;

import android.text.InputFilter;
import android.text.Spanned;

//this class is to filter user input for digits only, and also in a range
public class AutoShipmentInputFilter implements InputFilter {

    private float minValue;
    private float maxValue;

    public AutoShipmentInputFilter(float min, float max) {
        this.minValue = min;
        this.maxValue = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try
        {
            // reject a leading zero
            if (source.equals("0") && dest.length() == 0) {
                return "";
            }
            // The text as it would read after this edit. A partial value may still grow into the
            // range ("1", "15", "150"), so only the upper bound is checked; the minimum is applied
            // when the value is confirmed.
            int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()));
            if (isInRange(0, Math.max(minValue, maxValue), input)) {
                return null;
            }
        }
        catch (NumberFormatException nfe) { }
        // Non-numeric or overflowing input is rejected.
        return "";
    }

    private boolean isInRange(float a, float b, int c) {
        // Bounds may come in either order, and both ends are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

}
