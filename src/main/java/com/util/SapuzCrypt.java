/*
 * Reversible char scrambling: encode turns each char into a running XOR key seeded with 0xffff
 * minus the XOR of all chars, and decode unwinds that chain to rebuild the text.
 */
package com.util;

public class SapuzCrypt {

	/**
	 * 字串加密
	 */
	public static String encode(String data) {
		char[] data_bt = data.toCharArray();

		int x = 0;
		int i;

		for (i = 0; i < data_bt.length; i++) {
			x = (x ^ data_bt[i]);
		}

		x = 0xffff - x;

		for (i = 0; i < data_bt.length; i++) {
			char tmp = (char) x;
			x = x ^ data_bt[i];
			data_bt[i] = tmp;
		}

		return new String(data_bt);
	}

	/**
	 * 字串解密
	 */
	public static String decode(String data) {
		char[] data_bt = data.toCharArray();

		int x = data_bt[0];
		for (int i = 1; i < data_bt.length; i++) {
			data_bt[i - 1] = (char) (data_bt[i] ^ x);
			x = (x ^ data_bt[i - 1]);
		}

		// At this point x is the complement of the last original char, so "AB" encodes to
		// 0xFFFC,0xFFBD and this step restores 0x42.
		data_bt[data_bt.length - 1] = (char) (0xffff - x);

		return new String(data_bt);
	}
}
