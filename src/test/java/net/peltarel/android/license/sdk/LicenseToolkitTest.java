/*
 * Exercises LicenseToolkit with no store client, an old client and a current one. The tests fake
 * the client by adding a package record with a chosen versionCode to Robolectric's package
 * manager. Activity calls report through return values and dialogs; the click helper presses a
 * dialog button, then runs the looper so the handler's work completes. The widget and service
 * variants return status constants. doAction posts a notification, bindAction wires a RemoteViews
 * click, and the widget provider routes an update broadcast to its onClientNotInstall hook. A
 * licence XML document is Base64-encoded, parsed by LicneseHandler and checked against package,
 * device and version.
 */
package net.peltarel.android.license.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.solsaria.R;

/** The store client and the licence manager are other programs, absent here unless a test installs the client. */
@RunWith(RobolectricTestRunner.class)
public class LicenseToolkitTest {

	/**
	 * Gives the service-side check a real Service context; nothing binds to it, so onBind returns
	 * null.
	 */
	public static class CheckedService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	/**
	 * Counts onClientNotInstall calls so the test can confirm the update broadcast reached that
	 * hook exactly once.
	 */
	public static class Widget extends SdkAppWidgetProvider {
		int clientNotInstall;

		@Override
		public void onClientNotInstall(Context context, AppWidgetManager manager, int[] ids) {
			clientNotInstall++;
		}
	}

	/**
	 * Sets only packageName and versionCode. The tests use 100 as a version the toolkit accepts
	 * and 99 as one it reports as too old.
	 */
	private static void installStoreClient(int versionCode) {
		PackageInfo client = new PackageInfo();
		client.packageName = "net.smart.appstore.client";
		client.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
	}

	/**
	 * Acts on whichever alert dialog was created last, so it must follow directly after the call
	 * that showed the dialog.
	 */
	private static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void missingClientBlocksWithDownloadOrExit() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// In BLOCK_MODE the positive button starts the client download and finishes the activity;
		// the negative button only finishes it.
		assertFalse(LicenseToolkit.acquireClientAndLicense(activity, LicenseToolkit.BLOCK_MODE));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("找不到商店用戶端", shadowOf(dialog).getTitle().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://downloads.example/appserver/storeclient.apk", download.getDataString());
		assertTrue(activity.isFinishing());

		Activity exit = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(LicenseToolkit.acquireClientAndLicense(exit, LicenseToolkit.BLOCK_MODE));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(exit.isFinishing());

		// In UNBLOCK_MODE the negative button only dismisses the dialog: the activity keeps
		// running and nothing is started.
		Activity unblocked = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(LicenseToolkit.acquireClientAndLicense(unblocked, LicenseToolkit.UNBLOCK_MODE));
		assertFalse(click(DialogInterface.BUTTON_NEGATIVE).isShowing());
		assertFalse(unblocked.isFinishing());
		assertNull(shadowOf(unblocked).getNextStartedActivity());
	}

	@Test
	public void clientPresentWithoutLicenceAsksTheLicenceManagerThenShowsTheAcquireDialog() {
		installStoreClient(100);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With the client present, the first call starts the licence request for a result. The
		// request carries the package name, the versionCode as a string and the toolkit's own
		// version.
		assertFalse(LicenseToolkit.acquireClientAndLicense(activity, LicenseToolkit.BLOCK_MODE));
		ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LicenseToolkit.REQ_CODE, forResult.requestCode);
		Intent request = forResult.intent;
		assertEquals("net.smart.appstore.client.LICENSE", request.getAction());
		assertEquals("com.solsaria", request.getStringExtra("package"));
		assertEquals("1001", request.getStringExtra("version"));
		assertEquals("2.0.5", request.getStringExtra("sdk_version"));

