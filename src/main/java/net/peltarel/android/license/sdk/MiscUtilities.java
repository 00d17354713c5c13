/*
 * Static helpers that ask the store client's content providers whether SDK processing is cancelled
 * and whether the user is logged in. They also check how the store client is installed and close
 * the calling activity after resetting a stored flag. Null or empty provider results read as
 * false.
 */
package net.peltarel.android.license.sdk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

public class MiscUtilities {
	
	private static final Uri SDK_PROCESS_CONTENT_URI = Uri.parse("content://"
			+ "net.peltarel.android.appstore.client.provider.SdkProcess" + "/"
			+ "Processes");
	
	/**
	 * Returns true only when the first row's sdk_cancel equals 1 for this package; any other
	 * value, no row or a null cursor gives false.
	 */
	static boolean isSdkCancel (Context ctx) {
		
		boolean cancel = false;
		
		String pkgname = ctx.getPackageName();
		ContentResolver cr = ctx.getContentResolver();
		Cursor cur = cr.query(SDK_PROCESS_CONTENT_URI,
				new String[] {
		    		"sdk_cancel"
		    	},
				"packageName=?",
				new String[] {
		            pkgname
		        },
				null
		);
		
		try {
			if (null != cur && cur.moveToNext()) {
				int sdk_cancel = cur.getInt(0);
				if (sdk_cancel == 1) cancel = true;
            }
		} finally {
			// Wrapped so that a null cursor's NullPointerException on close is swallowed.
			try {
				cur.close();
			} catch (Exception e) {}
		}		
		return cancel;
		
	}
	
	static final Uri LOGIN_CHECK_PROVIDER_CONTENT_URI = Uri.parse("content://"
    		+ "net.peltarel.android.appstore.client.provider.LoginCheckProvider" + "/"
    		+ "LoginCheckProvider");
    
	/**
	 * Passes SDK_VERSION as the only selection argument, with no selection. A null or empty cursor
	 * throws a RuntimeException that is logged and yields false; parseBoolean gives true only for
	 * "true" in any letter case.
	 */
	static boolean isLogin(Context ctx) {
		boolean isLogin = false;
		ContentResolver contentResolver = ctx.getContentResolver();
        Cursor cursor = contentResolver.query(LOGIN_CHECK_PROVIDER_CONTENT_URI, null, null,
        		new String[] {
                	net.peltarel.android.license.sdk.Constants.SDK_VERSION
                },  null);
        
        try {
        	cursor.moveToFirst();
            isLogin = Boolean.parseBoolean(cursor.getString(0));
        } catch (RuntimeException re) {
        	Logger.loge("ContentProvider[LoginCheck] Cursor: " + cursor, re);
        } finally {
        	try {
        		cursor.close();
        	} catch (Exception e) {}
        }
        
        return isLogin;
	}
		
    /**
     * Returns 1 when the package has a launcher intent, otherwise 2.
     */
    private static int getAppType (Context ctx) {
		
		int appType = 0;
		
		String pkgname = ctx.getPackageName();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkgname);
		if(intent != null) appType = 1;
		else appType = 2;
		
		return appType;
		
	}
	
	public static void closeApplication (Activity ctx) {
		
		// Resets getLicenseAgain to 0 with a synchronous commit before finishing the activity.
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("getLicenseAgain", ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("getLicenseAgain", 0);
		editor.commit();
		
		ctx.finish();
		
	}
	
	/**
	 * Returns 0 if the store client is installed with versionCode at least the required 100, 2 if
	 * older (for example 99), and 1 if it is not installed.
	 */
	public static int getStoreClientStatus(final Context context) {
        
        int status = 0;
        
        try {
            final PackageInfo clientInfo = context.getPackageManager().getPackageInfo(
                    Constants.STORE_CLIENT_PACKAGE_NAME, 0);
            status = clientInfo.versionCode >= Constants.STORE_CLIENT_VERSION_REQUIRED ? 0 : 2;
        } catch (PackageManager.NameNotFoundException e) {
            status = 1;
        }
        
        return status;
        
    }
	
}
