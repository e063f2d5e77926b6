// Stand-in for MuPDF's PDFPreviewGridAdapter (page thumbnails of a document): one plain placeholder
// per page showing its number, the page at the given position marked. Tapping a page picks it
// (PDFPreviewGridActivityData.position) and closes the grid's activity.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class PDFPreviewGridAdapter extends BaseAdapter {

    private final Context context;
    private final MuPDFCore core;
    private final int position;

    public PDFPreviewGridAdapter(Context context, MuPDFCore core, int position) {
        this.context = context;
        this.core = core;
        this.position = position;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int page) {
        return page;
    }

    @Override
    public long getItemId(int page) {
        return page;
    }

    @Override
    public View getView(final int page, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // A4 proportions, 105 x 148 dp.
        view.setLayoutParams(new AbsListView.LayoutParams((int) (105 * density), (int) (148 * density)));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setText(String.valueOf(page + 1));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke((int) Math.max(1, (page == position ? 3 : 1) * density),
                page == position ? Color.BLUE : Color.LTGRAY);
        view.setBackground(background);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDFPreviewGridActivityData.get().position = page;
                if (context instanceof Activity) ((Activity) context).finish();
            }
        });
        return view;
    }
}
