/*
 * Static flags and a language code, shared as mutable global settings.
 */
package com.data;

public class SettingDataPaser {

	public static String Language_Code = "";		// 語系代碼
	
	public static boolean AndroidMarketVer = false;
	public static boolean SMarketVer = false;
	public static boolean PaidVer = false;				// 是否為付費版
	
}
