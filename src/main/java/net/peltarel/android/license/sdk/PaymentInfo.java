/*
 * Fetches this app's payment record from the store client's PackagePayment provider and holds it
 * as a bean with getters and setters. createInstance reads the app's own versionCode and a
 * first-time flag from preferences, then queries the provider. It builds an instance only from a
 * result of exactly one row and fourteen columns and otherwise returns null. needNotifyPayment
 * then decides from the stored price type whether payment should be prompted.
 */
package net.peltarel.android.license.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

public class PaymentInfo {
	
	private static final Uri PKG_PAYMENT_CONTENT_URI = Uri.parse("content://"
			+ "net.peltarel.android.appstore.client.provider.PackagePayment" + "/"
			+ "PackagePayment");
	
	/**
	 * Preference key, in the aquire_license file, that holds "1" until the first accepted result
	 * and "0" afterwards.
	 */
	private static final String SP_PAYMENTINFO_FIRST_TIME = "payment_info_first_time";
	
	private String vlogId;
	private String pkgid;
	private String pkgtitle;
	private String iconurl;
	private String provider;
	private String rank;
	private String price;
	private String currency;
	private String pricetype;
	/**
	 * Filled from provider column 8, not from the app versionCode used in the query.
	 */
	private int version;
	private String myPriceType;
	private int paystatus;
	private String monthlyEnddate;
	private String myPrice;
	private int myVersion;
	
	/**
	 * Reads columns 0 to 13 of the first row in a fixed order, so the provider's column order must
	 * match these indices. The cursor is closed here, so the caller must not reuse it.
	 */
	private PaymentInfo(Cursor cur, int version) {
		
		cur.moveToFirst();
		
		setPkgid(cur.getString(0));
		setPkgtitle(cur.getString(1));
		setIconurl(cur.getString(2));
		setProvider(cur.getString(3));
		setRank(cur.getString(4));
		setPrice(cur.getString(5));
		setCurrency(cur.getString(6));
		setPricetype(cur.getString(7));
		setVersion(cur.getInt(8));
		setMyPriceType(cur.getString(9));
		setPaystatus(cur.getInt(10));
		setMonthlyEnddate(cur.getString(11));
		setMyPrice(cur.getString(12));
		setVlogId(cur.getString(13));
		setMyVersion(this.myVersion);
	
		try {
			cur.close();
		} catch (Exception e) {}
	}
	
	/**
	 * Throws NameNotFoundException if the lookup of the app's own package fails. A null cursor, a
	 * column count other than 14 or a row count other than 1 each give null and leave the flag
	 * unchanged.
	 */
	public static final PaymentInfo createInstance (Context ctx) throws PackageManager.NameNotFoundException {
		
		String pkgname = ctx.getPackageName();
		PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(pkgname, PackageManager.GET_ACTIVITIES);
	    int version = pInfo.versionCode;
	    
	    SharedPreferences shares = ctx.getSharedPreferences("aquire_license", Context.MODE_PRIVATE);
	    String firstTime = shares.getString(SP_PAYMENTINFO_FIRST_TIME, "1");
		
		ContentResolver resolver = ctx.getContentResolver();
        Cursor cur = resolver.query(PKG_PAYMENT_CONTENT_URI,
        		null,
        		"packageName=? and version=? and log=?",
        		new String[] {
        			pkgname,
        			String.valueOf(version),
        			"y",
        			firstTime,
        			net.peltarel.android.license.sdk.Constants.SDK_VERSION
                },
        		null
        );
        
        PaymentInfo info = null;
        if( null != cur && cur.getColumnCount() == 14 && cur.getCount() == 1 ) {
        	// The flag flips only on a successful fetch, so "1" keeps being sent until one result
        	// is accepted.
        	if("1".equals(firstTime)) {
        	    SharedPreferences.Editor editor = shares.edit();
        	    editor.putString(SP_PAYMENTINFO_FIRST_TIME, "0");
        	    editor.commit();
        	}
        	info = new PaymentInfo(cur, version);
        }
        
        return info;
        
	}
	
	/**
	 * Parses pricetype as an int, so a null or non-numeric value throws NumberFormatException.
	 * Type 0 returns false, as does any type other than 1 or 2.
	 */
	public boolean needNotifyPayment() {
		int pType = Integer.parseInt(this.pricetype);
		int mType = 0;
		int paystatus = this.paystatus;
		
		if (pType == 0 ) { 
			return false;  // free
		}
		 
		if (pType == 1 || pType == 2) {	// not free
			if (mType != pType) return true;
			if( paystatus == 1 || paystatus == 2 ) return false;
			else return true;
		}
		
		return false;
	}
	
	public String getVlogId() {
		return vlogId;
	}

	public void setVlogId(String vlogId) {
		this.vlogId = vlogId;
	}
	
	public String getPkgid() {
		return pkgid;
	}

	public void setPkgid(String pkgid) {
		this.pkgid = pkgid;
	}

	public String getPkgtitle() {
		return pkgtitle;
	}

	public void setPkgtitle(String pkgtitle) {
		this.pkgtitle = pkgtitle;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}	

	public String getPricetype() {
		return pricetype;
	}

	public void setPricetype(String pricetype) {
		this.pricetype = pricetype;
	}

	public String getMyPriceType() {
		return myPriceType;
	}

	public void setMyPriceType(String myPriceType) {
		this.myPriceType = myPriceType;
	}

	public String getMyPrice() {
		return myPrice;
	}

	public void setMyPrice(String myPrice) {
		this.myPrice = myPrice;
	}

	public void setMyVersion(int myVersion) {
		this.myVersion = myVersion;
	}
	
	public int getMyVersion() {
		return this.myVersion;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setPaystatus(int paystatus) {
		this.paystatus = paystatus;
	}

	public int getPaystatus() {
		return paystatus;
	}

	public void setMonthlyEnddate(String monthlyEnddate) {
		this.monthlyEnddate = monthlyEnddate;
	}

	public String getMonthlyEnddate() {
		return monthlyEnddate;
	}

}
