/*
 * A checked exception that can be thrown either without a message or with a message passed to
 * Exception.
 */
package net.renvifen.hamiapps.sdk.exception;

public class NotSupportedException extends Exception {
	private static final long serialVersionUID = 8126244759019290736L;
	public NotSupportedException() {
		super();
	}

	public NotSupportedException(String message) {
		super(message);
	}
}
