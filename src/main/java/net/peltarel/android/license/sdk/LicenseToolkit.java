/*
 * Decides whether the host app may run by asking a separate store client app for its install
 * status, the latest released version and DSA-signed license records. A license record counts only
 * if its signature verifies against the embedded public key and its own validity check passes for
 * this device and installed version. Licenses priced monthly also need a client login and a server
 * payment status, checked at most once per 24 hours. Activity callers get dialogs and redirects
 * through acquireClientAndLicense, while services and widgets get a status code from
 * getStatusForCheckLicense that doAction and bindAction turn into a notification, an activity
 * launch or a click intent. Timestamps, the latest server version and a per-package retry flag
 * persist between calls in one SharedPreferences file.
 */
package net.peltarel.android.license.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * All members are static, so the cached key, the SAX parser factory and the parse handler are
 * shared by every caller in the process, including callers on different threads.
 */
public class LicenseToolkit {
	/**
	 * In block mode a refusal or cancel closes the application through
	 * MiscUtilities.closeApplication; in unblock mode the dialog is only dismissed.
	 */
	public final static boolean BLOCK_MODE = true;
	public final static boolean UNBLOCK_MODE = false;

	/**
	 * Retry flags stored under the package name; NOT_FIRST_TIME_RETRIEVE_CODE records that the
	 * license manager was already launched once after a license failure.
	 */
	private static final int FIRST_TIME_RETRIEVE_CODE = 0;
	private static final int NOT_FIRST_TIME_RETRIEVE_CODE = 1;
	/**
	 * Compared as a string with PaymentInfo.getPricetype(); the license-list fallback compares
	 * License.getPriceType() with the integer 2 instead.
	 */
	private static final java.lang.String PAYMENT_MONTHLY = "2";

	/**
	 * Request code for every license-manager launch via startActivityForResult, so the host
	 * activity can recognise the result in onActivityResult.
	 */
	public static final int REQ_CODE = 33311;

	final static String EXTRA_SDK_VERSION = "sdk_version";

	/**
	 * Status codes returned by getStatusForCheckLicense and mapped to intents by getMatchIntent;
	 * note that MiscUtilities.getStoreClientStatus uses its own raw value 2 for "must update",
	 * which is translated to CLIENT_MUST_UPDATE (3).
	 */
	public final static int CLIENT_NOT_INSTALL = 1;
	public final static int LICENSE_INVALID = 2;
	public final static int CLIENT_MUST_UPDATE = 3;
	public final static int LOGIN_CLIENT = 4;
	public final static int VERSION_UPDATE = 5;
	public final static int NETWORK_FAIL = 6;
	public final static int ALL_PASS = 0;

	/**
	 * Holds the same key string as LAST_CHECK_LICENSE_NAME, so the widget/service 24-hour check
	 * and the license check read and reset one shared timestamp entry.
	 */
	private static final String WIDGET_SERVICE_CHECK_TIME_NAME = "lastLicenseCheckTime";
	private static final String LAST_CHECK_LICENSE_NAME = "lastLicenseCheckTime";
	private static final String LAST_CHECK_VERSION_NAME = "lastVersionCheckTime";

	/**
	 * Latest server version code, written by saveVersionCode and read by getVersionCode; absent
	 * means 0.
	 */
	private static final String LASTEST_VERSION_NAME = "latest_version";
	/**
	 * Single preference file for check timestamps, latest version and the per-package retry flag.
	 */
	final static String SHARED_PREFERENCE_NAME = "aquire_license";

	private static final Uri LICENSE_CONTENT_URI = Uri
			.parse("content://net.peltarel.android.license.provider/license");
	private static final Uri BEHAVIOR_CONTENT_URI = Uri
			.parse("content://net.peltarel.android.appstore.client.provider.Behavior/behaviors");
	private static final Uri DEVICE_INFO_CONTENT_URI = Uri
			.parse("content://net.peltarel.android.appstore.client.provider.DeviceInfo/device_infos");

  private static final String URL_DOWLOAD_CLIENT = "http://downloads.example/appserver/storeclient.apk";

	private static final String APP_STORE_CLIENT_PACKAGE_NAME = "net.smart.appstore.client";
  	private static final String ACTION_LICENSE_MANAGER = "net.smart.appstore.client.LICENSE";
  	
	/**
	 * Lazily built public key; it stays null when generation fails, so getPublicKey tries again on
	 * the next call.
	 */
	private static PublicKey puk;

	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	/**
	 * One handler instance serves every parseLicense call, so whatever list state it keeps is
	 * shared between calls.
	 */
	private static LicneseHandler handler = new LicneseHandler();

  	/**
  	 * Returns the cached key when present; otherwise decodes the embedded Base64 X.509 key bytes
  	 * and builds a DSA public key, logging and returning null on a bad spec or missing algorithm.
  	 */
  	private static PublicKey getPublicKey() {
  		if (puk != null)
  		  return puk;
  		  
  		byte[] encodedPublicKey = Base64Coder.decode("MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAGTbwDdEu9Q10GecHCWCRyreJTvzBhF6W/RzWKG6OeRE/6Wg0apd1PDN58vNtF69n7XK2G7wTbE3w68d6xhck5h9hDkJ1gKk5kkx+8fCLZZmBfXUgo1oz8M3iYYCbAkieG4MUIxSZehFrjNljljdHrXBMdOJCgPDUzOocHy/IGgc=".toCharArray());
  		
  		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec( encodedPublicKey);
  		try {
  		  // The key algorithm must match the "DSA" Signature used in verifyLicenseSignature, or
  		  // initVerify rejects the key.
  		  KeyFactory keyFactory = KeyFactory.getInstance("DSA");
  		  puk = keyFactory.generatePublic(publicKeySpec);
  		}catch (InvalidKeySpecException e) {
        Logger.loge("getPublicKey", e);
      }catch (NoSuchAlgorithmException e) {
        Logger.loge("getPublicKey", e);
      }		
      return puk;
    }

