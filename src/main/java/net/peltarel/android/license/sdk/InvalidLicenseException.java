/*
 * Checked LicenseException subtype with the three usual constructors; it adds no fields or
 * behaviour.
 */
package net.peltarel.android.license.sdk;

class InvalidLicenseException extends LicenseException {

	private static final long serialVersionUID = -1014215355293302553L;

	InvalidLicenseException() {
		super();
	}
	
	InvalidLicenseException(String msg) {
		super(msg);
	}
	
	InvalidLicenseException(String msg, Throwable tr) {
		super(msg, tr);
	}
}
