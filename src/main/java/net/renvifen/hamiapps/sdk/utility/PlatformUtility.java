/*
 * Static helpers that read screen size, build details and installed package versions through an
 * Android Context. The height helper returns the longer display side and the width helper the
 * shorter, so results do not depend on orientation: an 800x480 landscape display gives height 800
 * and width 480. The package lookup scans every installed package, matches names without regard to
 * case, and returns the version code of the first match, or -1 when none matches.
 */
package net.renvifen.hamiapps.sdk.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

public class PlatformUtility {
	private static final String TAG = PlatformUtility.class.getSimpleName();

	/**
	 * Read once when the class loads and returned unchanged by the getters.
	 */
	private static final String sSDKVersion = Build.VERSION.SDK;
	private static final String sDeviceModel = Build.MODEL;
			
	public static int getDisplayHeight(Context context) {
		if (Constants.LOG_DEBUG)
			SDKLog.d(TAG, "getDisplayHeight()");

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		if (height < width)
			height = width;

		return height;
	}

	public static int getDisplayWidth(Context context) {
		if (Constants.LOG_DEBUG)
			SDKLog.d(TAG, "getDisplayWidth()");

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		if (width > height)
			width = height;

		return width;
	}	
	
	public static String getDeviceModel() {
		if (Constants.LOG_DEBUG)
			SDKLog.d(TAG, "getDeviceModel()");

		return sDeviceModel;
	}

	public static String getSDKVersion() {
		if (Constants.LOG_DEBUG)
			SDKLog.d(TAG, "getSDKVersion()");

		return sSDKVersion;
	}
	
	public static int isPackageAlreadyInstalled(Context context, String pkgName) {
		if (Constants.LOG_DEBUG)
			SDKLog.d(TAG, "isPackageAlreadyInstalled()");

		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0, size = packages.size(); i < size; i++) {
			PackageInfo pkg = packages.get(i);
			if (pkgName.equalsIgnoreCase(pkg.packageName))
				return pkg.versionCode;
		}
		
		return -1;
	}
	
	
}
