/*
 * Tests the offline cache kept by MoozupDBHelper under Robolectric: a key written twice reads back
 * only its latest value, a key never written reads as null, and deleteAllExceptMyEvents keeps the
 * organiser-events entry while deleteAllRecords removes it.
 */
package com.galsanex.moozup.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bralevo.headstartmoozup.MoozUpApplication;

/** The offline cache rules, through the application's db as Splash sets it up. */
@RunWith(RobolectricTestRunner.class)
public class MoozupDBHelperTest {
	private static final String TABLE = "MoozupDataTable";
	private MoozupDBHelper db;

	@Before
	public void setUp() {
		MoozUpApplication app = (MoozUpApplication) RuntimeEnvironment.getApplication();
		// Each test puts a new helper on the application and opens it for writing, so every test
		// starts on the same db the app uses.
		app.setDb(new MoozupDBHelper(app));
		app.getDb().getWritableDatabase();
		db = app.getDb();
	}

	@Test
	public void aKeyAddedTwiceKeepsOneCurrentValue() {
		assertFalse(db.Exists("GetAgendaResult", TABLE));
		db.addOrUpdateRecord("GetAgendaResult", "[1]", TABLE);
		db.addOrUpdateRecord("GetAgendaResult", "[2]", TABLE);
		assertTrue(db.Exists("GetAgendaResult", TABLE));
		// "[2]" shows the second write replaced the first, and Exists above shows the key is still
		// present.
		assertEquals("[2]", db.getJSONData("GetAgendaResult", TABLE));
		assertNull(db.getJSONData("GetMyAgendaResult", TABLE));
	}

	@Test
	public void deletingClearsAllOrAllButMyEvents() {
		db.addOrUpdateRecord("GetAlleventsbyorganiserResult", "mine", TABLE);
		db.addOrUpdateRecord("NewsFeed_1Result", "feed", TABLE);
		db.deleteAllExceptMyEvents();
		assertEquals("mine", db.getJSONData("GetAlleventsbyorganiserResult", TABLE));
		assertFalse(db.Exists("NewsFeed_1Result", TABLE));
		db.deleteAllRecords();
		assertFalse(db.Exists("GetAlleventsbyorganiserResult", TABLE));
	}
}
