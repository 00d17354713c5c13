/*
 * Checks ForwardActivity as a gate in front of Main when the manager app it needs is absent. The
 * test registers the gate's activity entry with a chosen launchMode; building Gate must then show
 * a dialog and never start Main. The positive button starts a download page and finishes the gate,
 * while the negative one only finishes it. A non-standard launch mode must show a software-error
 * dialog instead.
 */
package net.renvifen.hamiapps.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.solsaria.Main;

/** The licence gate: with no licence manager (AM) installed it never forwards to the target. */
@RunWith(RobolectricTestRunner.class)
public class ForwardActivityTest {

	/**
	 * Gate supplies only the target class; all gate behaviour comes from ForwardActivity.
	 */
	public static class Gate extends ForwardActivity {
		@Override
		public Class getTargetActivity() {
			return Main.class;
		}
	}

	/**
	 * Registers Gate so the launch mode recorded in the package manager is the one the test chose.
	 * addOrUpdateActivity replaces any earlier entry.
	 */
	private static void register(int launchMode) {
		ActivityInfo info = new ActivityInfo();
		info.name = Gate.class.getName();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		info.launchMode = launchMode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
	}

	private static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void withoutTheManagerOffersTheDownloadOrExitAndNeverForwards() {
		register(ActivityInfo.LAUNCH_MULTIPLE);
		Gate gate = Robolectric.buildActivity(Gate.class).setup().get();
		assertEquals("找不到應用程式管理員", title());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(gate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Only the address prefix is checked; the query string after it is not.
		assertTrue(download.getDataString().startsWith("http://mall.appstore.example/buy/GetHam?"));
		assertTrue(gate.isFinishing());
		// Once the download intent has been consumed, nothing else was started, so the gate never
		// forwarded to Main.
		assertNull(shadowOf(gate).getNextStartedActivity());

		Gate exit = Robolectric.buildActivity(Gate.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(exit.isFinishing());
		assertNull(shadowOf(exit).getNextStartedActivity());
	}

	@Test
	public void nonStandardLaunchModeIsASoftwareError() {
		// LAUNCH_SINGLE_TOP alone triggers the error dialog; no button is pressed, and nothing may
		// be started.
		register(ActivityInfo.LAUNCH_SINGLE_TOP);
		Gate gate = Robolectric.buildActivity(Gate.class).setup().get();
		assertEquals("軟體錯誤", title());
		assertNull(shadowOf(gate).getNextStartedActivity());
	}
}