	/**
	 * Parses license XML bytes with a fresh SAX parser and the shared handler and returns the
	 * first license found; any Throwable, including an empty result list, is logged and yields
	 * null, which getValidLicense skips.
	 */
	private static License parseLicense(byte[] xml) {
		License l = null;
		try {
			SAXParser parser;
			parser = factory.newSAXParser();
			InputStream input = new ByteArrayInputStream(xml);
			parser.parse(input, handler);
			List<License> lics = handler.getLicenses();
			// Only the first parsed license is used even if the XML holds several; an empty list
			// throws here and is caught below.
			l = lics.get(0);
		} catch (Throwable e) {
			Logger.loge("parseLicense", e);
		}
		return l;
	}

  	/**
  	 * Reads this package's license rows from the client provider, keeps rows whose signature
  	 * verifies and whose XML parses, then keeps only licenses whose isValid check returns 0 for
  	 * this package, device identity and installed versionCode. It throws InvalidLicenseException
  	 * when the provider is unavailable, when no row survives the signature and parse step, or when
  	 * none survives the validity step.
  	 */
  	private static List<License> getValidLicense(Context context)
      throws StoreClientNotFoundException, InvalidLicenseException {
  	  Uri uri = LICENSE_CONTENT_URI;
      // Column order matters: getBlob(0) below reads "data" and getBlob(1) reads "sign".
      Cursor cur = context.getContentResolver().query(uri,
          new String[] { "data", "sign" },
          "packagename=?",
          new String[] { context.getPackageName(), "2.0.5" }, null);

      // A null cursor means the provider could not be resolved, which is reported through the same
      // exception type as an invalid license.
      if (cur == null) {
        throw new InvalidLicenseException("未安裝 FET App Client, 無法完成授權.");
      }

      //取得可用的license list
      List<License> all = new ArrayList<License>();
      try {
        // A row with a bad signature or unparsable XML is skipped rather than failing the whole
        // list; an exception while reading stops the loop but keeps the licenses already
        // collected.
        for (; cur.moveToNext();) {
          byte[] licContent = cur.getBlob(0);
          byte[] signContent = cur.getBlob(1);
          
          boolean b = verifyLicenseSignature(signContent, licContent);
          if (b) {
            License license = parseLicense(licContent);
            if (license != null)
              all.add(license);
          }
        }
      } catch (Exception e) {
      } finally {
      	// Closing in finally releases the cursor even when a row read throws.
      	cur.close();
      }
      Logger.logd("license size:" + all.size());
      // Thrown before device info is fetched, so an app with no signed licenses never queries the
      // device provider.
      if (all.size() == 0)
      	throw new InvalidLicenseException("目前本應用程式沒有可用的授權檔");
      
      //進行有效性檢查
      DeviceInfo dvcInfo = getDeviceInfo(context);
      int version;
      try {
        PackageInfo pi = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
        // The installed versionCode is passed to isValid; if the package lookup fails the whole
        // call fails as invalid.
        version = pi.versionCode;
      }catch (PackageManager.NameNotFoundException e) {
        throw new InvalidLicenseException("NameNotFoundException");
      }      
      
      List<License> ret = new ArrayList<License>();
      for (int i = 0; i < all.size(); i++) {
        License L = all.get(i);        
        //有效性檢查
        int licenseValid = L.isValid(context.getPackageName(),dvcInfo.getUserId(), dvcInfo.getImei(), 
          dvcInfo.getIccid(), version);
        // Any non-zero isValid result drops that license; e.g. three signed licenses with results
        // 0, 3, 0 leave two in the returned list.
        if (licenseValid == 0)  
          ret.add(L);
      }
      
      if (ret.size() == 0) {
      	throw new InvalidLicenseException("目前本應用程式授權檔無效");
      }

      Logger.logd("vaild license size:" + ret.size());
      return ret;
    }

	/**
	 * Verifies the DSA signature over the raw license bytes with the embedded public key;
	 * algorithm, key or signature errors are logged and give false, so the row is treated as
	 * unsigned.
	 */
	private static boolean verifyLicenseSignature(byte[] signContent,
			byte[] licContent) {
		boolean b = false;
		try {
			Signature signetcheck = Signature.getInstance("DSA");
			signetcheck.initVerify(getPublicKey());
			signetcheck.update(licContent);
			b = signetcheck.verify(signContent);

		} catch (NoSuchAlgorithmException e) {
			Logger.loge("verifyLicenseSignature", e);
		} catch (InvalidKeyException e) {
			Logger.loge("verifyLicenseSignature", e);
		} catch (SignatureException e) {
			Logger.loge("verifyLicenseSignature", e);
		}
		return b;
	}
  
