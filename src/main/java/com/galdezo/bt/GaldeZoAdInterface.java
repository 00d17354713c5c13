/*
 * Contract for one ad: start it, get its view, stop it to release resources.
 */
package com.galdezo.bt;

import android.view.View;

public interface GaldeZoAdInterface
{
	/**
	 * 用于展開廣告
	 */
	public abstract void startAd();
	
	/**
	 * 用以關閉廣告(釋放資消)
	 */
	public abstract void stopAd();
	
	public abstract View getAdView();
}
