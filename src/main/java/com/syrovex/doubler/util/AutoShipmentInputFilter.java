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
            // Appends the new text to the existing text, so this assumes typing at the end; "1"
            // then "5" gives 15.
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(minValue, maxValue, input)) {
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
