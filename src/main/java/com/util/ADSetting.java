/*
 * Constructing it finds LL_AD in the activity's content view and appends a GaldeZoAd for the fixed
 * media and zone ids, with no extra parameters. The content view must already be set before this
 * runs.
 */
package com.util;

import android.app.Activity;
import android.widget.LinearLayout;

import com.galdezo.bt.GaldeZoAd;
import com.solsaria.R;

import java.util.Hashtable;

/**
 * 將廣告放入頁面的 LL_AD
 */
public class ADSetting {
	public static final String MEDIA_ID = "solsaria";
	public static final String ZONE_ID = "1";

	public ADSetting(Activity activity) {
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.LL_AD);
		layout.addView(new GaldeZoAd(activity, MEDIA_ID, ZONE_ID, new Hashtable<String, String>()));
	}
}
