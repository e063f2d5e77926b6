package com.elvato.rrtrading.tasks;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiffUpdateTaskTest {

    private SQLiteDataHelper helper;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
    }

    @After
    public void tearDown() {
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void diffUpdateFillsTheDatabaseAndASecondRunBringsOnlyTheChanges() throws Exception {
        run(new DiffUpdateTask(RuntimeEnvironment.getApplication(), DiffUpdateTask.Mode.DIFF_UPDATE, "", null, false, false));
        run(new GetDecorTask(RuntimeEnvironment.getApplication(), true));

        ConfigModel config = helper.getConfigDAO().queryForId(0);
        assertNotNull(config);
        int firstVersion = config.getCurVersion();
        assertTrue(firstVersion > 0);
        assertTrue(helper.getRuntimeExceptionDao(LooknFeelModel.class).countOf() > 0);
        assertEquals("Opening keynote", programTitle(101));
        assertNotNull(programTitle(102));

        StandInServers.content("POST", "/_admin/update", "{\"section\":\"schedules\",\"item\":{\"id\":101,"
                + "\"loc\":{\"title\":[\"Grand opening\",\"Grote opening\"]}}}");
        StandInServers.content("POST", "/_admin/delete", "{\"section\":\"schedules\",\"id\":102}");
        run(new DiffUpdateTask(RuntimeEnvironment.getApplication(), DiffUpdateTask.Mode.DIFF_UPDATE, "", null, false, false));

        assertTrue(helper.getConfigDAO().queryForId(0).getCurVersion() > firstVersion);
        assertEquals("Grand opening", programTitle(101));
        assertEquals(null, programTitle(102));
        String diffs = StandInServers.content("GET", "/_requests?path=/diff/" + firstVersion, null);
        assertTrue(diffs, diffs.contains("/diff/" + firstVersion));
    }

    private String programTitle(int id) {
        Cursor c = helper.getPreparedQueries().searchPrograms("en", 0, false, "%", "_id", "localizedProgramsTitle");
        try {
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

    static void run(AsyncTask<Void, ?, ?> task) throws InterruptedException {
        task.execute();
        long end = System.currentTimeMillis() + 30000;
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }
}
