/*
 * Holds one license's fields, which the parser in this package fills through package-private
 * access, and checks them against the running app. isValid tests package, user, device, SIM and
 * then version, and returns the first mismatch code it finds, or VALID.
 */
package net.peltarel.android.license.sdk;

/**
 * 一份授權檔的內容，由 LicneseHandler 解析而得
 */
public class License {
	public static final int VALID = 0;
	public static final int WRONG_PACKAGE = 1;
	public static final int WRONG_USER = 2;
	public static final int WRONG_DEVICE = 3;
	public static final int WRONG_SIM = 4;
	public static final int WRONG_VERSION = 5;

	String packageName;
	String userId;
	String imei;
	String iccid;
	int versionCode;	// 授權可用的最高版本
	int priceType;

	/**
	 * @return 0 表示授權符合此程式、裝置與版本，否則為不符的原因
	 */
	public int isValid(String packageName, String userId, String imei, String iccid, int versionCode) {
		// A stored null never matches, even when the argument is null.
		if (this.packageName == null || !this.packageName.equals(packageName))
			return WRONG_PACKAGE;
		if (this.userId == null || !this.userId.equals(userId))
			return WRONG_USER;
		if (this.imei == null || !this.imei.equals(imei))
			return WRONG_DEVICE;
		if (this.iccid == null || !this.iccid.equals(iccid))
			return WRONG_SIM;
		// Versions up to and including the stored one pass: a stored 5 accepts 5 and rejects 6.
		if (versionCode > this.versionCode)
			return WRONG_VERSION;
		return VALID;
	}

	public int getPriceType() {
		return priceType;
	}
}
