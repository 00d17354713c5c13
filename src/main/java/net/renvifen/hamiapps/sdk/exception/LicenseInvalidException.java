/*
 * A checked exception type with no fields or constructors beyond the defaults.
 */
package net.renvifen.hamiapps.sdk.exception;

public class LicenseInvalidException extends Exception {
	private static final long serialVersionUID = 6915499943828590092L;
}
