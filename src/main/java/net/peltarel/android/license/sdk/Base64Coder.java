/*
 * Decodes a char array as MIME Base64, skipping line breaks and other non-alphabet characters.
 */
package net.peltarel.android.license.sdk;

import java.util.Base64;

/**
 * Base64 解碼
 */
public class Base64Coder {

	public static byte[] decode(char[] in) {
		return Base64.getMimeDecoder().decode(new String(in));
	}
}
