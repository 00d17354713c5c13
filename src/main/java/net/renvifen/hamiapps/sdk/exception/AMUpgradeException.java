/*
 * A checked exception type with no fields or constructors beyond the defaults.
 */
package net.renvifen.hamiapps.sdk.exception;

public class AMUpgradeException extends Exception {
	private static final long serialVersionUID = 1348487295664853291L;
}
