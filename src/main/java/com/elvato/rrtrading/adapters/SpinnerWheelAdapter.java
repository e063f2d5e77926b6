/*
 * Supplies the spinner wheel with rows from a string array, each inflated from spinner_wheel_item.
 * Each row's title text is written directly in getItem, after the superclass has built or reused
 * the view. getItemText always returns an empty string. A null array gives zero items.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.widgets.spinnerwheel.AbstractWheelTextAdapter;

public class SpinnerWheelAdapter extends AbstractWheelTextAdapter {

    private String[] data;

    public SpinnerWheelAdapter(Context context, String[] data) {
        super(context, R.layout.spinner_wheel_item, 0);
        this.data = data;
        setItemTextResource(R.id.title);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View v = super.getItem(index, cachedView, parent);
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(data[index]);
        return v;
    }

    @Override
    public int getItemsCount() {
        return data != null ? data.length : 0;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return "";
    }
}
