/*
 * Base activity that opens a DBAction database while resumed and closes it on pause, sends the
 * volume keys to the music stream, and backs an options menu that opens a market search, a text
 * share chooser or a feedback email. Subclasses reach the database through mDBA, which is usable
 * only between onResume and onPause.
 */
package com.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solsaria.R;

public class TitleActivity extends BaseActivity {

	/**
	 * Created in onCreate but open only between onResume and onPause, so queries must run in that
	 * window.
	 */
	protected DBAction mDBA;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDBA = new DBAction(this);
	}

	/**
	 * Both volume keys are consumed on down and on up, but only the down action changes the level,
	 * so holding a key repeats the step; all other keys go to the superclass.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getAction() != KeyEvent.ACTION_DOWN) break; // 放開按鍵時不再調整
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			flag = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getAction() != KeyEvent.ACTION_DOWN) break;
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			flag = true;
			break;
		default:
			flag = super.dispatchKeyEvent(event);
			break;
		}
		return flag;
	}

	@Override
	public void onResume() {
		// Opening before super.onResume means the database is ready by the time the superclass
		// resume runs; onPause mirrors this by closing first.
		mDBA.openDB();
		super.onResume();
	}

	@Override
	public void onPause() {
		mDBA.closeDB();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_applist:
			toAppList();
			break;
		case R.id.menu_share:
			toShare();
			break;
		case R.id.menu_feedback:
			toEmail();
			break;
		}
		return true;
	}

	public void toAppList() {
		Uri uri = Uri.parse("http://market.android.com/search?q=devstudio");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void toShare() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// EXTRA_SUBJECT carries only the share string, while EXTRA_TEXT adds the app name and a
		// market search link built from the package name.
		String subject = String.valueOf(getText(R.string.menu_share_content));
		subject += " - " + getText(R.string.app_name)
				+ " ( http://market.android.com/search?q=" + getPackageName()
				+ " )";
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getText(R.string.menu_share_content));
		shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
		startActivity(Intent.createChooser(shareIntent,
				getText(R.string.menu_share)));
	}

	public void toEmail() {
		// Stays empty if the package lookup fails, giving a subject like "pkg [] Android
		// Feedback".
		String vcode = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			vcode = pInfo.versionCode + "";
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			Uri uri = Uri.parse("mailto:feedback@devstudio.example");
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			String subject = getPackageName() + " [" + vcode + "] "
					+ " Android Feedback ";

			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			startActivity(Intent.createChooser(intent,
					getString(R.string.menu_feedback)));
		} catch (Exception e) {
			String webStr = "http://gmail.com";
			Uri uri = Uri.parse(webStr);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
