/*
 * Abstract checked base for the SDK's license errors, passing message and cause to Exception.
 */
package net.peltarel.android.license.sdk;

abstract class LicenseException extends Exception{

	private static final long serialVersionUID = -1014215355293302553L;

	LicenseException() {
		super();
	}

	LicenseException(String msg) {
		super(msg);
	}

	LicenseException(String msg, Throwable tr) {
		super(msg, tr);
	}
}
