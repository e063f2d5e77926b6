/*
 * Checks the home screen's module buttons, drawer and sponsor feed against the content data that
 * StandInServers holds. setUp opens the home screen and settles 500 ms so the buttons exist. Each
 * test then finds the item it expects in the JSON, taps the matching view and checks the started
 * intent by class and extras.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.core.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home screen: its module buttons, the drawer and the sponsor feed, on the content stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Set anew in setUp before every test.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        home = AppHost.home();
        // The screen shows its buttons once its sponsor feed has loaded, 400 ms after it opens.
        AppHost.settle(500);
    }

    @Test
    public void theFirstPageShowsTheDataModulesInOrderAndAButtonOpensItsModule() throws Exception {
        // The page on screen is the pager child whose left edge equals the pager's scroll offset;
        // with 1080-pixel pages and scrollX 1080, for example, it is the child at left 1080. If no
        // child matches, page stays null.
        ViewPager pager = home.findViewById(R.id.buttons_container);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        // Each label is paired with the modules entry at the same index, taking element 1 of that
        // entry in upper case; only as many entries as there are labels are compared.
        List<String> labels = AppHost.texts(page, R.id.title);
        JSONArray modules = StandInServers.contentData().getJSONObject("lookAndFeel").getJSONArray("modules");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            expected.add(modules.getJSONArray(i).getString(1).toUpperCase());
        }
        // At least two labels are required, because the second button is tapped below.
        assertTrue(labels.size() > 1);
        assertEquals(expected, labels);

        // Taps the second button, as a user would.
        AppHost.views(page, R.id.button).get(1).performClick();
        // The second button must open ExhibitorsActivity with the module's caption, not
        // upper-cased, as its title extra.
        Intent opened = AppHost.nextActivity(10000);
        assertEquals(ExhibitorsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(modules.getJSONArray(1).getString(1), opened.getStringExtra("title"));
    }

    /** A French device takes its language; the buttons show the event's captions, in English where it gives no French. */
    @Test
    @Config(qualifiers = "fr")
    public void aFrenchDeviceListsTheModuleButtons() throws Exception {
        // The fr qualifier sets the device locale, and Global.currentLanguage must follow it.
        assertEquals("fr", Global.currentLanguage);
        List<String> labels = AppHost.texts(home.findViewById(R.id.buttons_container), R.id.title);
        // Only containment is checked, so extra buttons or another order still pass; the label
        // list is the failure message.
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("PROGRAM", "EXHIBITORS", "FLOOR PLAN")));
    }

    @Test
    public void aDrawerEntryOpensItsModule() throws Exception {
        JSONObject entry = null;
        JSONArray items = StandInServers.contentData().getJSONObject("sections").getJSONArray("contentlist");
        // Stops at the first match; if nothing matches, entry stays null.
        for (int i = 0; i < items.length() && entry == null; i++) {
            JSONObject item = items.getJSONObject(i);
            // The drawer's entries are the content list of the hamburger menu (51); type 3 opens a module.
            if (item.getJSONObject("submodule").getInt("actionType") == 51 && item.getInt("type") == 3) {
                entry = item;
            }
        }
        // The drawer row is matched by the entry's English title.
        String title = StandInServers.english(entry, "title");
        // The click goes to the parent of each text view whose text equals the title, not to the
        // text view itself.
        for (View row : AppHost.views(home.findViewById(R.id.left_drawer), R.id.text)) {
            if (title.equals(((TextView) row).getText().toString())) {
                ((View) row.getParent()).performClick();
            }
        }
        Intent opened = AppHost.nextActivity(10000);
        // The entry's content is module 1, the program.
        assertEquals(ProgramActivity.class.getName(), opened.getComponent().getClassName());
        // The title extra must equal the English title the row showed.
        assertEquals(title, opened.getStringExtra("title"));
    }

    @Test
    public void tappingTheFirstSponsorOfTheFeedOpensItsDetails() throws Exception {
        JSONObject first = null;
        JSONArray sponsors = StandInServers.contentData().getJSONObject("sections").getJSONArray("sponsors");
        // Picks the home-screen sponsor with the lowest homescreen-order; orders 3, 1 and 2 pick
        // the one with 1, and on a tie the earlier sponsor stays because the comparison is strict.
        // A sponsor without is-on-homescreen reads false through optBoolean.
        for (int i = 0; i < sponsors.length(); i++) {
            JSONObject sponsor = sponsors.getJSONObject(i);
            if (sponsor.optBoolean("is-on-homescreen") && (first == null || sponsor.getInt("homescreen-order") < first.getInt("homescreen-order"))) {
                first = sponsor;
            }
        }
        // The first child of the flipper's current view receives the tap.
        ViewFlipper feed = home.findViewById(R.id.animated_sponsor_feed);
        ((ViewGroup) feed.getCurrentView()).getChildAt(0).performClick();

        Intent opened = AppHost.nextActivity(5000);
        assertEquals(SponsorDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The id extra must be that sponsor's id; 0 is the default when the extra is missing.
        assertEquals(first.getInt("id"), opened.getIntExtra("id", 0));
        SponsorDetailsActivity details = AppHost.start(opened);
        // The details header's first title text must be the sponsor's English title.
        assertEquals(StandInServers.english(first, "title"), AppHost.texts(details.findViewById(R.id.header), R.id.title).get(0));
    }
}
