/*
 * Follows the app from the launcher to Main. The manifest must resolve exactly one launcher
 * activity, Index, which shows the version and then starts Main and finishes. Main is then built
 * from the intent Index sent, inside a StandIn, so its update check reaches the local server. The
 * test then waits for the dialog that check ends with.
 */
package com.solsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start job: the launcher from the manifest shows Index, which opens Main after the splash;
 * Main's update check runs against stubs/standin_server.py. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsVersionThenOpensMain() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The query runs against the manifest Robolectric loaded, so it fails if a second activity
		// also claims the launcher category.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(1, found.size());
		Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
		assertEquals(Index.class, launcher);

		Index index = Robolectric.buildActivity(Index.class, launch).setup().get();
		String version = ((TextView) index.findViewById(R.id.TV_Ver)).getText().toString();
		System.out.println("Index shows: " + version);
		assertEquals("1.0.1", version);

		// Advancing the main looper clock by 1100 ms runs any callback Index scheduled within that
		// delay.
		ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue(index.isFinishing());

		// try-with-resources clears the proxy properties and stops the server even when an
		// assertion inside fails.
		try (StandIn updateServer = new StandIn()) {
			Main main = Robolectric.buildActivity(Main.class, next).setup().get();
			String update = ((TextView) main.findViewById(R.id.TV_update)).getText().toString();
			System.out.println("Main shows: " + update);
			assertEquals(main.getString(R.string.update_time) + "20110610", update);
			System.out.println("Main shows dialog: " + shadowOf(StandIn.awaitDialog(null)).getMessage());
		}
	}
}
