/*
 * Decides whether the running app holds a valid license by querying a content provider owned by
 * the AM package, checking each returned record's DSA signature against a built-in public key,
 * then matching the records to the package name and device IMEI. A static block builds that public
 * key once from a hex-encoded X.509 spec. License lookups copy the IMEI from the provider into a
 * shared static field, which checkValidLicense reads back under the class lock, so the lookup must
 * run before that read. checkValidAM confirms the AM package is installed, carries the expected
 * signing certificate and is recent enough. The remaining methods launch AM activities, send a
 * launch broadcast, read the data network, and show localized dialogs whose buttons or cancel
 * usually finish the calling activity.
 */
package net.renvifen.hamiapps.sdk.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.ResourceBundle;

import net.renvifen.hamiapps.sdk.exception.AMNotFoundException;
import net.renvifen.hamiapps.sdk.exception.AMUpgradeException;
import net.renvifen.hamiapps.sdk.exception.LicenseInvalidException;
import net.renvifen.hamiapps.sdk.exception.LicenseNotFoundException;
import net.renvifen.hamiapps.sdk.exception.NoIMEIException;

public class LicenseUtility {
	private static final String TAG = "LicenseUtility";

	/**
	 * Hex text of an X.509-encoded DSA public key; the static block turns it into sPublicKey,
	 * which verifySignature uses for every license record.
	 */
	private static final String X509_ENCODED_KEY_SPEC = "308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a03818500028181009c4525a127a3e835f32efa8602703761fea62810f64f142002bdf912e66b2ef552ff8b224429bf88feb0766915ec088757a9f481f51cf8e922fe9f809bf73d28ce1915a43d32318ceacb98d8f85105175ef82a2af0223761fc3ea3eb1669dd88f80f36ef1686fd8f1116880cf96aee57723b7c0705561135585de134c4e48f08";
	/**
	 * Hex form of the certificate the AM package must be signed with; checkValidAM compares it as
	 * a string against Signature.toCharsString(), which also yields hex text.
	 */
	private static String sSignature = 
		"308205a830820390a00302010202044b95f6e2300d06092a864886f70d0101050500308194310b3009060355040613025457310f300d0603550408130654616977616e310f300d0603550407130654616970656931233021060355040a131a4368756e676877612054656c65636f6d20436f2e2c204c74642e31273025060355040b131e54656c65636f6d6d756e69636174696f6e204c61626f7261746f72696573311530130603550403130c5473756e676c696e204873753020170d3130303330393037323130365a180f32303932303432373037323130365a308194310b3009060355040613025457310f300d0603550408130654616977616e310f300d0603550407130654616970656931233021060355040a131a4368756e676877612054656c65636f6d20436f2e2c204c74642e31273025060355040b131e54656c65636f6d6d756e69636174696f6e204c61626f7261746f72696573311530130603550403130c5473756e676c696e2048737530820222300d06092a864886f70d01010105000382020f003082020a0282020100bbd0aea9dbb2c813bca3770a8279c03c7128ebff1636d84dfa74fa689c8af35e08cbe8b74919b6728a70102de3f8a270068a23d34d6b800a5abbf76a4e4c35092f6c161c8f9389061f6ca6ee9b009c7f7d3d7f6935808e3dc4c9f5cbf4d315a557729f28a789e14d6b33e4a86d7f7c691ba323d0b7d2526fa7545bfa65ec5063bfd362cb21f83998ca318d38957cff42ff1f1a4a3fb10089fec75de26f31c3f5323c064f279869966dbeb3e81fff01d30ee6ee58a5685bf6c10789f766d95ce5fe6cea72ab173c31ff57170039d6bdee485688d259c2cf6079943ed35e57e2301527965503245af465f2f2f3885c5842d20b46619d80c802a1c64a85a1726273e422bee593a58302ed606ea0fdb82d60840241595e0215306dbd37dee2a875b13fd4d8a7d9cd969896e6d85a045da64d9684bc4363a81317a2c38fe00216f11d758b0ac7c3dbf37d08ad0ba933e5471b1818c6fbc2740570b63d32c47e5702942bf8eddafe4ca3bc2256762aa4af9bd89e8293c519fc6ddec054e05121f2aab7eb03e1bfe60e4e7e25d2d9406dfe5505eb918b257cc4efeed74a8be6b00f37fb0a1e58bbd64866be85614a5b602871c02e61f8c10bfe8b05b8274b102e94f7ffdb7558966666fe727eaecf0d1ae4995d911e0c9f5ec62dcbd8b93ab7966a60917580cb18e9a24d50e64ce5e2e4c7f708d7e2a7c065a4e0515dd9e60c2043fcb70203010001300d06092a864886f70d010105050003820201009ef9a3f9a1fe45225075c08e4f1b237657f900b7a9a17daa91174935bcd1fe4230441a5731d484196e9a778e7e1f3a0561d648bf73c1ae009ed1e025ecca0d2f5c1cfbeaf08c35341f65d6e33e69d376bcb5c3bf0e5bd6ebaec9cb150eec72e67d118ab7612d43fbfd87df085b7773883efe55fbf659d39f3fe7c08f6af4a9aac9a93e43fdbcc021cb43f8d8716ced48ae8212ec53f96a064c0c5ea7b4ec7d38e9f4044bfec7f482814d5779afb93346ef009f66b1a14f7b6d1871b3943cea86fe1c20ececd48289063f75ea04e552fe5d479a945d616f54499f968a07c2c9df6a0e5783a462306b1a5a032689a44d1e9a0175bf74e7062fb941e19e4be9e283cbea1d4ea8746ae9b4901b9a6858b94f0272e74883165532ca7f35d1bfbec5ea49cc18235187bc0299932a007bba80b592e9a5fb36f3416a13f5be92ca76385ae7f97e5822aa4628e14e4fb5c9586d7437998269d6f0450d453d913b20ae09547f1467543cf582a4038294392651b83a74af1e284795c36aaa0d3187ee6250fdef53dd9a0b3e1cf5330d506eb95c63eda79f3ef8c4795eb4a0d89aba1f70322d62bb4ae8a98feb81dcfe86db826210eb0b941c50cbb7e3ba76c42cd79020fbf3ae1f03fabfef56f79e987a21b6daf1fc852dde1e8fb5dc43932b1554d0ee31c72b728974e026e5f06854b1a4b83472dc00fa3264307c44ba1d0e01e6fa92c5a8";

