/*
 * Runs DiffUpdateTask twice against StandInServers and checks the local database after each run.
 * The first run fills it: a config row with a positive version, look-and-feel rows from
 * GetDecorTask, and programs 101 and 102. Between runs the server renames one schedule and deletes
 * another. The second run must then raise the version, apply both changes, and have asked for the
 * diff since the first version.
 */
package com.elvato.rrtrading.tasks;

import android.database.Cursor;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiffUpdateTaskTest {

    private SQLiteDataHelper helper;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        // Paired with releaseHelper in tearDown; every DAO and query in the test goes through this
        // helper.
        helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
    }

    @After
    public void tearDown() {
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void diffUpdateFillsTheDatabaseAndASecondRunBringsOnlyTheChanges() throws Exception {
        AppHost.run(new DiffUpdateTask(RuntimeEnvironment.getApplication(), DiffUpdateTask.Mode.DIFF_UPDATE, "", null, false, false));
        AppHost.run(new GetDecorTask(RuntimeEnvironment.getApplication(), true));

        // The config lives in the row with id 0; its version is the point from which the next diff
        // request starts, as the request-log check below shows.
        ConfigModel config = helper.getConfigDAO().queryForId(0);
        assertNotNull(config);
        int firstVersion = config.getCurVersion();
        assertTrue(firstVersion > 0);
        assertTrue(helper.getRuntimeExceptionDao(LooknFeelModel.class).countOf() > 0);
        assertEquals("Opening keynote", programTitle(101));
        assertNotNull(programTitle(102));

        // The title array holds one entry per language; the English lookup in programTitle then
        // expects its first entry.
        StandInServers.content("POST", "/_admin/update", "{\"section\":\"schedules\",\"item\":{\"id\":101,"
                + "\"loc\":{\"title\":[\"Grand opening\",\"Grote opening\"]}}}");
        StandInServers.content("POST", "/_admin/delete", "{\"section\":\"schedules\",\"id\":102}");
        AppHost.run(new DiffUpdateTask(RuntimeEnvironment.getApplication(), DiffUpdateTask.Mode.DIFF_UPDATE, "", null, false, false));

        assertTrue(helper.getConfigDAO().queryForId(0).getCurVersion() > firstVersion);
        assertEquals("Grand opening", programTitle(101));
        assertEquals(null, programTitle(102));
        // The request log of StandInServers shows that the second run asked for /diff/ with the
        // first version, meaning only the changes since then.
        String diffs = StandInServers.content("GET", "/_requests?path=/diff/" + firstVersion, null);
        assertTrue(diffs, diffs.contains("/diff/" + firstVersion));
    }

    private String programTitle(int id) {
        // "%" matches every program; the cursor's first column is _id and its second the English
        // title.
        Cursor c = helper.getPreparedQueries().searchPrograms("en", 0, false, "%", "_id", "localizedProgramsTitle");
        try {
            // Scans all rows and returns null when the id is absent, which is how the deleted
            // program 102 is detected; the cursor is closed in every case.
            while (c.moveToNext()) {
                if (c.getInt(0) == id) {
                    return c.getString(1);
                }
            }
            return null;
        } finally {
            c.close();
        }
    }
}
