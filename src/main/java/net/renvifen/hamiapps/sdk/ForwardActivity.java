/*
 * Launch gate: each time it resumes it checks the launch mode, the AM and the app license, and on
 * success starts the subclass's target activity with the launching intent's action, extras and
 * data, then finishes. Each failure type gets its own alert dialog, held in mDialog and dismissed
 * on the next pause or resume. Lifecycle callbacks are final, so subclasses only supply
 * getTargetActivity and may override passOnUnavailableDataNetwork.
 */
package net.renvifen.hamiapps.sdk;

import static net.renvifen.hamiapps.sdk.Constants.LOG_DEBUG;
import static net.renvifen.hamiapps.sdk.Constants.LOG_ERROR;
import static net.renvifen.hamiapps.sdk.Constants.LOG_VERBOSE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import net.renvifen.hamiapps.sdk.exception.AMNotFoundException;
import net.renvifen.hamiapps.sdk.exception.AMUpgradeException;
import net.renvifen.hamiapps.sdk.exception.LicenseInvalidException;
import net.renvifen.hamiapps.sdk.exception.LicenseNotFoundException;
import net.renvifen.hamiapps.sdk.exception.NoIMEIException;
import net.renvifen.hamiapps.sdk.exception.NotSupportedException;
import net.renvifen.hamiapps.sdk.utility.LicenseUtility;
import net.renvifen.hamiapps.sdk.utility.SDKLog;

abstract public class ForwardActivity extends Activity {
	private static final String TAG = "ForwardActivity";
	/**
	 * The single failure dialog; cleared on pause and resume so each new check starts without a
	 * stale one.
	 */
	private Dialog mDialog;
	/**
	 * Latest launch intent, replaced by onNewIntent, so the target receives the most recent
	 * action, extras and data.
	 */
	private Intent mIntent;

	abstract public Class getTargetActivity();

	private void startTargetActivity() {
		if (LOG_DEBUG)
			SDKLog.d(TAG, "startMainActivity()");

		Class targetActivity = this.getTargetActivity();
		Intent i = new Intent();
		i.setClass(ForwardActivity.this, targetActivity);

		if (mIntent != null) {
			i.setAction(mIntent.getAction());
			i.putExtras(mIntent);
			i.setData(mIntent.getData());
		}

		this.startActivity(i);
	}

	private void acquireValidLicense() {
		if (LOG_DEBUG)
			SDKLog.d(TAG, "acquireValidLicense()");

		try {
			// Any launch mode other than 0, or a failure reading it, shows the software error
			// dialog and stops before the license steps.
			int launchMode = LicenseUtility.getLaunchMode(this);
			if (launchMode != 0)
				throw new NotSupportedException("LaunchMode=" + launchMode + " is not allowed");
		} catch (Exception e) {
			if (LOG_ERROR)
				SDKLog.e(TAG, e.toString());
			mDialog = LicenseUtility.showSoftwareErrorAlertDialog(this);
			return;
		}

		// The AM check runs first, then the optional no-network shortcut, then the license check,
		// then the launch feedback, so a shortcut launch skips both the license check and the
		// feedback.
		try {
			// Check official AM
			LicenseUtility.checkValidAM(this);

			// Skip checking acquire license
			if (passOnUnavailableDataNetwork()) {
				String dataNetwork = LicenseUtility.getDataNetwork(this);
				// A null, empty or "NONE" network name counts as no data network, letting the
				// target start without a license check only when the subclass opts in.
				if (dataNetwork == null || dataNetwork.length() <= 0 || dataNetwork.equals("NONE")) {

					startTargetActivity();

					finish();
					return;
				}
			}

			// Acquire license
			LicenseUtility.checkValidLicense(this, 0);

			// Feedback signal to AM
			LicenseUtility.feedbackAppLaunch(this);

			// Start main activity and close
			startTargetActivity();
			// Finishing removes this gate from the back stack, so returning from the target does
			// not rerun the check.
			finish();
		} catch (AMNotFoundException e) {
			// No AM installed
			mDialog = LicenseUtility.showAMNotFoundAlertDialog(this);
		} catch (LicenseNotFoundException | LicenseInvalidException e) {
			// Cannot acquire license
			mDialog = LicenseUtility.showInstallLicenseRemoteCheckAlertDialog(this);
		} catch (AMUpgradeException e) {
			// AM Upgrade Exception
			mDialog = LicenseUtility.showAMUpgradeAlertDialog(this);
		} catch (NoIMEIException e) {
			// No Device ID
			mDialog = LicenseUtility.showNoIMEIAlertDialog(this);
		} catch (Exception e) {
			if (LOG_ERROR)
				SDKLog.e(TAG, e.toString());
			mDialog = LicenseUtility.showSoftwareErrorAlertDialog(this);
		}
	}

	/**
	 * Default false: with no data network the license check still runs; subclasses override this
	 * to allow starting offline.
	 */
	public boolean passOnUnavailableDataNetwork() {
		return false;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		if (LOG_DEBUG)
			SDKLog.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);

		mIntent = getIntent();
		if (LOG_VERBOSE) {
			SDKLog.v(TAG, "Action=" + mIntent.getAction());
			SDKLog.v(TAG, "Data=" + mIntent.getData());
		}
	}

	@Override
	public final void onNewIntent(Intent newIntent) {
		if (LOG_DEBUG)
			SDKLog.d(TAG, "onNewIntent()");

		super.onNewIntent(newIntent);

		mIntent = newIntent;
	}

	@Override
	public final void onStart() {
		if (LOG_DEBUG)
			SDKLog.d(TAG, "onStart()");

		super.onStart();
	}

	@Override
	public final void onRestart() {
		if (LOG_DEBUG)
			SDKLog.d(TAG, "onRestart()");

		super.onRestart();
	}

	@Override
	public final void onResume() {
		if (LOG_DEBUG)
			SDKLog.d(TAG, "onResume()");

		// Close Dialog if any
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;

		super.onResume();

		// Runs after super.onResume and after any old dialog is dismissed, so the full check
		// repeats on every resume.
		acquireValidLicense();
	}

	@Override
	public final void onPause() {
		if (LOG_DEBUG)
			SDKLog.d(TAG, "onPause()");

		// Close Dialog if any
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;

		super.onPause();
	}

	@Override
	public final void onStop() {
		if (LOG_DEBUG)
			SDKLog.d(TAG, "onStop()");

		super.onStop();
	}

	@Override
	public final void onDestroy() {
		if (LOG_DEBUG)
			SDKLog.d(TAG, "onDestroy()");

		super.onDestroy();
	}
}
