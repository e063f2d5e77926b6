/*
 * Shows tourist info grouped by category in an expandable list. Group rows are built here with the
 * category bar colour, title and logo. Child rows are made and bound by a TouristCursorAdapter
 * that is used only for its row code, so their stars toggle favourites and requery the group's
 * children cursor. The children cursors come from the listener, one per group.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;

/**
 * Tourist info by category: the groups are categories (localizedCategoryTitle, category_logo),
 * their children the rows of TouristCursorAdapter, from the cursor the listener gives per group.
 */
public class TouristExpandableAdapter extends CursorTreeAdapter {

    public interface ChildrenCursorListener {
        Cursor getChildrenCursor(Cursor cursor);
    }

    private final LayoutInflater inflater;
    private final ChildrenCursorListener listener;
    private final TouristCursorAdapter childAdapter;
    private final int categoryBarColor;

    public TouristExpandableAdapter(Context context, Cursor cursor, ChildrenCursorListener listener) {
        // The true flag asks for automatic requery of the group cursor.
        super(cursor, context, true);
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        // Holds no cursor; only its newView and bindView are used, for child rows.
        childAdapter = new TouristCursorAdapter(context, null);
        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            // The bar colour is read once and applied when group views are created.
            categoryBarColor = LFUtils.getCategoryBarColor(helper);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // With no listener there is no children cursor, so the group has no children.
        return listener != null ? listener.getChildrenCursor(groupCursor) : null;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        View view = inflater.inflate(R.layout.facilities_header, parent, false);
        // Set once per created view, since every group uses the same colour.
        view.setBackgroundColor(categoryBarColor);
        return view;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        ((TextView) view.findViewById(R.id.category_header)).setText(cursor.getString(cursor.getColumnIndex("localizedCategoryTitle")));
        // The arrow's enabled state follows expansion, so its drawable can show open or closed.
        view.findViewById(R.id.imageView).setEnabled(isExpanded);
        ImageView icon = (ImageView) view.findViewById(R.id.category_icon);
        // Cleared so a recycled header does not show the last category's logo while the new one
        // loads.
        icon.setImageBitmap(null);
        AsyncImageLoader.displayImage(icon, cursor.getInt(cursor.getColumnIndex("category_logo")));
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        return childAdapter.newView(context, cursor, parent);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        childAdapter.bindView(view, context, cursor);
    }
}
