/*
 * Holds app-wide constants and a few mutable static settings, among them the storage root that
 * MDBConn exposes as DB_DIR and the preferences name.
 */
package com.data;

public class ConfigData {

	// 產品版本
	public static final int ver = 1001;

   // 下載路徑
	public static final String Geturl= "http://m.download.example/download/1st/ME/";


	 public static final String RootDir = "/sdcard/.1stApp/Law/";
	//-----------------------------------------------------------------
	// 本機設定
	public static float density=0;   	

	public static boolean Setting_UpperCase = false;
	
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;			// 語音辨識功能API，使用到
	public static final String PREFERENCES = "DangerFoodPref";
	

}
