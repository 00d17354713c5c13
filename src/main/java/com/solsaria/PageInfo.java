/*
 * Static information page with an ad banner. Both the on-screen back image and the hardware Back
 * key finish the activity.
 */
package com.solsaria;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.util.ADSetting;
import com.util.BaseActivity;

public class PageInfo extends BaseActivity {	
private ImageView IV_Back;

public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.page_info);
	new ADSetting(this);
	findView();
}
private void findView() {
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
	// Returns false for every key, including Back, after finish has already been requested.
	return false;
}
}
