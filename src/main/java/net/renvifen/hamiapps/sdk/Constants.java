/*
 * Compile-time SDK settings: a product type tag and per-level log switches, with only error
 * logging enabled, so ForwardActivity's debug and verbose logs are skipped.
 */
package net.renvifen.hamiapps.sdk;

public class Constants {

	/**
	 * Product Type
	 */
	public static final String TYPE = "PRODUCT";

	/**
	 * Log levels
	 */
	public static final boolean LOG_VERBOSE = false;
	public static final boolean LOG_DEBUG = false;
	public static final boolean LOG_INFO = false;
	public static final boolean LOG_WARN = false;
	public static final boolean LOG_ERROR = true;
}