	/**
	 * Query parameters are appended directly after the trailing '?' when the AM-not-found dialog's
	 * Continue button is pressed.
	 */
	private static final String GET_AM_URL = "http://mall.appstore.example/buy/GetHam?";
	
	private static final String AM_PACKAGE_NAME = "net.renvifen.hamiapps.am";
	private static final String AM_LICENSE_ACTIVITY = "net.renvifen.hamiapps.am.license.LicenseActivity";
	private static final String AM_UPDATE_AM_ACTIVITY = "net.renvifen.hamiapps.am.update.UpdateAMActivity";
	private static final String AM_USAGE_RECEIVER = "net.renvifen.hamiapps.am.usage.UsageReceiver";
	private static final String ACTION_APP_LAUNCH = "net.renvifen.hamiapps.am.action.APP_LAUNCH";
	private static final String ACTION_CHECK_LICENSE = "net.renvifen.hamiapps.am.action.CHECK_LICENSE";
	private static final String ACTION_UPDATE_AM = "net.renvifen.hamiapps.am.action.UPDATE_AM";
	private static final String INTENT_EXTRA_STRING_PACKAGE_NAME = "PACKAGE_NAME";
	private static final String INTENT_EXTRA_INT_SDK_VERSION = "SDK_VERSION";
	private static final String INTENT_EXTRA_INT_LICENSE_TYPE = "LICENSE_TYPE";

