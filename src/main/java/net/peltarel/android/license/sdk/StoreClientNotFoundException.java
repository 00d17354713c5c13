/*
 * Checked LicenseException subtype whose three constructors only forward message and cause to the
 * parent.
 */
package net.peltarel.android.license.sdk;

class StoreClientNotFoundException extends LicenseException {

	private static final long serialVersionUID = -1014215355293302553L;

	StoreClientNotFoundException() {
		super();
	}
	
	StoreClientNotFoundException(String msg) {
		super(msg);
	}
	
	StoreClientNotFoundException(String msg, Throwable tr) {
		super(msg, tr);
	}
}
