/*
 * Page with two links to public health-agency websites, each opened with ACTION_VIEW in whichever
 * app handles web URLs. The two rows share this activity as their listener and are told apart by
 * view id. The back image and the hardware Back key both finish the page.
 */
package com.solsaria;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.util.ADSetting;
import com.util.BaseActivity;

public class PageWeb extends BaseActivity implements OnClickListener {	
private ImageView IV_Back;

public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.page_web);
	new ADSetting(this);
	findView();
}
private void findView() {
	findViewById(R.id.LL_Web1).setOnClickListener(this);
	findViewById(R.id.LL_Web2).setOnClickListener(this);
	
	
	IV_Back = (ImageView)findViewById(R.id.IV_Back);

	IV_Back.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			tofinish();
		}
	});
}

private void tofinish() {
	finish();
}

public boolean onKeyDown(int keyCode, KeyEvent event) {
	if(keyCode==KeyEvent.KEYCODE_BACK){
		tofinish();
	}
	// Returns false for every key, after finish has already been called for Back.
	return false;
}

@Override
public void onClick(View v) {
	// i stays null for any id not matched below. The try that follows absorbs whatever
	// startActivity throws, for example when no browser is installed.
	Intent i = null;
	switch (v.getId()) {
	case R.id.LL_Web1:
		Uri uri = Uri.parse("http://www.fda.gov.tw/");
		i = new Intent(Intent.ACTION_VIEW, uri);		
		break;
	case R.id.LL_Web2:
		Uri uri1 = Uri.parse("http://consumer.fda.gov.tw/");
		i = new Intent(Intent.ACTION_VIEW, uri1);		
		break;
	}
	/* 防呆 */
	try {
		startActivity(i);
	} catch (Exception e) {

	}

}
}
