/*
 * A checked exception type with no fields or constructors beyond the defaults.
 */
package net.renvifen.hamiapps.sdk.exception;

public class NoIMEIException extends Exception {
	private static final long serialVersionUID = -1758552398732994573L;	
}
