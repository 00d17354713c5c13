/*
 * Deletes any downloaded database, then opens DBAction on the application context. A search for an
 * encoded code must return an empty list rather than fail. openDB and closeDB bracket the search.
 */
package com.util;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.db.MDBConn;

@RunWith(RobolectricTestRunner.class)
public class DBActionTest {

	@Test
	public void beforeTheFirstDownloadOpensAndFindsNothing() {
		new File(MDBConn.DB_DIR, DBAction.DB_FILE).delete();
		DBAction dba = new DBAction(RuntimeEnvironment.getApplication());
		dba.openDB();
		assertTrue(dba.search(SapuzCrypt.encode("4710000000001")).isEmpty());
		dba.closeDB();
	}
}
