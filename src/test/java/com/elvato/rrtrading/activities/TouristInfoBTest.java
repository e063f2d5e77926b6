/*
 * Checks that module 35 lists only its own tourist items. After the module opens from home, texts
 * gathers the text of every shown view on the first page. That text must include a B item and
 * exclude an A item, and tapping the B item must open a screen that shows its tag.
 */
package com.elvato.rrtrading.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Tourist info B (module 35) lists the items of its own section and opens them as B items. */
@RunWith(RobolectricTestRunner.class)
public class TouristInfoBTest {

    @Test
    public void theListShowsTheBItemsAndNotThoseOfAAndAnItemShowsItsOwnTag() throws Exception {
        TouristInfoActivity touristInfo = (TouristInfoActivity) AppHost.openModule(AppHost.home(), 35);
        AppHost.settle(1000);

        ViewPager pager = (ViewPager) touristInfo.findViewById(R.id.pager);
        View list = ((FragmentPageAdapter) pager.getAdapter()).getItem(0).getView();
        // The whole text list is passed into the assertion messages, so a failure shows what was
        // listed.
        List<String> shown = texts(list, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Windmill tour"));
        assertFalse(shown.toString(), shown.contains("City museum"));

        AppHost.tap(list, "Windmill tour");
        // The next activity's decor view must hold a view with the text Parts.
        assertNotNull(AppHost.find(AppHost.next().getWindow().getDecorView(), "Parts"));
    }

    /**
     * Walks the view tree depth first, in child order, adding the text of each shown TextView.
     * Because isShown is false under any hidden ancestor, items on hidden branches are left out
     * even though their groups are still walked.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
