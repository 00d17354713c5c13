/*
 * Holds the utility package's version numbers and copies the log-level switches from the SDK-level
 * Constants class, so utility code can read every setting from this one class.
 */
package net.renvifen.hamiapps.sdk.utility;

public class Constants {
	public static final int VERSION = 1;
	public static final int MIN_AM_VERSION = 1;
	public static final boolean LOG_VERBOSE = net.renvifen.hamiapps.sdk.Constants.LOG_VERBOSE;
	public static final boolean LOG_DEBUG = net.renvifen.hamiapps.sdk.Constants.LOG_DEBUG;
	public static final boolean LOG_INFO = net.renvifen.hamiapps.sdk.Constants.LOG_INFO;
	public static final boolean LOG_WARN = net.renvifen.hamiapps.sdk.Constants.LOG_WARN;
	public static final boolean LOG_ERROR = net.renvifen.hamiapps.sdk.Constants.LOG_ERROR;
}