	/**
	 * Both provider URIs embed Constants.VERSION, so changing that constant changes which provider
	 * path is queried.
	 */
	private static final Uri DEVICE_DATA_NETWORK_CONTENT_URI =
		Uri.parse("content://net.renvifen.hamiapps.am.provider.device/" + Constants.VERSION + "/data_network");
	/**
	 * Despite the DEVICE_ prefix, this column is read from each license row in getLicenseInfo, not
	 * from the data-network provider.
	 */
	private static final String DEVICE_IMEI = "IMEI";
	private static final String DEVICE_DATA_NETWORK = "dataNetwork";
	

	/**
	 * getLicenseInfo appends "<packageName>/<licenseType>", e.g. package "com.x" with type 0
	 * becomes this URI followed by "/com.x/0".
	 */
	private static final Uri LICENSE_CONTENT_URI =
		Uri.parse("content://net.renvifen.hamiapps.am.provider.license/" + Constants.VERSION);
	
	private static final String LICENSE_DATA = "data";
	private static final String LICENSE_SIGNATURE = "signature";

	/**
	 * Stays null if the static block fails; verifySignature then catches whatever initVerify
	 * throws and returns false, so every license is rejected.
	 */
	private static PublicKey sPublicKey = null;

	/**
	 * IMEI from the most recently read license row; written in getLicenseInfo and read in
	 * checkValidLicense, both under the LicenseUtility.class lock.
	 */
	private static String sIMEI = null;

	/**
	 * License type that showInstallLicenseRemoteCheckAlertDialog passes to startAMLicenseActivity.
	 */
	public static final int INSTALL_LICENSE = 0;
	
