/*
 * Wraps one SearchView in a chainable styler: on() creates it, and each setter finds the inner
 * query text or close button by its appcompat id, changes that view and returns the same styler.
 * No state is kept beyond the SearchView, so setters can run in any order. setSearchHintDrawable
 * copies the query hint it finds at call time, so a hint set on the SearchView later is not in the
 * built hint.
 */
package com.elvato.rrtrading.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Styles the parts of a support SearchView, e.g.
 * {@code SearchViewStyle.on(searchView).setTextColor(Color.WHITE).setSearchHintDrawable(R.drawable.ic_search_white)}.
 */
public class SearchViewStyle {

    private final SearchView searchView;

    private SearchViewStyle(SearchView searchView) {
        this.searchView = searchView;
    }

    public static SearchViewStyle on(SearchView searchView) {
        return new SearchViewStyle(searchView);
    }

    private TextView getSearchText() {
        // Looked up on every call; the cast assumes the appcompat layout holds this id.
        return (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
    }

    /**
     * Before Android 10 the cursor can only be made to follow the text color.
     */
    public SearchViewStyle setCursorColor(int color) {
        TextView searchText = getSearchText();
        if (Build.VERSION.SDK_INT >= 29) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            // The cursor is 2dp wide, e.g. 3 px at density 1.5.
            cursor.setSize(Math.round(2 * searchView.getResources().getDisplayMetrics().density), 0);
            searchText.setTextCursorDrawable(cursor);
        } else {
            try {
                Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorDrawableRes.setAccessible(true);
                // Setting the resource to 0 drops the themed cursor drawable; any reflection
                // failure is only printed, and the styler is still returned.
                cursorDrawableRes.set(searchText, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public SearchViewStyle setTextColor(int color) {
        getSearchText().setTextColor(color);
        return this;
    }

    public SearchViewStyle setHintTextColor(int color) {
        getSearchText().setHintTextColor(color);
        return this;
    }

    public SearchViewStyle setCloseBtnImageResource(int resId) {
        ((ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn)).setImageResource(resId);
        return this;
    }

    /**
     * Puts the icon in front of the query hint, sized to the text.
     */
    public SearchViewStyle setSearchHintDrawable(int resId) {
        TextView searchText = getSearchText();
        Drawable icon = searchView.getResources().getDrawable(resId);
        // The icon is a quarter larger than the text, e.g. 16 px text gives a 20 px square.
        int size = Math.round(searchText.getTextSize() * 1.25f);
        icon.setBounds(0, 0, size, size);

        CharSequence hint = searchView.getQueryHint();
        SpannableStringBuilder hintWithIcon = new SpannableStringBuilder("   ");
        // The middle of the three spaces becomes the icon, leaving a space on each side; a null
        // hint leaves just the icon.
        hintWithIcon.setSpan(new ImageSpan(icon), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (hint != null) {
            hintWithIcon.append(hint);
        }
        searchText.setHint(hintWithIcon);
        return this;
    }
}
