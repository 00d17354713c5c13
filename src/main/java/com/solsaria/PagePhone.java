/*
 * Page that lists ten contact numbers. Tapping a row opens the system dialer with that number
 * filled in. The rows share this activity as their click listener and are told apart by view id in
 * onClick. The back image and the hardware Back key both finish the page, and onCreate also sets
 * up the ad banner.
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

public class PagePhone extends BaseActivity implements OnClickListener {	
private ImageView IV_Back;

public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.page_phone);
	new ADSetting(this);
	findView();
}
private void findView() {
	// The ten rows LL_Phone1 to LL_Phone10 all route to onClick below, which picks the number from
	// the row's id.
	findViewById(R.id.LL_Phone1).setOnClickListener(this);
	findViewById(R.id.LL_Phone2).setOnClickListener(this);
	findViewById(R.id.LL_Phone3).setOnClickListener(this);
	findViewById(R.id.LL_Phone4).setOnClickListener(this);
	findViewById(R.id.LL_Phone5).setOnClickListener(this);
	findViewById(R.id.LL_Phone6).setOnClickListener(this);
	findViewById(R.id.LL_Phone7).setOnClickListener(this);
	findViewById(R.id.LL_Phone8).setOnClickListener(this);
	findViewById(R.id.LL_Phone9).setOnClickListener(this);
	findViewById(R.id.LL_Phone10).setOnClickListener(this);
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
	// Returns false for every key, even after Back has already triggered finish.
	return false;
}

@Override
public void onClick(View v) {
	// uri stays null if onClick is ever called for a view id not listed below.
	Uri uri = null;
	switch (v.getId()) {
	case R.id.LL_Phone1:
		uri = Uri.parse("tel:0800285000");
		break;		
	case R.id.LL_Phone2:
		uri = Uri.parse("tel:0227878200");
		break;
	case R.id.LL_Phone3:
		uri = Uri.parse("tel:0227878201");
		break;
	case R.id.LL_Phone4:
		uri = Uri.parse("tel:0227878202");
		break;
	case R.id.LL_Phone5:
		uri = Uri.parse("tel:0227878203");
		break;
	case R.id.LL_Phone6:
		uri = Uri.parse("tel:0227878204");
		break;
	case R.id.LL_Phone7:
		uri = Uri.parse("tel:0227878205");
		break;
	case R.id.LL_Phone8:
		uri = Uri.parse("tel:0227878206");
		break;
	case R.id.LL_Phone9:
		uri = Uri.parse("tel:0227878207");
		break;
	case R.id.LL_Phone10:
		uri = Uri.parse("tel:0227878208");
		break;
	}
	    // ACTION_DIAL only opens the dialer with the number pre-filled; the user still has to
	    // press call. Unlike the page's other screens, this startActivity is not inside a try
	    // block.
	    Intent it = new Intent(Intent.ACTION_DIAL, uri);
	    startActivity(it);
	}

}
