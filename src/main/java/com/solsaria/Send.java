/*
 * Collects a report for a barcode that had no match and sends it by email. The code arrives as the
 * "code" extra and is shown read-only. Name and state fields can be typed or filled by speech:
 * each voice button sets type before launching the recognizer, and the result callback offers the
 * candidates in a dialog and appends the chosen one to the field that type selects. The send
 * button builds an email from code, name and state, and the scan icon reopens Scan and closes this
 * screen.
 */
package com.solsaria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.ConfigData;
import com.util.ADSetting;
import com.util.BaseActivity;

import java.util.ArrayList;

public class Send extends BaseActivity {
	ImageView IV_Scan;
	Button B_SendBtn;
	TextView TV_SendCode;
	EditText ET_name, ET_State;
	ImageButton IB_SearchVoiceBtn1, IB_SearchVoiceBtn2;
	String code, name, note1;
	/**
	 * type routes recognized speech: 1 goes to ET_name, 2 to ET_State. It is written on the button
	 * click and read later in the asynchronous result, so the last button pressed wins.
	 */
	int type = 1;private ImageView IV_Back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_send);
		Intent it = getIntent();
		// getExtras() must be non-null; Scan always supplies a bundle holding "code".
		code = it.getExtras().getString("code");
		new ADSetting(this);
		findView();
		setView();
	}

	private void findView() {
		IV_Back=(ImageView)findViewById(R.id.IV_Back);IV_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tofinish();
			}
		});

		ET_name = (EditText) findViewById(R.id.ET_name);
		ET_State = (EditText) findViewById(R.id.ET_State);
		IV_Scan = (ImageView) findViewById(R.id.IV_Scan);
		B_SendBtn = (Button) findViewById(R.id.B_SendBtn);
		TV_SendCode = (TextView) findViewById(R.id.TV_SendCode);
		IB_SearchVoiceBtn1 = (ImageButton) findViewById(R.id.IB_SearchVoiceBtn1);
		IB_SearchVoiceBtn2 = (ImageButton) findViewById(R.id.IB_SearchVoiceBtn2);
	}

	private void setView() {
		TV_SendCode.setText(code);
		IV_Scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scan is started before this one finishes. Scan's static flag then decides
				// whether the new Scan launches the scanner.
				Intent i = new Intent(Send.this, Scan.class);
				startActivity(i);
				tofinish();
			}
		});
		B_SendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendMail();
			}
		});
		IB_SearchVoiceBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				onVoiceSearchClicked();
			}
		});
		IB_SearchVoiceBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 2;
				onVoiceSearchClicked();
			}
		});
	}

	private void onVoiceSearchClicked() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// The shared request code lets onActivityResult tell recognizer results apart.
		startActivityForResult(intent, ConfigData.VOICE_RECOGNITION_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled recognition or any other request code is ignored and leaves both fields
		// unchanged.
		if (requestCode == ConfigData.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			final ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Copied into a CharSequence array for setItems. Indexes match results, so which picks
			// the same string: for candidates ["milk","milks"], tapping the second appends
			// "milks".
			final CharSequence[] items = new CharSequence[results.size()];
			for (int i = 0; i < results.size(); i++)
				items[i] = results.get(i);
			new AlertDialog.Builder(this).setTitle(R.string.search_title).setItems(items, 
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							getVoiceSearchResult(results.get(which));
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
			return;
		}
	}

	public void getVoiceSearchResult(String result) {
		if (type == 1) {
			// Appends with no separator: "green" plus "tea" gives "greentea". The cursor is then
			// moved to the end so further typing continues after the new text.
			ET_name.setText(ET_name.getText() + result);
			ET_name.setSelection(ET_name.getText().length());
		} else if (type == 2) {
			ET_State.setText(ET_State.getText() + result);
			ET_State.setSelection(ET_State.getText().length());
		}
	}

	public void SendMail() {
		// Fields are read at send time, so blank fields are sent as empty values.
		name = ET_name.getText().toString();
		note1 = ET_State.getText().toString();
		try {
			PackageInfo pInfo = getPackageManager()
					.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			String version = pInfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			Uri uri = Uri.parse("mailto:feedback@maker.example");
			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
			// addresses.
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			String msg2 = getString(R.string.app_name) + "回報";
			intent.putExtra(Intent.EXTRA_SUBJECT, msg2);
			intent.putExtra(Intent.EXTRA_TEXT, "條碼 : " + code + "\n品名 : " + name + "\n已知狀況 : " + note1);
			startActivity(Intent.createChooser(intent, "Choose Email Client"));
		} catch (Exception e) {
			// If building or starting the chooser throws, a web mail page opens in the browser
			// instead.
			String link = "http://gmail.com";
			Uri uri = Uri.parse(link);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private void tofinish() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly. Every key returns false, leaving the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tofinish();
		}
		return false;
	}

	@Override
	public void onPause() {
		// Requests garbage collection each time the screen pauses, before the superclass call.
		System.gc();
		super.onPause();
	}

	
}
