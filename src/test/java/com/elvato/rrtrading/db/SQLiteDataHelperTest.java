/*
 * Tests the app's SQLite helper directly. One test counts the tables made when the database is
 * created. The other stores speakers with their localizations through the DAOs and reads them back
 * through the prepared speakers query. setUp clears the manager's static helper and gets a new
 * one, and tearDown releases it, so each test gets and releases once.
 */
package com.elvato.rrtrading.db;

import android.database.Cursor;

import com.elvato.rrtrading.models.localization.SpeakerLocalization;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDataHelperTest {

    private SQLiteDataHelper helper;

    @Before
    public void setUp() {
        // The manager's static helper may still hold an earlier test's database.
        OpenHelperManager.setHelper(null);
        // After the reset, getHelper opens a helper for this test's database.
        helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
    }

    @After
    public void tearDown() {
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void onCreateMakesEveryTableOnce() {
        // onCreate lists 122 model classes; two of them sharing a table (names ignore case) would
        // leave fewer tables.
        Cursor c = helper.getWritableDatabase().rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        // sqlite_master has one row per table; android_metadata and sqlite_sequence are left out
        // because they are not model tables.
        c.moveToFirst();
        // COUNT(*) gives a single row whose only column must equal the 122 model classes.
        assertEquals(122, c.getInt(0));
        c.close();
    }

    @Test
    public void speakersStoredThroughTheDaosAreListedInTheirLanguage() {
        // Speaker 1 gets an en and an nl localization and speaker 2 only an en one, so the en
        // query must give 2 rows, not 3.
        saveSpeaker(1, "en", "Ada", "Lovelace");
        saveSpeaker(1, "nl", "Ada", "Lovelace NL");
        saveSpeaker(2, "en", "Alan", "Turing");

        Cursor c = helper.getPreparedQueries().getSpeakers("en", 0, false, false, null, null,
                "localizedSpeakerFirstName", "_id", "localizedSpeakerFullName");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // The first row's localizedSpeakerFullName must be Lovelace, the en value for speaker 1,
        // not the nl value Lovelace NL.
        assertEquals("Lovelace", c.getString(c.getColumnIndex("localizedSpeakerFullName")));
        c.close();
    }

    /**
     * Each call creates or updates the speaker row and then adds one localization row. Two calls
     * with the same id and different languages therefore leave one speaker with two localizations.
     */
    private void saveSpeaker(int id, String language, String firstName, String lastName) {
        SpeakerModel speaker = new SpeakerModel();
        speaker.setId(id);
        helper.getSpeakersDAO().createOrUpdate(speaker);
        SpeakerLocalization localization = new SpeakerLocalization();
        localization.setOwnerId(id);
        localization.setLanguage(language);
        localization.setFirstName(firstName);
        localization.setLastName(lastName);
        helper.getRuntimeExceptionDao(SpeakerLocalization.class).create(localization);
    }
}