		// No result was delivered for the first request, so the second call shows the acquire
		// dialog instead.
		assertFalse(LicenseToolkit.acquireClientAndLicense(activity, LicenseToolkit.BLOCK_MODE));
		assertEquals("取得授權", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tooOldClientAsksForAnUpdate() {
		installStoreClient(99);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(LicenseToolkit.acquireClientAndLicense(activity, LicenseToolkit.UNBLOCK_MODE));
		assertEquals("商店用戶端版本過舊，是否現在更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Version 99 also yields CLIENT_MUST_UPDATE on the widget path, which has no activity to
		// show a dialog on.
		assertEquals(LicenseToolkit.CLIENT_MUST_UPDATE, LicenseToolkit.acquireClientAndLicenseForWidget(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void widgetAndServiceStatusNotificationAndBinding() {
		Context app = RuntimeEnvironment.getApplication();
		// setupService runs the service through onCreate so it can serve as the Context for the
		// toolkit calls.
		Service service = Robolectric.setupService(CheckedService.class);
		assertEquals(LicenseToolkit.CLIENT_NOT_INSTALL, LicenseToolkit.acquireClientAndLicenseForWidget(app));
		assertEquals(LicenseToolkit.CLIENT_NOT_INSTALL, LicenseToolkit.acquireClientAndLicenseForService(service));

		// doAction on the service posts a notification under the id read back below, and its
		// ticker text is compared exactly.
		LicenseToolkit.doAction(service);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("食品安全查詢 需要商店用戶端", shadowOf(notifications).getNotification(2147482647).tickerText.toString());

		// The index layout is used only because it has a view, TV_Ver, to serve as the click
		// target.
		RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.index);
		LicenseToolkit.bindAction(app, views, R.id.TV_Ver, "callback");
		// apply inflates the RemoteViews into real views so the bound click can be performed. With
		// no client installed, the click starts the client download from the application context.
		views.apply(app, null).findViewById(R.id.TV_Ver).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://downloads.example/appserver/storeclient.apk", download.getDataString());

		Widget widget = new Widget();
		// An update broadcast for widget id 7 goes through the provider's onReceive, which with no
		// client calls onClientNotInstall.
		widget.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7 }));
		assertEquals(1, widget.clientNotInstall);

		// Once a current client is installed, both paths report LICENSE_INVALID, because no
		// licence has been obtained.
		installStoreClient(100);
		assertEquals(LicenseToolkit.LICENSE_INVALID, LicenseToolkit.acquireClientAndLicenseForWidget(app));
		assertEquals(LicenseToolkit.LICENSE_INVALID, LicenseToolkit.acquireClientAndLicenseForService(service));
	}

	@Test
	public void licenceDocumentIsCheckedAgainstPackageDeviceAndVersion() throws Exception {
		String document = "<licenses><license><packagename>com.solsaria</packagename><userid>u1</userid>"
				+ "<imei>356938035643809</imei><iccid>8988600000000000001</iccid><versioncode>1001</versioncode>"
				+ "<pricetype>2</pricetype></license></licenses>";
		// The JDK encoder's output is decoded by the toolkit's Base64Coder, so the two must agree
		// on the standard alphabet.
		char[] encoded = java.util.Base64.getEncoder().encodeToString(document.getBytes(StandardCharsets.UTF_8)).toCharArray();
		LicneseHandler handler = new LicneseHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.newSAXParser().parse(new ByteArrayInputStream(Base64Coder.decode(encoded)), handler);
		// Parsing twice with the same handler must still yield one licence, so the handler must
		// not accumulate results across documents.
		factory.newSAXParser().parse(new ByteArrayInputStream(Base64Coder.decode(encoded)), handler);
		List<License> licenses = handler.getLicenses();
		assertEquals(1, licenses.size());
		License license = licenses.get(0);
		assertEquals(2, license.getPriceType());

		// 0 means valid. Each following call changes one argument (package, device id or version
		// 1002) and expects that argument's error code.
		assertEquals(0, license.isValid("com.solsaria", "u1", "356938035643809", "8988600000000000001", 1001));
		assertEquals(License.WRONG_PACKAGE, license.isValid("com.other", "u1", "356938035643809", "8988600000000000001", 1001));
		assertEquals(License.WRONG_DEVICE, license.isValid("com.solsaria", "u1", "000000000000000", "8988600000000000001", 1001));
		assertEquals(License.WRONG_VERSION, license.isValid("com.solsaria", "u1", "356938035643809", "8988600000000000001", 1002));
	}
}
