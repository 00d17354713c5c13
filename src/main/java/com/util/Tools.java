/*
 * Static helpers for Android screens: storage and network checks, vibration, one shared progress
 * dialog, folder and file preparation, and decoding of rows whose text fields were encoded with
 * SapuzCrypt.
 */
package com.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Tools {

	/**
	 * SD Card
	 */
	public static boolean isSDCardPresent() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Holds only the most recently shown dialog; closeProgressDialog dismisses that one and leaves
	 * the reference set.
	 */
	public static ProgressDialog pDialog;

	/**
	 * 顯示 Progress Dialog
	 */
	public static ProgressDialog showProgressDialog(Context context,
			String Message) {
		// Indeterminate and cancelable, with an empty title.
		pDialog = ProgressDialog.show(context, "", Message, true, true);

		return pDialog;
	}

	/***
	 * 關閉 progressDialog
	 */
	public static void closeProgressDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

	/***
	 * 震動
	 */
	public static void Vibrate(Context context, long milliseconds) {
		// The context must be an Activity, or the cast throws ClassCastException.
		Vibrator mVibrator = (Vibrator) ((Activity) context).getApplication()
				.getSystemService(Service.VIBRATOR_SERVICE);
		mVibrator.vibrate(milliseconds);
	}

	/**
	 * 接取網路服務狀態
	 */
	public static boolean checkInternet(Context context) {
		boolean bool = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Counts as online only when an active network exists and reports both connected and
		// available.
		if (info != null && info.isConnected() && info.isAvailable()) {
			bool = true;
		}
		return bool;
	}

	/**
	 * 檢查資料夾，不存在則建立
	 * 
	 * @throws IOException
	 */
	public static File checkDir(String fileUrl) throws IOException {
		File dir = new File(fileUrl);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * Returns true only for an existing non-empty file; a zero-length file is deleted and reported
	 * as missing, and the folder is created if absent.
	 */
	public static boolean checkFile(String fileUrl, String fileName)
			throws IOException {
		File dir = checkDir(fileUrl);
		File file = new File(dir, fileName);
		boolean ok = true;
		if (!file.exists()) {
			ok = false;
		} else {
			if (file.length() == 0) {
				file.delete();
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * rs 解密
	 */
	public static ArrayList<HashMap<String, String>> RSDecode(
			ArrayList<HashMap<String, String>> rs) {
		// Rewrites each map in place and returns the same list; name, note1 and note2 must be
		// non-empty, since decode reads their first char.
		for (int i = 0; i < rs.size(); i++) {
			String name = SapuzCrypt.decode(rs.get(i).get("name"));
			String note1 = SapuzCrypt.decode(rs.get(i).get("note1"));
			String note2 = SapuzCrypt.decode(rs.get(i).get("note2"));
			// pic must parse as an int and is taken modulo 4, so "7" becomes "3".
			String pic = (Integer.parseInt(rs.get(i).get("pic")) % 4) + "";

			rs.get(i).put("name", name);
			rs.get(i).put("note1", note1);
			rs.get(i).put("note2", note2);
			rs.get(i).put("pic", pic);
		}
		return rs;
	}
}