	/**
	 * Shows the client-missing dialog, choosing the not-installed text when clientStatus is
	 * CLIENT_NOT_INSTALL and the update-required text for any other value, and the Exit or Cancel
	 * button by blockMode. Continue opens the client download in a browser; Exit and back-cancel
	 * close the application only in block mode.
	 */
	private static void acquireClient(final Activity context,
			final boolean blockMode, int clientStatus) {
		ResourceBundle resource = ResourceBundle
				.getBundle("net.peltarel.android.license.sdk.messages");
		String title = resource.getString("FET_ERR_STORE_CLIENT_NOT_FOUND_TITLE");
		String msg = null;
		if (clientStatus == CLIENT_NOT_INSTALL) {
			if (blockMode)
				msg = resource
						.getString("FET_ERR_STORE_CLIENT_NOT_FOUND_BLOCKMODE");
			else
				msg = resource
						.getString("FET_ERR_STORE_CLIENT_NOT_FOUND_UNBLOCKMODE");
		} else {
			if (blockMode)
				msg = resource
						.getString("FET_ERR_STORE_CLIENT_UPDATE_REQUIRED_BLOCKMODE");
			else
				msg = resource
						.getString("FET_ERR_STORE_CLIENT_UPDATE_REQUIRED_UNBLOCKMODE");
		}
		final String MessageText = msg;
		final String PositiveButtonText = resource
				.getString("FET_BT_CONTINUE");
		final String s;
		if (blockMode)
			s = resource.getString("FET_BT_EXIT");
		else
			s = resource.getString("FET_BT_CANCEL");
		final String NegativeButtonText = s;

		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(MessageText)
				.setPositiveButton(PositiveButtonText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Uri uri = Uri
										.parse(URL_DOWLOAD_CLIENT);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(it);
								// The application is closed after the download page opens in both
								// modes, so Continue always ends the current app.
								MiscUtilities.closeApplication(context);
							}
						})
				.setNegativeButton(NegativeButtonText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (blockMode)
									MiscUtilities.closeApplication(context);
								return;
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (blockMode)
							MiscUtilities.closeApplication(context);
						return;
					}
				}).show();
	}

	/**
	 * Same dialog as the three-argument variant but always with the not-installed text; used when
	 * license lookup reports the store client missing.
	 */
	private static void acquireClient(final Activity context,
			final boolean blockMode) {
		ResourceBundle resource = ResourceBundle
				.getBundle("net.peltarel.android.license.sdk.messages");
		String title = resource.getString("FET_ERR_STORE_CLIENT_NOT_FOUND_TITLE");
		String MessageText = null;

		if (blockMode)
			MessageText = resource
					.getString("FET_ERR_STORE_CLIENT_NOT_FOUND_BLOCKMODE");
		else
			MessageText = resource
					.getString("FET_ERR_STORE_CLIENT_NOT_FOUND_UNBLOCKMODE");

		final String PositiveButtonText = resource
				.getString("FET_BT_CONTINUE");
		final String s;
		if (blockMode)
			s = resource.getString("FET_BT_EXIT");
		else
			s = resource.getString("FET_BT_CANCEL");
		final String NegativeButtonText = s;

		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(MessageText)
				.setPositiveButton(PositiveButtonText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Uri uri = Uri.parse(URL_DOWLOAD_CLIENT);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(it);
								MiscUtilities.closeApplication(context);
							}
						})
				.setNegativeButton(NegativeButtonText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (blockMode)
									MiscUtilities.closeApplication(context);
								return;
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (blockMode)
							MiscUtilities.closeApplication(context);
						return;
					}
				}).show();
	}
  
  /**
   * Builds the implicit intent for the client's license manager action, carrying package name,
   * activity title, installed versionCode as a string (0 if lookup fails), SDK version, and
   * optionally the payment vlogId and widget callback.
   */
  private static Intent getLicenseManagerIntent(Activity context, String widgetCallback, PaymentInfo paymentInfo) {
    int version = 0;
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 );
      version = pi.versionCode;
    }catch (Throwable e) {
    }
        
    Intent intent = new Intent();
    intent.setAction(ACTION_LICENSE_MANAGER);
    intent.putExtra("package", context.getPackageName());
    intent.putExtra("title", context.getTitle());
    // The version travels as a String, e.g. versionCode 15 becomes "15".
    intent.putExtra("version", version + "");
    intent.putExtra(EXTRA_SDK_VERSION, "2.0.5");
    if (paymentInfo != null && paymentInfo.getVlogId() != null)
      intent.putExtra("vlogId", paymentInfo.getVlogId());
    if (widgetCallback != null)
      intent.putExtra("WidgetActionCallback", widgetCallback);
    
    return intent;
  }
  
  /**
   * Starts the license manager immediately without a dialog; any failure, such as no activity
   * handling the action, is only logged, so the user sees nothing and the caller still returns
   * false.
   */
  private static void acquireLicense(Activity context, String widgetCallback, PaymentInfo paymentInfo) {
    try {
      Intent intent = getLicenseManagerIntent(context, widgetCallback, paymentInfo);
      
      context.startActivityForResult(intent, REQ_CODE);
    } catch (Throwable e) {
      //ActivityNotFoundException
      Logger.loge("acquireLicense", e);
    }
  }

  /**
   * Dialog-first route to the license manager. In block mode Continue stores 1 under
   * "getLicenseAgain" in its own preference file and starts the manager, while Exit or back-cancel
   * store 0 and close the app. In unblock mode Continue starts the manager and Cancel simply
   * dismisses.
   */
  private static void acquireLicense(final Activity context,
      final boolean blockMode, final String widgetCallback,
      final PaymentInfo paymentInfo) {
    ResourceBundle resource = ResourceBundle
        .getBundle("net.peltarel.android.license.sdk.messages");

    if (blockMode) {

      String title = resource
          .getString("FET_AQUIRE_AUTHORIZATION_TITLE");
      String MessageText = resource
          .getString("FET_AQUIRE_AUTHORIZATION_CONTENT");
      String PositiveButtonText = resource
          .getString("FET_BT_CONTINUE");
      String NegativeButtonText = resource.getString("FET_BT_EXIT");

      new AlertDialog.Builder(context)
          .setTitle(title)
          .setMessage(MessageText)
          .setPositiveButton(PositiveButtonText,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                    int whichButton) {

                  try {
                    // This is a separate preference file named "getLicenseAgain", not
                    // SHARED_PREFERENCE_NAME.
                    SharedPreferences sharedPreferences = context
                        .getSharedPreferences("getLicenseAgain",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences
                        .edit();
                    editor.putInt("getLicenseAgain", 1);
                    editor.commit();
                    
                    Intent intent = getLicenseManagerIntent(context, widgetCallback, paymentInfo);

                    // Started for result with REQ_CODE, so the outcome returns to the host
                    // activity rather than to this class.
                    context.startActivityForResult(intent,
                        REQ_CODE);
                  } catch (Throwable e) {
                    Logger.loge("acquireLicense", e);
                  }
                }
              })
          .setNegativeButton(NegativeButtonText,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                    int whichButton) {
                  SharedPreferences sharedPreferences = context
                      .getSharedPreferences("getLicenseAgain",
                          Context.MODE_PRIVATE);
                  SharedPreferences.Editor editor = sharedPreferences
                      .edit();
                  editor.putInt("getLicenseAgain", 0);
                  editor.commit();

                  MiscUtilities.closeApplication(context);
                  return;
                }
              })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
              SharedPreferences sharedPreferences = context
                  .getSharedPreferences("getLicenseAgain",
                      Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = sharedPreferences
                  .edit();
              editor.putInt("getLicenseAgain", 0);
              editor.commit();
              MiscUtilities.closeApplication(context);
            }
          }).show();
    } else {
  	  new AlertDialog.Builder(context)
          .setMessage(
              resource.getString("FET_AQUIRE_AUTHORIZATION_CONTENT"))
          .setTitle(
              resource.getString("FET_AQUIRE_AUTHORIZATION_TITLE"))
          .setPositiveButton(
              resource.getString("FET_BT_CONTINUE"),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                    int whichButton) {
                  try {
                	  Intent intent = getLicenseManagerIntent(context, widgetCallback, paymentInfo);
            		  
                    context.startActivityForResult(intent,REQ_CODE);
                  }catch (ActivityNotFoundException e){
                    Logger.loge("acquireLicense", e);
                  }
                }
              })
          .setNegativeButton(
              resource.getString("FET_BT_CANCEL"),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                    int whichButton) {
                  return;
                }
              }).show();
    } 
  }

  /**
   * Activity entry point without a widget callback.
   */
  public static boolean acquireClientAndLicense(Activity activity, boolean blockMode){
    return acquireClientAndLicense(activity, blockMode, null);
  }
	/**
	 * @return true if client store and license are both checked.
	 */
	public static boolean acquireClientAndLicense(final Activity activity, boolean blockMode,
        final String widgetCallback) {
    // A cancelled SDK resets the retry flag and finishes the activity; every later branch that
    // fails also returns false after starting some UI.
    if (MiscUtilities.isSdkCancel(activity)) {
      updateRetrieveStatus(activity, FIRST_TIME_RETRIEVE_CODE);
      activity.finish();
      return false;
    }

    // Client status 1 means not installed and 2 means must update; both show the client dialog and
    // reset the retry flag so the next license failure starts from the first attempt.
    int status = MiscUtilities.getStoreClientStatus(activity);

    if (status == CLIENT_NOT_INSTALL){
      Logger.logd("Store Client not install");
      updateRetrieveStatus(activity, FIRST_TIME_RETRIEVE_CODE);
      acquireClient(activity, blockMode, status);
      return false;
    } else if (status == 2) {
      // getStoreClientStatus 回傳 2 表示 Store Client 必須更新
      Logger.logd("Store Client must update");
      updateRetrieveStatus(activity, FIRST_TIME_RETRIEVE_CODE);
      acquireClient(activity, blockMode, status);
      return false;
    }

      
    //取得 PaymentInfo
    PaymentInfo paymentInfo = null;
    try {
      // createInstance may return null, in which case the version check is skipped and the monthly
      // decision falls back to the license list; a missing package returns false with no UI.
      paymentInfo = PaymentInfo.createInstance(activity);
    }catch (PackageManager.NameNotFoundException e) {
      return false;
    }
      
    //檢查Application是否要更新
    if (paymentInfo != null && isUpdateRequired(activity, paymentInfo.getVersion())) {
      Logger.logd("isUpdateRequired");
      acquireLicense(activity, widgetCallback, paymentInfo);
			return false;
		}

    // check license
    List<License> licenses = null;
		try {
			licenses = getValidLicense(activity);
		}catch (StoreClientNotFoundException e) {
      Logger.logd("StoreClientNotFoundException");
      updateRetrieveStatus(activity, FIRST_TIME_RETRIEVE_CODE);
      acquireClient(activity, blockMode);
      return false;
    }catch (InvalidLicenseException e) {
      Logger.logd("InvalidLicenseException");
      //若有跳出過叫使用者回去Store登入，使用者卻沒有登入
      SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREFERENCE_NAME,
          Context.MODE_PRIVATE);
      // The retry flag alternates on each license failure: stored 0 (or absent) writes 1 and
      // launches the manager directly; if the user returns still unlicensed, stored 1 is reset to
      // 0 and the confirmation dialog is shown, whose block mode can close the app.
      int secondAcqLicenseCode = sharedPreferences.getInt(activity.getPackageName(), FIRST_TIME_RETRIEVE_CODE);
      if (secondAcqLicenseCode == NOT_FIRST_TIME_RETRIEVE_CODE) {
        updateRetrieveStatus(activity, FIRST_TIME_RETRIEVE_CODE);
        acquireLicense(activity, blockMode, widgetCallback, paymentInfo);
        return false;   
      }else {
        updateRetrieveStatus(activity, NOT_FIRST_TIME_RETRIEVE_CODE);
        acquireLicense(activity, widgetCallback, paymentInfo);
        return false;
      }
    }

    // 付費型態為每月付款時需進一步驗證, 其他情況 License 正確則放行
    boolean isMonthly = false;

    // Without payment info any valid license whose price type is 2 marks the app as monthly; e.g.
    // licenses of types 1 and 2 give monthly, types 1 and 3 pass at once.
    if (paymentInfo == null) {
      for (int i = 0; i < licenses.size(); i++) {
        License license = licenses.get(i);
        if (license.getPriceType() == 2) {
          isMonthly = true;
          break;
        }
      }
      if (!isMonthly) {
        insertBehavior(activity);
        return true;
      }
    } else {
      // With payment info the server's price type alone decides, whatever the licenses say.
      isMonthly = PAYMENT_MONTHLY.equals(paymentInfo.getPricetype());
      if (!isMonthly) { 
        insertBehavior(activity);
        return true;
      }
    }
        
    Logger.logd("Monthly");
    // Monthly apps require a logged-in client before the payment status is consulted.
    boolean isLogin = MiscUtilities.isLogin(activity);
    if (isLogin == false) {
      Logger.logd("not isLogin");
      acquireLicense(activity, widgetCallback, paymentInfo);
      return false;
    }

		// in the first time we must do the access
		boolean isGapRequired = isLicenseCheckRequired(activity);
		if (!isGapRequired) {
			Logger.logd("not isLicenseCheckRequired");
			insertBehavior(activity);
			return true;
		}
    Logger.logd("isLicenseCheckRequired");
		
		// A due monthly check with no payment info cannot be completed; the dialog finishes the
		// activity and no timestamp is written, so the next launch tries again.
		if (paymentInfo == null) {
			new AlertDialog.Builder(activity)
			.setMessage("無法與伺服器取得驗證，請確認網路連線成功。")
			.setPositiveButton("關閉",
					new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                activity.finish();
              }
			}).show();
			return false;
		}
		
		//程式終止通知
		if (isAppTerminationNotification(activity, paymentInfo)) {
			Logger.logd("isServiceTerminationNotification");
			sendAppTerminationNotification(activity, paymentInfo);
		}

		// Only payment status 2 or 5 passes; any other value sends the user to the license
		// manager.
		if (paymentInfo.getPaystatus() != 2 && paymentInfo.getPaystatus() != 5) {
			acquireLicense(activity, widgetCallback, paymentInfo);
			return false;
		}
		
		SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREFERENCE_NAME,
        Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPreferences.edit();
		// Stamping the time opens a new 24-hour window during which isLicenseCheckRequired returns
		// false and the server is not asked.
		e.putLong(LAST_CHECK_LICENSE_NAME, System.currentTimeMillis());
		e.commit();
		insertBehavior(activity);
		Logger.logd("monthly check pass");
		return true;
	}

	/** Termination of monthly serevice notification
   * @param paymantInfo
   * @return false while DB has record
   */
  private static final boolean isAppTerminationNotification(Context context, PaymentInfo paymantInfo) {
    // Returns true only when the payment version is exactly 0 and the monthly end date is
    // non-blank and the client's notification provider holds no row for this package; a null
    // cursor or a cursor error also counts as true, so the notice is posted when the record cannot
    // be read.
    boolean result;
    String monthlyEnddate = paymantInfo.getMonthlyEnddate();
    int version = paymantInfo.getVersion();
    Logger.logd("isAppTerminationNotification monthlyEnddate: " + monthlyEnddate);
    Logger.logd("isAppTerminationNotification version: " + version);
    if(version == 0
        && monthlyEnddate != null && monthlyEnddate.trim().length() != 0) {
      Uri uri = Uri
      .parse("content://net.peltarel.android.appstore.client.provider.SdkAppTerminatNotification/Notis");
      Cursor c = context.getContentResolver().query(uri, null,
          "package_name = ?", new String[] {context.getPackageName() }, null);
      
      if (c != null) {
        try {
          // No row means this package has not been notified yet.
          if (c.getCount() == 0) {
            result = true;
          }else {
            result = false;
          }
        }catch (Exception e) {
          Logger.loge("ContentProvider[SdkAppTerminatNotification] Cursor: " + c, e);
          result = true;
        }finally {
          c.close();
        }
      }else {
        result = true;
      }
    }else {
    	result = false;
    }
    return result;
  }
  
	/**
	 * @param context
	 * @param paymantInfo
	 */
	private static final void sendAppTerminationNotification(Context context, PaymentInfo paymantInfo) {
		// Posts a status-bar notice naming the app and the monthly end date, using strings from
		// the bundle for the device locale; tapping it opens the client's termination activity
		// with package, app name, end date and SDK version extras.
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);
    ResourceBundle resource = ResourceBundle.getBundle(
    		"net.peltarel.android.license.sdk.messages",
    		context.getResources().getConfiguration().locale);

		int icon = android.R.drawable.stat_notify_error;
    String tickerText = resource.getString("APP_TERMINATION_NOTI_TICK");
    String titleText = resource.getString("APP_TERMINATION_NOTI_TITLE"); //title
    String contentText = resource.getString("APP_TERMINATION_NOTI_CONTEXT");
    CharSequence appName = getAppName(context);
    tickerText = MessageFormat.format(tickerText, appName);
    titleText = MessageFormat.format(titleText, appName);
    // MessageFormat placeholders: in the content text {0} is the end date and {1} is the app name,
    // while ticker and title use {0} for the app name.
    contentText = MessageFormat.format(contentText, paymantInfo.getMonthlyEnddate(), appName);

		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		final String NOTI_ACTIVITY_RUNNER = "net.smart.appstore.client.sdk.AppTerminatNotificationActivity";
    final String NOTI_ACTIVITY_PACKAGE = APP_STORE_CLIENT_PACKAGE_NAME;

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
    notificationIntent.setClassName(NOTI_ACTIVITY_PACKAGE, NOTI_ACTIVITY_RUNNER);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("pkgname", context.getPackageName());
		notificationIntent.putExtra("appName", appName);
		notificationIntent.putExtra("endDate", paymantInfo.getMonthlyEnddate());
    notificationIntent.putExtra(EXTRA_SDK_VERSION, "2.0.5");

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, titleText, contentText, contentIntent);

		// A fixed id makes a repeated post replace the earlier notice instead of stacking; it
		// differs from the client notice id in doAction, so both can be visible together.
		final int id = 2147482646;
		mNotificationManager.notify(id, notification);
	}

	/**
	 * Service entry point that returns one of the status codes without any UI, logging how long
	 * the check took.
	 */
	public static int acquireClientAndLicenseForService(Service service) {
		if ( !(service instanceof Service) )  
			throw new UnsupportedOperationException();
    
    final long startMs = System.currentTimeMillis();
		int ret = getStatusForCheckLicense(service);
		final long endMs = System.currentTimeMillis();
		Logger.logd("getStatusForCheckLicense: " + (endMs - startMs));
		return ret;
	}

	/**
	 * Runs the status check from a service: client missing or outdated posts a notification
	 * linking to the client download; invalid license, login, version update or network failure
	 * start the license manager; ALL_PASS yields a null intent and nothing happens.
	 */
	public static void doAction(Service service) {
		if ( !(service instanceof Service))
			return;
		int status = getStatusForCheckLicense(service);
		
		Intent intent = null;
		if ((status == CLIENT_NOT_INSTALL) || (status == CLIENT_MUST_UPDATE)) {
      Logger.logd("doAction => client notification");
			NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(
					Context.NOTIFICATION_SERVICE);
			ResourceBundle resource = ResourceBundle.getBundle(
	    		"net.peltarel.android.license.sdk.messages",
	    		service.getResources().getConfiguration().locale);

	    String tickerText;
      String titleText;
			String contentText;
			int icon = android.R.drawable.stat_notify_error;
			if (status == CLIENT_NOT_INSTALL) {
	      tickerText = resource.getString("SERVICE_NOTI_TICK_CLIENT_NOT_FOUND");
	      titleText = resource.getString("SERVICE_NOTI_TITLE_CLIENT_NOT_FOUND");
	      contentText = resource.getString("SERVICE_NOTI_CONTENT_CLIENT_NOT_FOUND");
			}else {
	      tickerText = resource.getString("SERVICE_NOTI_TICK_CLIENT_MUST_UPDATE");
	      titleText = resource.getString("SERVICE_NOTI_TITLE_CLIENT_MUST_UPDATE");
	      contentText = resource.getString("SERVICE_NOTI_CONTENT_CLIENT_MUST_UPDATE");
			}
			CharSequence appName = getAppName(service);
			// Only ticker and title are formatted with the app name; the content text is used as
			// read from the bundle.
			tickerText = MessageFormat.format(tickerText, appName);
			titleText = MessageFormat.format(titleText, appName);

			final long when = System.currentTimeMillis();
			final Notification notification = new Notification(icon, tickerText, when);
			Uri uri = Uri.parse(URL_DOWLOAD_CLIENT);
			Intent notificationIntent = new Intent(Intent.ACTION_VIEW, uri);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, 0);

			notification.setLatestEventInfo(service, titleText, contentText, contentIntent);

			final int id = 2147482647;
			mNotificationManager.notify(id, notification);
		}else {
			intent = getMatchIntent(service, status);
			if (intent != null) {
        Logger.logd("doAction => go to LicenseManager");
				// An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK because
				// a service has no task of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(intent);
			}
		}
	}
  
  /**
   * Entry point for contexts that are neither an Activity nor a Service, such as a widget
   * provider; those two types are rejected with UnsupportedOperationException.
   */
  public static int acquireClientAndLicenseForWidget(Context context) {
    if ( (context instanceof Activity) || (context instanceof Service) )  
      throw new UnsupportedOperationException();
    
    final long startMs = System.currentTimeMillis();
    int ret = getStatusForCheckLicense(context);
    final long endMs = System.currentTimeMillis();
    Logger.logd("getStatusForCheckLicense: " + (endMs - startMs));
    return ret;
  }

	/**
	 * Computes the status and, when it maps to an intent, attaches the widget callback and makes
	 * the view launch it on click; on ALL_PASS the view's click action is left as it was.
	 */
	public static void bindAction(Context context, RemoteViews views, int viewId, String callback) {
		if ( (context instanceof Activity) || (context instanceof Service) )  
			throw new UnsupportedOperationException();

		int status = getStatusForCheckLicense(context);
    Logger.logd("bindAction => getStatusForCheckLicense: " + status);
		Intent intent = getMatchIntent(context, status);
		
		if (intent != null) {
			intent.putExtra("WidgetActionCallback", callback);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent =
        PendingIntent.getActivity(context, 1, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
      views.setOnClickPendingIntent(viewId, pendingIntent);
		}
	}

	/**
	 * Maps a status to its recovery intent: client problems open the client download, the four
	 * license-side statuses open the license manager with package, version and SDK version extras,
	 * and ALL_PASS or any unknown value returns null.
	 */
	private static Intent getMatchIntent(Context context, int status) {
		Intent intent = null;
		if ((status == CLIENT_NOT_INSTALL) || (status == CLIENT_MUST_UPDATE)) {
      Uri uri = Uri.parse(URL_DOWLOAD_CLIENT);
      intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}else if ((status == LICENSE_INVALID) || (status == LOGIN_CLIENT)
				|| (status == VERSION_UPDATE) || (status == NETWORK_FAIL)) {
			String pkgname = context.getPackageName();
      int version = 0;
      try {
      	 PackageInfo pi = context.getPackageManager().getPackageInfo( pkgname, 0 );
         version = pi.versionCode;	
      }catch (Throwable e) {
      }
			
      intent = new Intent();
      intent.setAction(ACTION_LICENSE_MANAGER);
			intent.putExtra("package", pkgname);
			intent.putExtra("version", version + "");
			intent.putExtra(EXTRA_SDK_VERSION, "2.0.5");
		}
    Logger.logd("getMatchIntent => " + intent);
		return intent;
	}

	/**
	 * Same decision order as acquireClientAndLicense, but returns a code instead of showing UI.
	 * The version check here compares against the stored server version, refreshed at most once
	 * per 24 hours, and payment info is fetched only when a version refresh or a due monthly check
	 * needs it.
	 */
	private static int getStatusForCheckLicense(Context context) {
    PaymentInfo paymentInfo = null;
    
		int status = MiscUtilities.getStoreClientStatus(context);
		if (status == CLIENT_NOT_INSTALL) {
      Logger.logd("Store Client not install");
			return CLIENT_NOT_INSTALL;
		}else if (status == 2) {
      // getStoreClientStatus 回傳 2 表示 Store Client 必須更新
      Logger.logd("Store Client must update");
			return CLIENT_MUST_UPDATE;
		}

		//檢查Appication 是否有發新版本
		//取得最近一次的版本更新檢查時間, 如果離現在多於24hr, 則檢查
		if (isVersionCheckRequired(context)) {
      Logger.logd("VersionCheckRequire");
			//若上次的版本檢查時間超過24hr, 則重新更新最近一次的版本資訊 到 Preferences中
      try {
        paymentInfo = PaymentInfo.createInstance(context);
      }catch (PackageManager.NameNotFoundException e) {
        return LICENSE_INVALID;
      }
		  // A null result leaves the previously stored version untouched.
		  if(paymentInfo != null) {
			  saveVersionCode(context, paymentInfo);		  
		  }
		}
		
		//若檢查到有 Appplication 發行新版本
		if (isUpdateRequired(context, getVersionCode(context))) {
      Logger.logd("isUpdateRequired");
			return VERSION_UPDATE;
		}
		
		List<License> licenses = null;
		try {
			long startMs = System.currentTimeMillis();
			licenses = getValidLicense(context);
			long endMs = System.currentTimeMillis();
			Logger.logd("getValidLicense: " + (endMs - startMs));
		}catch (StoreClientNotFoundException e) {
      Logger.logd("StoreClientNotFoundException");
      return CLIENT_NOT_INSTALL;
    }catch (InvalidLicenseException e) {
      Logger.logd("InvalidLicenseException");
      return LICENSE_INVALID;
    }

    boolean isMonthly = false;

    // paymentInfo is non-null here only if the version refresh ran in this call; otherwise the
    // license list decides the price type.
    if (paymentInfo == null) {
      for (int i = 0; i < licenses.size(); i++) {
        License license = licenses.get(i);
        if (license.getPriceType() == 2) {
          isMonthly = true;
          break;
        }
      }
      if (!isMonthly) {
        return ALL_PASS;
      }
    } else {
      isMonthly = PAYMENT_MONTHLY.equals(paymentInfo.getPricetype());
      if (!isMonthly) { 
        return ALL_PASS;
      }
    }
        
    Logger.logd("Monthly");
    boolean isLogin = MiscUtilities.isLogin(context);
    if (isLogin == false) {
      Logger.logd("not isLogin");
      return LOGIN_CLIENT;
    }

    // in the first time we must do the access
    boolean isGapRequired = isLicenseCheckRequired(context);
    if (!isGapRequired) {
      Logger.logd("not isLicenseCheckRequired");
      return ALL_PASS;
    }
    
		// Fetched now only when the version refresh did not already do it; a null result is
		// treated as a network failure.
		if (paymentInfo == null) {
      try {
    	paymentInfo = PaymentInfo.createInstance(context);
      }catch (PackageManager.NameNotFoundException e) {
        Logger.logd("NameNotFoundException for App");
        return LICENSE_INVALID;
      }
      if (paymentInfo == null) {
        //網路沒通
        Logger.logd("Network fail(paymentInfo == null)");
        return NETWORK_FAIL;
      }
		}

		//程式終止通知
		if (isAppTerminationNotification(context, paymentInfo)) {
			Logger.logd("isServiceTerminationNotification");
			sendAppTerminationNotification(context, paymentInfo);
		}
    Logger.logd("paymentInfo.getPaystatus(): " + paymentInfo.getPaystatus());
		// Same payment rule as the activity path: only status 2 or 5 passes.
		if (paymentInfo.getPaystatus() != 2 && paymentInfo.getPaystatus() != 5) {
      Logger.logd("LICENSE_INVALID");
			return LICENSE_INVALID;
		}
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
        Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPreferences.edit();
		e.putLong(LAST_CHECK_LICENSE_NAME, System.currentTimeMillis());
		e.commit();
    Logger.logd("ALL_PASS");
		return ALL_PASS;
	}
  
  /**
   * 取得Device本身的資訊
   */
  public static final DeviceInfo getDeviceInfo(Context context) {
    // Reads name/value rows from the client's device-info provider; the cursor is handed to
    // DeviceInfo as returned, without a null check here.
    Cursor c = context.getContentResolver().query(DEVICE_INFO_CONTENT_URI,
        new String[] {"name", "value"}, 
        null, null, null);
    
    return new DeviceInfo(c);
  }
  
	public static final boolean isClientPkgname(String pkgname) {
		// Exact comparison with the store client's package name.
		return APP_STORE_CLIENT_PACKAGE_NAME.equals(pkgname);
	}

	public static final String getClientAppTitle(Context context) {
		// Returns a fixed literal regardless of the context passed.
		return "S-市集";
	}
	
	/**
	 * 判斷是否需要去檢查每月server的效期Check(24hr)
	 * @param context
	 * @return true:要檢查  false:不須檢查
	 */
	private static boolean isWidgetOrServiceCheckRequired(Context context) {
		// Returns true when more than 24 hours (86,400,000 ms) separate now and the stored stamp,
		// resetting a non-zero stamp to 0. Because the key equals LAST_CHECK_LICENSE_NAME, that
		// reset also makes isLicenseCheckRequired due. E.g. a stamp of 0 gives a difference far
		// above the limit, so it returns true without writing.
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
        Context.MODE_PRIVATE);			
		long currentTime = System.currentTimeMillis();
		final long lastCheckTime = sharedPreferences.getLong(WIDGET_SERVICE_CHECK_TIME_NAME, 0);
		final boolean isCheckLicenseRequired = (Math.abs(currentTime - lastCheckTime) > 1000*60*60*24);
		if (isCheckLicenseRequired)  {
			if (lastCheckTime != 0) {
				SharedPreferences.Editor e = sharedPreferences.edit();
				e.putLong(WIDGET_SERVICE_CHECK_TIME_NAME, 0);
				e.commit();
			}
			return true;
		}
		return false; 
	}
	
	/**
	 * 把驗證的狀態存在SharePreferece，用來判斷是否有放GET_LICENSE的Intent頁面跳轉多次
	 * @param context
	 * @param code 驗證時的狀態
	 */
	private static void updateRetrieveStatus(Context context, int code) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
        Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPreferences.edit();
		// The key is the caller's package name, so each app keeps its own retry flag in the shared
		// file.
		e.putInt(context.getPackageName(), code);
		e.commit();
	}

  /**
   * @param context
   * @return true:要檢查  false:不須檢查
   */
  private static boolean isLicenseCheckRequired(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
        Context.MODE_PRIVATE);
    long currentTime = System.currentTimeMillis();
    final long lastCheckTime = sharedPreferences
        .getLong(LAST_CHECK_LICENSE_NAME, 0);
    final boolean isCheckLicenseRequired = (Math.abs(currentTime - lastCheckTime) > 1000 * 60 * 60 * 24);
    if (isCheckLicenseRequired) {
      //只要是紀錄為 0 or 已經超過驗證的時間， 一律初始化為 0
      SharedPreferences.Editor e = sharedPreferences.edit();
      e.putLong(LAST_CHECK_LICENSE_NAME, 0);
      e.commit();
      return true;
    }
    return false;
  }
	
	/**
	 * Unlike the license check, a due version check stores the current time immediately, so the
	 * next refresh is at least 24 hours away whatever the fetch returns.
	 */
	private static boolean isVersionCheckRequired(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		long currentTime = System.currentTimeMillis();
		final long lastCheckTime = sharedPreferences.getLong(LAST_CHECK_VERSION_NAME, 0);
		final boolean isCheckLicenseRequired = (Math.abs(currentTime - lastCheckTime) > 1000*60*60*24);
		if (isCheckLicenseRequired)  {
			SharedPreferences.Editor e = sharedPreferences.edit();
			e.putLong(LAST_CHECK_VERSION_NAME, currentTime);
			e.commit();
			return true;
		}
		return false;
	}

	/**
	 * 儲存當前SERVER上的最新版號
	 * @param context
	 * @param paymentInfo
	 */
	private static void saveVersionCode(Context context, PaymentInfo paymentInfo) {
		// Overwrites the stored latest version; a null paymentInfo would store 0, which switches
		// update detection off.
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPreferences.edit();
    //沒有 paymentInfo 時版本設定為0
		e.putInt(LASTEST_VERSION_NAME, paymentInfo == null? 0 : paymentInfo.getVersion());
		e.commit();
	}

	/**
	 * Returns the last saved server version code, or 0 if none was saved.
	 */
	private static int getVersionCode(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return sharedPreferences.getInt(LASTEST_VERSION_NAME, 0); 
	}
	
	/**
	 * True when the given server version exceeds the installed versionCode, e.g. server 12 over
	 * installed 10; a missing package gives false.
	 */
	private static boolean isUpdateRequired(Context context, int code) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
			Logger.logd("isUpdateRequired installed version:"+pi.versionCode+" server version :"+code);
			return code > pi.versionCode;
		}catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 取得App Name */
	private static final CharSequence getAppName(Context context) {
		// Starts from the package name so a failed label lookup still yields a usable name.
		CharSequence appName = context.getPackageName();
    PackageManager pm = context.getPackageManager();
    try {
    	ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),0);
    	appName = pm.getApplicationLabel(appInfo);
    }catch (PackageManager.NameNotFoundException e) {
    }
    return appName;
	}
  
  /** For behavior counter
   * @param context
   */
  private static void insertBehavior(Context context) {
    // Records a successful pass in the client's behavior provider with package name and installed
    // versionCode; if the version lookup fails, the row is inserted without VERSION.
    ContentValues values = new ContentValues();
    String packageName = context.getPackageName();
    values.put("PackageName", packageName);
    try {
      values.put("VERSION", context.getPackageManager().getPackageInfo(packageName, 
          PackageManager.GET_ACTIVITIES).versionCode);
    }catch (Throwable e) {
    }
    context.getContentResolver().insert(BEHAVIOR_CONTENT_URI, values);
  }
}
