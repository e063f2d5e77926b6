/*
 * Opens the content modules from the home screen by action type and checks the list rows and
 * details screens against the items StandInServers.contentItem returns. English text is read
 * through StandInServers.english. open starts a module the way its home button does and returns
 * the list_view of its screen. AppHost.tap selects a row by its text, and details takes the next
 * activity and checks its class and its id extra. Besides plain listing, the tests cover sorting
 * speakers by company and back, the participants code dialog, and a speaker's position cleared in
 * the database before a novelty is shown.
 */
package com.elvato.rrtrading.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;
import com.elvato.rrtrading.utils.ActivityUnits;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content modules opened from home (exhibitors, speakers, participants, news, novelties,
 * sponsors): each lists the content stand-in's items, and a row's tap opens that item.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentListsTest {

    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a home screen of its own.
        home = AppHost.home();
    }

    @Test
    public void exhibitorsListTheFairsExhibitorsAndARowOpensTheExhibitor() throws Exception {
        JSONObject machines = StandInServers.contentItem("exhibitors", 301);
        // Rows are compared with containsAll, so their order is not part of this check.
        List<String> rows = AppHost.texts(open(2), R.id.title);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList(StandInServers.english(machines, "title"),
                StandInServers.english(StandInServers.contentItem("exhibitors", 302), "title"))));
        // An exhibitor of a side event (hasAccount) is not one of the fair's.
        assertFalse(rows.contains(StandInServers.english(StandInServers.contentItem("exhibitors", 803), "title")));

        // A second open(2) gives a fresh list to tap after the one read above.
        AppHost.tap(open(2), StandInServers.english(machines, "title"));
        // The details screen must carry 301 as its id extra.
        Activity details = details(ExhibitorDetailsActivity.class, 301);
        assertEquals(StandInServers.english(machines, "title"), AppHost.texts(details.findViewById(R.id.header), R.id.title).get(0));
        assertEquals(machines.getString("web-site").replace("https://", ""), AppHost.texts(details.getWindow().getDecorView(), R.id.website).get(0));
    }

    @Test
    public void speakersListByLastNameAndARowOpensTheSpeaker() throws Exception {
        JSONObject lisa = StandInServers.contentItem("speakers", 201);
        // Speaker rows read last name, a comma and a space, then first name.
        String row = StandInServers.english(lisa, "lastname") + ", " + StandInServers.english(lisa, "firstname");
        ListView list = open(4);
        assertTrue(AppHost.texts(list, R.id.title).contains(row));

        AppHost.tap(list, row);
        Activity details = details(SpeakerDetailsActivity.class, 201);
        // The details header puts the speaker's title before first and last name, joined by single
        // spaces.
        assertEquals(lisa.getString("title") + " " + StandInServers.english(lisa, "firstname") + " " + StandInServers.english(lisa, "lastname"),
                AppHost.texts(details.findViewById(R.id.header), R.id.title).get(0));
        assertEquals(lisa.getString("company"), AppHost.texts(details.findViewById(R.id.company), R.id.text).get(0));
    }

    @Test
    public void speakersGroupedByCompanyGoBackToTheirNamesOnTheNameSort() throws Exception {
        JSONObject lisa = StandInServers.contentItem("speakers", 201);
        // Section headers are single letters: the first letter of the last name under the name
        // sort, and the first letter of the company under the company sort.
        String nameSection = StandInServers.english(lisa, "lastname").substring(0, 1);
        String companySection = lisa.getString("company").substring(0, 1);
        ListView list = open(4);
        // The list's context is the speakers activity, whose menu holds the sort actions.
        Activity speakers = (Activity) list.getContext();

        shadowOf(speakers).clickMenuItem(R.id.action_sort_company);
        AppHost.settle(300);
        assertTrue(AppHost.texts(list, R.id.title).contains(companySection));
        shadowOf(speakers).clickMenuItem(R.id.action_sort_name);
        AppHost.settle(300);
        List<String> rows = AppHost.texts(list, R.id.title);
        // After switching back to the name sort, the company's section letter must be gone, so the
        // check needs the two letters to differ.
        assertTrue(rows.toString(), rows.contains(nameSection) && !rows.contains(companySection));
    }

    @Test
    public void theParticipantsCodeRefusesAWrongCodeAndOpensTheListOnTheRightOne() throws Exception {
        // Both the right code and the error text come from the config of the content data.
        JSONObject config = StandInServers.contentData().getJSONObject("config");
        // The home button's call; it asks for the code instead of opening a screen.
        ActivityUnits.goToModuleByActionType(14, home, home.getConfig(), "");
        AppHost.settle(500);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(asked).getView()).setText("not-" + config.getString("api.participantspassword"));
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);

        // Refused: the dialog comes again with the configured error, and no screen opens.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A refused code leads to a new dialog, so the two must be different objects.
        assertNotSame(asked, again);
        EditText code = (EditText) shadowOf(again).getView();
        // The field shows the configured English wrong-login text as its error.
        assertEquals(config.getString("api.wronglogin.en"), String.valueOf(code.getError()));
        // Nothing was queued to start, so a wrong code opens no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        code.setText(config.getString("api.participantspassword"));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The right code, typed into the new dialog, starts ParticipantsActivity.
        Intent opened = AppHost.nextActivity(5000);
        assertEquals(ParticipantsActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void participantsListTheAttendeesAndARowOpensTheParticipant() throws Exception {
        // The participants code was entered before (the app keeps that it was).
        RuntimeEnvironment.getApplication().getSharedPreferences(home.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("participantsLoggedIn", true).commit();
        JSONObject tom = StandInServers.contentItem("participants", 751);
        String row = StandInServers.english(tom, "lastname") + ", " + StandInServers.english(tom, "firstname");
        ListView list = open(14);
        assertTrue(AppHost.texts(list, R.id.title).contains(row));

        AppHost.tap(list, row);
        Activity details = details(ParticipantDetailsActivity.class, 751);
        // Unlike the speaker header, the participant header has no title before the names.
        assertEquals(StandInServers.english(tom, "firstname") + " " + StandInServers.english(tom, "lastname"),
                AppHost.texts(details.findViewById(R.id.header), R.id.title).get(0));
        assertEquals(tom.getString("company"), AppHost.texts(details.findViewById(R.id.company), R.id.text).get(0));
    }

    @Test
    public void newsListsTheNewestFirstAndARowOpensTheArticle() throws Exception {
        String older = StandInServers.english(StandInServers.contentItem("news", 401), "title");
        String newer = StandInServers.english(StandInServers.contentItem("news", 402), "title");
        ListView list = open(5);
        // Items 402 and 401 appear in that order, newer first, and they are the only rows.
        assertEquals(Arrays.asList(newer, older), AppHost.texts(list, R.id.title));

        AppHost.tap(list, older);
        Activity details = details(NewsDetailsActivity.class, 401);
        assertEquals(older, AppHost.texts(details.findViewById(R.id.scroll), R.id.title).get(0));
    }

    @Test
    public void noveltiesListInTheirOrderAndARowOpensTheNoveltyWithItsExhibitor() throws Exception {
        JSONObject tractor = StandInServers.contentItem("novelties", 701);
        ListView list = open(13);
        // Novelties keep the order 701 then 702, and these are the only rows.
        assertEquals(Arrays.asList(StandInServers.english(tractor, "title"),
                StandInServers.english(StandInServers.contentItem("novelties", 702), "title")), AppHost.texts(list, R.id.title));

        AppHost.tap(list, StandInServers.english(tractor, "title"));
        Activity details = details(NoveltyDetailsActivity.class, 701);
        List<String> titles = AppHost.texts(details.findViewById(R.id.scroll), R.id.title);
        assertEquals(StandInServers.english(tractor, "title"), titles.get(0));
        // The novelty's exhibitor block shows exhibitor 301's title.
        assertEquals(StandInServers.english(StandInServers.contentItem("exhibitors", 301), "title"),
                AppHost.texts(details.findViewById(R.id.exhibitor), R.id.title).get(0));
    }

    @Test
    public void aNoveltysSpeakerWithoutAPositionShowsOnlyTheCompany() throws Exception {
        // OpenHelperManager counts helper references; releasing in finally keeps that count
        // balanced even when the update throws.
        SQLiteDataHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            // Speaker 201's position is set to NULL directly in the database before the novelty is
            // opened; the id is bound as a parameter.
            helper.getSpeakersDAO().updateRaw("UPDATE " + SpeakerModel.TABLE_NAME + " SET " + SpeakerModel.POSITION_COLUMN + " = NULL WHERE _id = ?", "201");
        } finally {
            OpenHelperManager.releaseHelper();
        }
        JSONObject tractor = StandInServers.contentItem("novelties", 701);
        AppHost.tap(open(13), StandInServers.english(tractor, "title"));
        Activity details = details(NoveltyDetailsActivity.class, 701);
        // With no position, the speaker's sub title is the company alone.
        assertEquals(StandInServers.contentItem("speakers", 201).getString("company"), AppHost.texts(details.findViewById(R.id.speaker), R.id.sub_title).get(0));
    }

    @Test
    public void aSponsorsWebsiteLinkOpensItsSite() throws Exception {
        JSONObject gold = StandInServers.contentItem("sponsors", 501);
        AppHost.tap(open(6), StandInServers.english(gold, "title"));
        Activity details = details(SponsorDetailsActivity.class, 501);

        details.findViewById(R.id.website).performClick();
        // The website click starts an ACTION_VIEW intent; only the hosts are compared, so the
        // scheme and path may differ.
        Intent site = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(android.net.Uri.parse(gold.getString("web-site")).getHost(), site.getData().getHost());
    }

    /** Opens a module as its home button does and returns the list of its first page. */
    private ListView open(int module) throws Exception {
        Activity screen = AppHost.openModule(home, module);
        AppHost.settle(300);
        // The list is taken from the module's screen after a settle of 300.
        return screen.findViewById(R.id.list_view);
    }

    /**
     * The activity opened by the row tap must be of the given type and carry the item's id;
     * getIntExtra returns 0 when the extra is missing, which fails for any real id.
     */
    private static Activity details(Class<? extends Activity> type, int id) throws Exception {
        Activity details = AppHost.next();
        assertEquals(type, details.getClass());
        assertEquals(id, details.getIntent().getIntExtra("id", 0));
        return details;
    }
}
