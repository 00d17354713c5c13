/*
 * A checked exception type with no fields or constructors beyond the defaults.
 */
package net.renvifen.hamiapps.sdk.exception;

public class AMNotFoundException extends Exception {
	private static final long serialVersionUID = 2445420080662635479L;	
}
