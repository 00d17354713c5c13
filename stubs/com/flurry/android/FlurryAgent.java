/*
 * Stand-in for the Flurry analytics SDK (not served by any registry reachable here).
 * Starting a session does nothing: no analytics are collected or sent.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}
}
