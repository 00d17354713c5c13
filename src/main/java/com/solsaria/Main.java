/*
 * Home screen of the app. On create, when the device is online, it starts an UpdateCheck with
 * mSetter as its callback. When the check finishes, mSetter.done swaps in a fresh DBAction.
 * onResume and onPause open and close that DBAction, and onResume also reloads the update time and
 * four document URLs from shared preferences through SetView. Clicks on the grid tiles open the
 * phone, web and info pages, or view a URL in another app.
 */
package com.solsaria;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.data.ConfigData;
import com.flurry.android.FlurryAgent;
import com.util.ADSetting;
import com.util.DBAction;
import com.util.Setter;
import com.util.TitleActivity;
import com.util.Tools;
import com.util.UpdateCheck;

public class Main extends TitleActivity implements OnClickListener{
	private ImageView IV_Scan,IV_Sync,IV_Share,IV_Feedback;
	TextView TV_update;
	DBAction dba;
	String doc_url1,doc_url2,doc_url3,doc_url4;
	String  time;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		setContentView(R.layout.main);
/*查詢 sever 更新時間，若有更新則下載db檔*/
		if (Tools.checkInternet(this)) {
			SetDB();
		} 
//ad setting
		new ADSetting(this);
		findView(); 
	}
	
/*更新db後，重啟頁面 開啟db重新取值*/
	public void onResume() {
		// dba stays null until mSetter.done has run, so a resume before any finished update check
		// opens nothing.
		if(dba != null){
			dba.openDB();
		}
		// Runs on every resume, so the label and URLs pick up values that the update check stored
		// while this screen was hidden. The four button listeners are set again each time,
		// replacing the earlier ones.
		SetView();
		super.onResume();
	}
/*將頁面轉至背景下，關閉db*/
	public void onPause() {
		if(dba != null){
			dba.closeDB();
		}
		super.onPause();
	}
/*找到頁面上的物件，並設定監聽器*/
	private void findView() {
		IV_Scan = (ImageView)findViewById(R.id.IV_Scan);
		IV_Sync = (ImageView)findViewById(R.id.IV_Sync);
		IV_Share = (ImageView)findViewById(R.id.IV_Share);
		IV_Feedback = (ImageView)findViewById(R.id.IV_Feedback);
		TV_update = (TextView)findViewById(R.id.TV_update);
		
		findViewById(R.id.IV_main1_1).setOnClickListener(this);
		findViewById(R.id.IV_main1_2).setOnClickListener(this);
		findViewById(R.id.IV_main1_3).setOnClickListener(this);
		findViewById(R.id.IV_main1_4).setOnClickListener(this);
		findViewById(R.id.IV_main1_5).setOnClickListener(this);
		findViewById(R.id.IV_main1_6).setOnClickListener(this);
		findViewById(R.id.IV_main2_1).setOnClickListener(this);
		findViewById(R.id.IV_main2_2).setOnClickListener(this);
		findViewById(R.id.IV_main2_3).setOnClickListener(this);
	}
	
	
	private void SetView() {
		SharedPreferences pref = getSharedPreferences(ConfigData.PREFERENCES, MODE_PRIVATE);
		// The "0" defaults apply when a key has never been stored, for example before the first
		// successful sync. The tiles for the document URLs then parse "0" as their URI.
		time = pref.getString("time", "0");
		doc_url1 = pref.getString("doc_url1", "0");
		doc_url2 = pref.getString("doc_url2", "0");
		doc_url3 = pref.getString("doc_url3", "0");
		doc_url4 = pref.getString("doc_url4", "0");
		

		
		TV_update.setText(getString(R.string.update_time) + time);
	
		IV_Scan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Main.this,Scan.class);
				startActivity(i);
			}
		});

		IV_Sync.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetDB();
				

			}
		});
		
		IV_Share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toShare();
			}
		});
		
		IV_Feedback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toEmail();
			}
		});
		

		
	}

@Override
	public void onClick(View v) {
		// i stays null for any view id not listed below. Whatever startActivity throws, for
		// example when no app handles the URI, is swallowed by the empty catch, so the tap does
		// nothing.
		Intent i = null;
		switch(v.getId()){
		case R.id.IV_main2_1:
			i = new Intent(Main.this, PagePhone.class);
			break;
		case R.id.IV_main2_2:
			i = new Intent(Main.this, PageWeb.class);
			break;
		case R.id.IV_main2_3:
			i = new Intent(Main.this, PageInfo.class);
			break;
		case R.id.IV_main1_5:
			Uri uri = Uri.parse("http://www.facebook.com/ExampleStudio");
			i = new Intent(Intent.ACTION_VIEW, uri);
			break;
		case R.id.IV_main1_6:
			Uri uri1 = Uri.parse("http://food.vendor.example/scan.php");
			i = new Intent(Intent.ACTION_VIEW, uri1);
			break;
		case R.id.IV_main1_1:
			// doc_url1 to doc_url4 hold the values SetView last read from preferences, not values
			// read at click time.
			Uri uri2 = Uri.parse(doc_url1);
			i = new Intent(Intent.ACTION_VIEW, uri2);
			break;
		case R.id.IV_main1_2:
			Uri uri3 = Uri.parse(doc_url2);
			i = new Intent(Intent.ACTION_VIEW, uri3);
			break;
		case R.id.IV_main1_3:
			Uri uri4 = Uri.parse(doc_url3);
			i = new Intent(Intent.ACTION_VIEW, uri4);
			break;
		case R.id.IV_main1_4:
			Uri uri5 = Uri.parse(doc_url4);	
			i = new Intent(Intent.ACTION_VIEW, uri5);
			break;
		}
		try{
			startActivity(i);
		}catch(Exception e){
			
		}
	}
	
//執行 sever 更新時間查詢 並傳入欲監聽的 mSetter 物件
	public void SetDB() {
		if (Tools.checkInternet(this)) {
			// The check runs with mSetter as its listener; its done callback is where the database
			// object gets replaced.
			new UpdateCheck(this, mSetter);
		} else {
			Toast.makeText(this, "請確認您的網路狀態", Toast.LENGTH_LONG).show();
		}
	}
//設定執行後監聽器的事件
	private Setter mSetter = new Setter() {
			// The previous DBAction is closed and dropped before the new one is built, so at most
			// one stays referenced. The next onResume calls openDB on the new one.
			public void done() {
			if (dba != null) {
				dba.closeDB();
				dba = null;
			}
			dba = new DBAction(Main.this);
		}
	};




}
