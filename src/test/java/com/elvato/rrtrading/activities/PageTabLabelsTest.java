/*
 * Opens the module that openModule resolves for 2 as an ExhibitorsActivity and checks that its tab
 * strip reads All, Favourites and Filter, in that order.
 */
package com.elvato.rrtrading.activities;

import android.view.ViewGroup;
import android.widget.TextView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The page tabs of a list screen tell its pages apart. */
@RunWith(RobolectricTestRunner.class)
public class PageTabLabelsTest {

    @Test
    public void exhibitorTabsReadAllFavouritesAndFilter() throws Exception {
        ExhibitorsActivity exhibitors = (ExhibitorsActivity) AppHost.openModule(AppHost.home(), 2);

        // The labels sit one level down: the first child of R.id.titles holds one TextView per
        // tab, so any other kind of child would fail the cast.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) exhibitors.findViewById(R.id.titles)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            labels.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("All", "Favourites", "Filter"), labels);
    }
}
