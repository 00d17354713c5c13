/*
 * Scans a product barcode through an external activity and routes the result. The scanned text is
 * encoded with SapuzCrypt and looked up through DBAction. A hit opens State with the first row's
 * fields, and a miss opens Send with the raw scanned text. The static isSendIntent flag makes only
 * alternate onCreate calls launch the scanner, and onActivityResult clears it before Scan
 * finishes.
 */
package com.solsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.util.DBAction;
import com.util.SapuzCrypt;
import com.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class Scan extends Activity {
	DBAction dba;
	/**
	 * Static, so it outlives this instance. It is true from launching the scanner until the result
	 * arrives, and an onCreate that finds it true just resets it without scanning.
	 */
	static boolean isSendIntent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isSendIntent) {
			Intent intent = new Intent("com.sapuz.antibadfood");
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivityForResult(intent, 0);
			isSendIntent = true;
		} else
			isSendIntent = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0)
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String code;

				dba = new DBAction(this);
				// The lookup uses the encoded form, but Send below receives the unencoded
				// contents.
				code = SapuzCrypt.encode(contents);
				ArrayList<HashMap<String, String>> ss = Tools.RSDecode(dba.search(code));
				Intent i;
				// Only the first row is used when several rows match.
				if (ss.size() > 0) {
					i = new Intent(this, State.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", ss.get(0).get("id"));
					bundle.putString("code", ss.get(0).get("code"));
					bundle.putString("name", ss.get(0).get("name"));
					bundle.putString("note1", ss.get(0).get("note1"));
					bundle.putString("note2", ss.get(0).get("note2"));
					bundle.putString("pic", ss.get(0).get("pic"));
					i.putExtras(bundle);
				} else {
					i = new Intent(this, Send.class);
					Bundle bundle = new Bundle();
					bundle.putString("code", contents);
					i.putExtras(bundle);
				}
				try {
					dba.closeDB();
					dba = null;
					startActivity(i);
				} catch (Exception e) {
				}
			}
		// Runs for every result, including a cancelled scan or another request code, so Scan
		// always closes here.
		System.gc();
		finish();
		isSendIntent = false;
	}
}
