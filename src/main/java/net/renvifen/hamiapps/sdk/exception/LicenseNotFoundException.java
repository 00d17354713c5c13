/*
 * A checked exception type with no fields or constructors beyond the defaults.
 */
package net.renvifen.hamiapps.sdk.exception;

public class LicenseNotFoundException extends Exception {
	private static final long serialVersionUID = -1175138385749309465L;
}
