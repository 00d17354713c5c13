/*
 * Runs Main's update check against the local server StandIn starts. From an empty database, the
 * download must end with the success dialog and write a file as long as the served one. It must
 * also save the time and document URLs, and leave the data searchable after OK. A second Main then
 * gets the toast saying the data is already current. The second test hides the served file so the
 * download fails, then restores it and expects OK on the error dialog to retry successfully.
 */
package com.solsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.db.MDBConn;
import com.util.DBAction;
import com.util.SapuzCrypt;

/** Data update job: Main asks the update server, downloads the DB and reopens the data. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void updateFromEmptyThenAlreadyLatest() throws Exception {
		try (StandIn standIn = new StandIn()) {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			AlertDialog done = StandIn.awaitDialog(null);
			assertEquals(main.getString(R.string.download_ok), shadowMessage(done));

			File db = new File(MDBConn.DB_DIR, DBAction.DB_FILE);
			// Equal lengths check that the whole served file landed at the app's database path.
			assertEquals(standIn.dbFile.length(), db.length());
			SharedPreferences pref = main.getSharedPreferences("DangerFoodPref", 0);
			assertEquals("20110610", pref.getString("time", "0"));
			assertEquals("http://tw.devstudio.example/DangerFood/doc4.html", pref.getString("doc_url4", "0"));
			assertEquals(main.getString(R.string.update_time) + "20110610",
					((TextView) main.findViewById(R.id.TV_update)).getText().toString());

			// main.dba and the search are checked only after pressing OK and running the looper,
			// where the test expects the data to be reopened.
			done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertNotNull(main.dba);
			assertEquals(1, main.dba.search(SapuzCrypt.encode("4710000000011")).size());

			// A second Main finds the saved time already matching the server and reports it with
			// this toast.
			Robolectric.buildActivity(Main.class).setup();
			assertEquals("目前資料已是最新", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void failedDownloadShowsErrorAndOkRetries() throws Exception {
		try (StandIn standIn = new StandIn()) {
			File away = new File(standIn.dbFile.getPath() + ".away");
			// Moving the served database file away makes the download fail with the first error
			// message.
			assertTrue(standIn.dbFile.renameTo(away));
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			AlertDialog error = StandIn.awaitDialog(null);
			assertEquals(main.getString(R.string.download_error1), shadowMessage(error));

			assertTrue(away.renameTo(standIn.dbFile));
			error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Passing the error dialog stops awaitDialog from returning that still-showing dialog
			// again.
			AlertDialog done = StandIn.awaitDialog(error);
			assertEquals(main.getString(R.string.download_ok), shadowMessage(done));
		}
	}

	static String shadowMessage(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
	}
}