	static {
		// Runs once at class load; any failure is only logged, so loading the class never fails
		// here.
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("DSA");
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(hexStringToByteArray(X509_ENCODED_KEY_SPEC));
			sPublicKey = keyFactory.generatePublic(publicKeySpec);
		} catch (Exception e) {
			if (Constants.LOG_ERROR) {
    			SDKLog.e(TAG, e.toString());
    		}
		}
	}

	/**
	 * Not instantiable; every member is static.
	 */
	private LicenseUtility() {
	}

	/**
	 * Each pair of hex digits becomes one byte, e.g. "0aff" gives {10, -1}, because parseInt
	 * returns 0..255 and the cast narrows it to a signed byte. Length is halved with rounding
	 * down, so a trailing odd character is ignored.
	 */
	private static byte[] hexStringToByteArray(String hexString) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "hexStringToByteArray()");
		}

		byte[] b = new byte[hexString.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int index = i * 2;
			int v = Integer.parseInt(hexString.substring(index, index + 2), 16);
			b[i] = (byte) v;
		}

		return b;
	}

	/**
	 * Returns true only when both arrays are non-null and the signature over data verifies under
	 * sPublicKey; any exception, such as a malformed signature encoding, is logged and yields
	 * false rather than propagating.
	 */
	private static boolean verifySignature(byte[] signature, byte[] data) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "verifySignature()");
		}

		boolean result = false;

		if (signature != null && data != null) {
			try {
				Signature sig = Signature.getInstance("DSA");
				sig.initVerify(sPublicKey);
				sig.update(data);

				result = sig.verify(signature);
			} catch (Exception e) {
				if (Constants.LOG_ERROR) {
	    			SDKLog.e(TAG, e.toString());
	    		}
			}
		}

		return result;
	}

	/**
	 * Keeps only rows whose hex signature verifies over the row's data bytes; rows that fail are
	 * logged and skipped, so an empty result means either no rows or none that verified. A null
	 * cursor means the provider could not be reached and becomes AMNotFoundException.
	 */
	private static ArrayList<LicenseInfo> getLicenseInfo(Context context, Uri requestUri) throws AMNotFoundException {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "getLicenseInfo(Context, Uri)");
		}

		ArrayList<LicenseInfo> licenses = new ArrayList<LicenseInfo>();

		Cursor cursor = context.getContentResolver().query(requestUri, null, null, null, null);
		if (cursor == null) {
			throw new AMNotFoundException();
		}

		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "cursor.count=" + cursor.getCount());
		}

		if (cursor.moveToFirst()) {
			int dataIndex = cursor.getColumnIndex(LICENSE_DATA);
			int signatureIndex = cursor.getColumnIndex(LICENSE_SIGNATURE);
			// Column indices are resolved once from the first row and reused for every row.
			int IMEIIndex = cursor.getColumnIndex(DEVICE_IMEI);

			while (!cursor.isAfterLast()) {
				String data = cursor.getString(dataIndex);
				String signature = cursor.getString(signatureIndex);
				String IMEI = cursor.getString(IMEIIndex);

				// Overwritten on every row, so after the loop sIMEI holds the IMEI of the last
				// row, whether or not that row's signature verified.
				synchronized (LicenseUtility.class) {
					sIMEI = IMEI;
				}

				// The signature covers data.getBytes(), which uses the platform default charset,
				// so the signed bytes must match that encoding.
				if (data != null && signature != null && verifySignature(hexStringToByteArray(signature), data.getBytes())) {
					LicenseInfo license = new LicenseInfo();

					license.parse(data);
					licenses.add(license);
				} else {
					if (Constants.LOG_ERROR) {
						SDKLog.e(TAG, "signature error");
					}
				}

				cursor.moveToNext();
			}

			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}

		return licenses;
	}

	/**
	 * Rejects a null context, an empty package name or a negative license type with
	 * IllegalArgumentException before building the per-package URI.
	 */
	private static ArrayList<LicenseInfo> getLicenseInfo(Context context, String packageName, int licenseType) throws AMNotFoundException {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "getLicesneInfo()");
		}

		if (context == null || packageName == null || packageName.length() <= 0 || licenseType < 0) {
			throw new IllegalArgumentException();
		}

		Uri requestUri = Uri.withAppendedPath(
				LICENSE_CONTENT_URI,
				packageName + "/" + Integer.toString(licenseType));

		return getLicenseInfo(context, requestUri);
	}

	/**
	 * Succeeds as soon as any one license passes isValid for this package and IMEI with
	 * LicenseInfo.INSTALL_LICENSE_TYPE; an empty list returns false.
	 */
	private static boolean verifyLicense(String packageName, String IMEI, ArrayList<LicenseInfo> licenses) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "verifyLicense()");
		}

		for (int i = 0; i < licenses.size(); i++) {
			LicenseInfo license = licenses.get(i);
			if (license.isValid(packageName, IMEI, LicenseInfo.INSTALL_LICENSE_TYPE)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reads the dataNetwork column of the first row only; returns null when the provider returns
	 * no rows and throws AMNotFoundException when the query gives no cursor.
	 */
	static public String getDataNetwork(Context context) throws AMNotFoundException {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "getDataNetwork()");
		}

		Cursor cursor = context.getContentResolver().query(DEVICE_DATA_NETWORK_CONTENT_URI, null, null, null, null);
		if (cursor == null) {
			throw new AMNotFoundException();
		}

		String dataNetwork = null;
		if (cursor.moveToFirst()) {
			int i = cursor.getColumnIndex(DEVICE_DATA_NETWORK);
			dataNetwork = cursor.getString(i);
		}
		cursor.close();

		return dataNetwork;
	}

	/**
	 * Shared builder for every dialog here. A button is added only when its title is non-empty and
	 * its listener non-null, so passing null omits it. Cancelling the dialog, e.g. with the back
	 * key, always finishes the activity.
	 */
	public static Dialog showAlertDialog(
			final Activity activity, String title, String message,
			String positiveButtonTitle, String negativeButtonTitle,
			DialogInterface.OnClickListener positiveButtonClickListener,
			DialogInterface.OnClickListener negativeButtonClickListener) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "showAlertDialog()");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		if (positiveButtonClickListener != null && positiveButtonTitle != null && positiveButtonTitle.length() > 0) {
			builder.setPositiveButton(positiveButtonTitle, positiveButtonClickListener);
		}
		if (negativeButtonClickListener != null && negativeButtonTitle != null && negativeButtonTitle.length() > 0) {
			builder.setNegativeButton(negativeButtonTitle, negativeButtonClickListener);
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (Constants.LOG_DEBUG) {
					SDKLog.d(TAG, "onCancel()");
				}

				activity.finish();
			}
		});
		// Shown before returning, so callers receive a live dialog they can dismiss.
		Dialog dialog = builder.create();
		dialog.show();

		return dialog;
	}

	/**
	 * Continue opens the download page through an ACTION_VIEW intent and finishes; Exit only
	 * finishes.
	 */
	public static Dialog showAMNotFoundAlertDialog(final Activity activity) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "showHAMNotFoundAlertDialog()");
		}

		DialogInterface.OnClickListener positiveButtonClickListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Example: API level 8 with height 800 and width 480 gives
					// "apiLevel=8&versionCode=0&resolution=800x480&modelName=..." with height
					// before width; the model name is URL-encoded since it may contain spaces.
					Uri uri = Uri.parse(
							GET_AM_URL
							+ "apiLevel=" + PlatformUtility.getSDKVersion()
							+ "&versionCode=" + "0"
							+ "&resolution=" + PlatformUtility.getDisplayHeight(activity) + "x" + PlatformUtility.getDisplayWidth(activity)
							+ "&modelName=" + URLEncoder.encode(PlatformUtility.getDeviceModel()));
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(it);
					activity.finish();
				}
			};
		DialogInterface.OnClickListener negativeButtonClickListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			};

		// Texts come from the "ui" ResourceBundle for the default locale; a missing key makes
		// getString throw MissingResourceException.
		ResourceBundle resource = ResourceBundle.getBundle("ui");
		String title = resource.getString("AM_NOT_FOUND_ALERT_TITLE");
		String message = resource.getString("AM_NOT_FOUND_ALERT_MESSAGE");
		String positiveButtonTitle = resource.getString("CONTINUE");
		String negativeButtonTitle = resource.getString("EXIT");

		return showAlertDialog(
				activity, title, message, positiveButtonTitle, negativeButtonTitle,
				positiveButtonClickListener, negativeButtonClickListener);
	}

	/**
	 * Exit-only dialog: the positive title and listener are null, so showAlertDialog adds no
	 * positive button.
	 */
	public static Dialog showSoftwareErrorAlertDialog(final Activity activity) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "showSoftwareErrorAlertDialog()");
		}

		DialogInterface.OnClickListener negativeButtonClickListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			};

		ResourceBundle resource = ResourceBundle.getBundle("ui");
		String title = resource.getString("SOFTWARE_ERROR_ALERT_TITLE");
		String message = resource.getString("SOFTWARE_ERROR_ALERT_MESSAGE");
		String negativeButtonTitle = resource.getString("EXIT");

		return showAlertDialog(
				activity, title, message, null, negativeButtonTitle,
				null, negativeButtonClickListener);
	}

	/**
	 * Same one-button shape as the software-error dialog, using the no-IMEI texts.
	 */
	public static Dialog showNoIMEIAlertDialog(final Activity activity) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "showNoIMEIAlertDialog()");
		}

		DialogInterface.OnClickListener negativeButtonClickListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			};

		ResourceBundle resource = ResourceBundle.getBundle("ui");
		String title = resource.getString("NO_IMEI_ALERT_TITLE");
		String message = resource.getString("NO_IMEI_ALERT_MESSAGE");
		String negativeButtonTitle = resource.getString("EXIT");

		return showAlertDialog(
				activity, title, message, null, negativeButtonTitle,
				null, negativeButtonClickListener);
	}

	/**
	 * Continue starts AM's update activity and then finishes this one; if that activity is
	 * missing, startUpdateAMActivity shows the AM-not-found dialog first.
	 */
	public static Dialog showAMUpgradeAlertDialog(final Activity activity) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "showAMUpgradeAlertDialog()");
		}

		DialogInterface.OnClickListener positiveButtonClickListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startUpdateAMActivity(activity);
					activity.finish();
				}
			};
		DialogInterface.OnClickListener negativeButtonClickListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			};

		ResourceBundle resource = ResourceBundle.getBundle("ui");
		String title = resource.getString("AM_UPGRADE_ALERT_TITLE");
		String message = resource.getString("AM_UPGRADE_ALERT_MESSAGE");
		String positiveButtonTitle = resource.getString("CONTINUE");
		String negativeButtonTitle = resource.getString("EXIT");

		return showAlertDialog(
				activity, title, message, positiveButtonTitle, negativeButtonTitle,
				positiveButtonClickListener, negativeButtonClickListener);
	}

	/**
	 * Continue hands the INSTALL_LICENSE check to AM's license activity and, unlike the other
	 * Continue handlers, does not finish this activity.
	 */
	public static Dialog showInstallLicenseRemoteCheckAlertDialog(final Activity activity) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "showInstallLicenseRemoteCheckAlertDialog()");
		}

		DialogInterface.OnClickListener positiveButtonClickListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startAMLicenseActivity(activity, INSTALL_LICENSE);
				}
			};
		DialogInterface.OnClickListener negativeButtonClickListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			};

		ResourceBundle resource = ResourceBundle.getBundle("ui");
		String title = resource.getString("INSTALL_LICENSE_REMOTE_CHECK_ALERT_TITLE");
		String message = resource.getString("INSTALL_LICENSE_REMOTE_CHECK_ALERT_MESSAGE");
		String positiveButtonTitle = resource.getString("CONTINUE");
		String negativeButtonTitle = resource.getString("EXIT");

		return showAlertDialog(
				activity, title, message, positiveButtonTitle, negativeButtonTitle,
				positiveButtonClickListener, negativeButtonClickListener);
	}

	/**
	 * Explicitly targets AM's license activity, passing this app's package name, Constants.VERSION
	 * and the license type; when that activity is not installed, the AM-not-found dialog is shown
	 * instead of the exception escaping.
	 */
	public static void startAMLicenseActivity(Activity activity, int licenseType) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "startAMLicenseActivity()");
		}

		Intent intent = new Intent();
		intent.setClassName(AM_PACKAGE_NAME, AM_LICENSE_ACTIVITY);
		intent.setAction(ACTION_CHECK_LICENSE);
		intent.putExtra(INTENT_EXTRA_STRING_PACKAGE_NAME, activity.getPackageName());
		intent.putExtra(INTENT_EXTRA_INT_SDK_VERSION, Constants.VERSION);
		intent.putExtra(INTENT_EXTRA_INT_LICENSE_TYPE, licenseType);

		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (Constants.LOG_ERROR) {
    			SDKLog.e(TAG, e.toString());
    		}

			showAMNotFoundAlertDialog(activity);
		}
	}

	/**
	 * Same explicit-launch pattern for AM's update activity, passing only the SDK version; a
	 * missing activity also leads to the AM-not-found dialog.
	 */
	public static void startUpdateAMActivity(Activity activity) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "startUpdateAMActivity()");
		}

		Intent intent = new Intent();
		intent.setClassName(AM_PACKAGE_NAME, AM_UPDATE_AM_ACTIVITY);
		intent.setAction(ACTION_UPDATE_AM);
		intent.putExtra(INTENT_EXTRA_INT_SDK_VERSION, Constants.VERSION);

		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (Constants.LOG_ERROR) {
    			SDKLog.e(TAG, e.toString());
    		}

			LicenseUtility.showAMNotFoundAlertDialog(activity);
		}
	}

	/**
	 * Returns normally only if all three checks pass: the package is missing →
	 * AMNotFoundException; no signature equals sSignature → also AMNotFoundException, so a
	 * differently signed package counts as absent; versionCode below Constants.MIN_AM_VERSION →
	 * AMUpgradeException.
	 */
	public static void checkValidAM(Activity activity) throws AMNotFoundException, AMUpgradeException {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "checkValidAM()");
		}

		PackageManager pm = activity.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(AM_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			if (Constants.LOG_ERROR) {
    			SDKLog.e(TAG, e.toString());
    		}

			throw new AMNotFoundException();
		}

		boolean signatureCheck = false;
		for (int i = 0; i < pi.signatures.length; i++) {
			// compareTo returning 0 means exact, case-sensitive string equality.
			if (pi.signatures[i].toCharsString().compareTo(sSignature) == 0) {
				signatureCheck = true;
				break;
			}
		}
		if (!signatureCheck) {
			throw new AMNotFoundException();
		}

		if (pi.versionCode < Constants.MIN_AM_VERSION) {
			throw new AMUpgradeException();
		}
	}

	/**
	 * getLicenseInfo must come first because it refreshes sIMEI. Then: no verified licenses →
	 * LicenseNotFoundException; empty or null IMEI → NoIMEIException; no license matching package
	 * and IMEI → LicenseNotFoundException.
	 */
	public static void checkValidLicense(
			Activity activity, int licenseType)
					throws AMNotFoundException, LicenseNotFoundException, LicenseInvalidException, AMUpgradeException, NoIMEIException {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "checkValidLicense()");
		}

		String packageName = activity.getPackageName();

		ArrayList<LicenseInfo> licenses = getLicenseInfo(activity, packageName, licenseType);
		if (licenses.size() <= 0) {
			throw new LicenseNotFoundException();
		} else {
			String IMEI = null;
			// Read under the same class lock used for the write in getLicenseInfo.
			synchronized (LicenseUtility.class) {
				IMEI = sIMEI;
			}

			if (IMEI == null || IMEI.length() <= 0) {
				throw new NoIMEIException();
			}
			if (!verifyLicense(packageName, IMEI, licenses)) {
				throw new LicenseNotFoundException();
			}
		}
	}

	/**
	 * Broadcast addressed explicitly to AM's usage receiver with this app's package name; nothing
	 * waits for a reply.
	 */
	static public void feedbackAppLaunch(Activity activity) {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "feedbackAppLaunch()");
		}

		Intent intent = new Intent();
		intent.setClassName(AM_PACKAGE_NAME, AM_USAGE_RECEIVER);
		intent.setAction(ACTION_APP_LAUNCH);
		intent.putExtra(INTENT_EXTRA_STRING_PACKAGE_NAME, activity.getPackageName());
		
		activity.sendBroadcast(intent);
	}
	
	/**
	 * Returns the manifest launchMode of the calling activity's own component;
	 * NameNotFoundException propagates if it is not registered.
	 */
	static public int getLaunchMode(Activity activity) throws PackageManager.NameNotFoundException {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "getLaunchMode()");
		}
		
		PackageManager pm = activity.getPackageManager();
		ActivityInfo ai = pm.getActivityInfo(activity.getComponentName(), 0);
		return ai.launchMode;
	}
	
	/**
	 * Same lookup for the given activity class within the context's package.
	 */
	static public int getLaunchMode(Context context, Class<?> c) throws PackageManager.NameNotFoundException {
		if (Constants.LOG_DEBUG) {
			SDKLog.d(TAG, "getLaunchMode()");
		}
		
		ComponentName cn = new ComponentName(context, c);
		PackageManager pm = context.getPackageManager();
		ActivityInfo ai = pm.getActivityInfo(cn, 0);
		return ai.launchMode;
	}
}
