/*
 * Static wrappers over the Android Log class that append the calling thread's id to each tag, so
 * tag "LicenseInfo" logged from thread 1 appears as "LicenseInfo(1)". Each level method can also
 * add a timestamped, level-labelled line to a file on external storage, but only when
 * DO_LOGGING_FILE is true; with it false, they write to the platform log alone.
 */
package net.renvifen.hamiapps.sdk.utility;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SDKLog { 
	// can't instance
	private SDKLog() {
		
	}
	
	private final static boolean DO_LOGGING_FILE = false;
	private static final String LOG_FILE_NAME = "SDKLog.txt";
	private static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Appends only when external storage is mounted and its root is writable; otherwise it does
	 * nothing, and any IO error is dropped without a message.
	 */
	public static void writeDataToSDCard(String fileName, String data) {
		try {
			String state = android.os.Environment.getExternalStorageState();
			if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
				File root = android.os.Environment.getExternalStorageDirectory();

				if (root != null && root.canWrite()) {
					File f = new File(root,  fileName);
					// The second argument opens the file in append mode, so each call adds to the
					// end of the file instead of overwriting it.
					FileWriter writer = new FileWriter(f, true);
					BufferedWriter bw = new BufferedWriter(writer);

					try {
						bw.write(data);
					} finally {
						// Closing in finally flushes the buffered text and releases the file even
						// if the write throws.
						bw.close();
					}
				}
			}
		} catch (IOException e) {
			
		}
	}
	
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss:SSS Z";
	
	/**
	 * Each call makes its own formatter, so concurrent log calls never share one; SimpleDateFormat
	 * is not thread-safe.
	 */
	private static String getTimeString() {
		Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		
		return sdf.format(date);
	}
	
	private static long getThreadId() {
		return Thread.currentThread().getId();
	}
	
	public static void e(String tag, String msg) {
		Log.e(tag + "(" + getThreadId() + ")", msg);

		if (DO_LOGGING_FILE) {
			writeDataToSDCard(LOG_FILE_NAME, getTimeString() + ", Error, " + tag + "(" + getThreadId() + "):" + msg + NEW_LINE);
		}		
	}
	
	public static void w(String tag, String msg) {
		Log.w(tag + "(" + getThreadId() + ")", msg);

		if (DO_LOGGING_FILE) {
			writeDataToSDCard(LOG_FILE_NAME, getTimeString() + ", Warning, " + tag + "(" + getThreadId() + "):" + msg + NEW_LINE);
		}			
	}
	
	public static void i(String tag, String msg) {
		Log.i(tag + "(" + getThreadId() + ")", msg);

		if (DO_LOGGING_FILE) {
			writeDataToSDCard(LOG_FILE_NAME, getTimeString() + ", Info, " + tag + "(" + getThreadId() + "):" + msg + NEW_LINE);
		}
	}
	
	public static void d(String tag, String msg) {
		Log.d(tag + "(" + getThreadId() + ")", msg);

		if (DO_LOGGING_FILE) {
			writeDataToSDCard(LOG_FILE_NAME, getTimeString() + ", Debug, " + tag + "(" + getThreadId() + "):" + msg + NEW_LINE);
		}
	}
	
	public static void v(String tag, String msg) {
		Log.v(tag + "(" + getThreadId() + ")", msg);

		if (DO_LOGGING_FILE) {
			writeDataToSDCard(LOG_FILE_NAME, getTimeString() + ", Verbose, " + tag + "(" + getThreadId() + "):" + msg + NEW_LINE);
		}
	}
}
