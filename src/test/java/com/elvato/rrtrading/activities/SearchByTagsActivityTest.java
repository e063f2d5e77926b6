/*
 * Drives the tag search from the home screen's tags button to an exhibitor's details. The test
 * opens SearchByTagsActivity, clicks every tag the list offers and checks that the results are
 * split into module sections in a fixed order. It then taps the first item of the second section
 * and checks that ExhibitorDetailsActivity starts for that exhibitor's id.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.sectionadapter.SimpleSectionAdapter;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SearchByTagsActivityTest {

    @Test
    public void tagsPickedFromTheHomeScreenFindItemsOfEveryTaggedModuleAndARowOpensItsItem() throws Exception {
        MainActivity main = AppHost.home();
        AppHost.settle(1000);
        View tagsButton = main.findViewById(R.id.main_tags);
        assertEquals(View.VISIBLE, tagsButton.getVisibility());
        tagsButton.performClick();
        SearchByTagsActivity search = AppHost.start(AppHost.nextActivity(5000));

        ListView tags = search.findViewById(R.id.search_by_tags_tags);
        // The tag list must hold exactly two tags. The loop below clicks each tag by its position
        // and passes that position as the item id too.
        assertEquals(2, tags.getCount());
        for (int i = 0; i < tags.getCount(); i++) {
            tags.performItemClick(tags.getChildAt(i), i, i);
        }
        AppHost.settle(1000);

        // Sections in the configured order (categories.*.order), each module keeping its results.
        ListView results = search.findViewById(R.id.found_by_tags);
        SimpleSectionAdapter<?> sections = (SimpleSectionAdapter<?>) results.getAdapter();
        assertEquals(Arrays.asList("Program", "Exhibitors", "Speakers", "News", "Novelties", "Facilities", "Excursions", "Attendees"),
                Arrays.asList(sections.getSections()));

        // getPositionForSection(1) is the header row of the second section, Exhibitors. Adding one
        // skips the header, so the item at that row can be cast to ExhibitorModel.
        int row = sections.getPositionForSection(1) + 1;
        ExhibitorModel exhibitor = (ExhibitorModel) sections.getItem(row);
        results.performItemClick(null, row, row);
        Intent details = AppHost.nextActivity(5000);
        assertEquals(ExhibitorDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The id passed in the intent must be the id of the tapped row's own model.
        assertEquals(exhibitor.getId(), details.getIntExtra("id", -1));
        // The started details screen must stay open and not finish right after it starts.
        assertFalse(AppHost.start(details).isFinishing());
    }
}
