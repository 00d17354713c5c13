/*
 * Splash screen that shows the app's version name, then moves to Main after about one second.
 * onCreate fills the version label and starts MainThread. That thread posts a message to
 * MainHandler at once or after a delay. The handler then opens Main with a fade and closes this
 * screen.
 */
package com.solsaria;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class Index extends Activity {
	private String UpdateLink = "";
	private long StartTime = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.index);

		setView();

		MainThread MT = new MainThread();
		MT.start();

	}

	private void setView() {
		TextView TV_Ver = (TextView) findViewById(R.id.TV_Ver);

		String PKN = getPackageName();
		// Stays empty if the package lookup fails, so the label then shows blank text.
		String VersionName = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(PKN, PackageManager.GET_META_DATA);
			VersionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}

		TV_Ver.setText(VersionName);

		
	}
	
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there. It
	 * ignores msg.what, so both message 1 and message 2 lead to toMain.
	 */
	private Handler MainHandler = new Handler() {
		public void handleMessage(Message msg) {
			toMain();
		}
	};

	private void toMain() {
		Intent i = new Intent(Index.this, Main.class);
		startActivity(i);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Finishing removes the splash from the back stack, so Back from Main does not return
		// here.
		finish();
	}

	private class MainThread extends Thread {
		public void run() {
			StartTime = System.currentTimeMillis();

			// A non-empty UpdateLink sends message 1 with no delay.
			if (!"".equals(UpdateLink)) {
				MainHandler.sendEmptyMessage(1);
			} else {
				// Example: if 200 ms had passed, the delay would be 800 ms, so Main appears about
				// 1000 ms after StartTime.
				long PastTime = System.currentTimeMillis() - StartTime;
				if (PastTime > 1000) {
					MainHandler.sendEmptyMessage(2);
				} else {
					MainHandler.sendEmptyMessageDelayed(2, 1000 - PastTime);
				}
			}
		}
	}

}
