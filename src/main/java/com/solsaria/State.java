/*
 * Activity that shows one scan result passed in through intent extras: name and two notes go into
 * text views, and pic picks the status image. When pic is "1" it also vibrates for 500 ms and
 * plays the siren sound. The back arrow and the back key close it; the scan button opens Scan and
 * closes this screen.
 */
package com.solsaria;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.ADSetting;
import com.util.BaseActivity;

public class State extends BaseActivity {
	String id;
	String code;
	String name;
	String note1;
	String note2;
	String pic;
	
	private ImageView IV_Back;
	ImageView IV_State;
	ImageView IV_Scan;

	TextView TV_Name;
	TextView TV_State;
	TextView TV_Date;
    Vibrator vibrator;
    public MediaPlayer mp;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	            super.onCreate(savedInstanceState);  
	            setContentView(R.layout.scan_state);
	            // Created on every launch; onDestroy releases whatever player is held at that
	            // point.
	            mp = MediaPlayer.create(this, R.raw.siren3);

	        	Intent intent = getIntent();
	        	// getExtras must not be null, so the launching intent has to carry these extras.
	        	Bundle bundle = intent.getExtras();
	        	
	        	id = bundle.getString("id");
	    		code= bundle.getString("code");
	    		name= bundle.getString("name");
	    		note1= bundle.getString("note1");	
	    		note2= bundle.getString("note2");	
	    		pic= bundle.getString("pic");	
	 
	        	new ADSetting(this);
	 
	    		findView();
	    		
	    		setView();
	 }
	 private void findView(){

		 IV_Back=(ImageView)State.this.findViewById(R.id.IV_Back);
		 IV_Back.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v) {
				 tofinish();				         }
			    });

		 TV_Name=(TextView)State.this.findViewById(R.id.TV_Name);
		 TV_State=(TextView)State.this.findViewById(R.id.TV_State);
		 TV_Date=(TextView)State.this.findViewById(R.id.TV_Date);
		 	
		 IV_State=(ImageView)State.this.findViewById(R.id.IV_State);
		 IV_Scan=(ImageView)State.this.findViewById(R.id.IV_Scan);
	 }


	 private void setView(){

		 TV_Name.setText(name);
		 TV_State.setText(note1);
		 TV_Date.setText(note2);
		 
			if ("1".equals(pic)){
				IV_State.setImageResource(R.drawable.p1);		
				
				vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				
			try {
	    		// The player from onCreate is stopped, released and replaced with a fresh one
	    		// before start.
	    		if (mp != null) {
	    			mp.stop();
	    			mp.release();
					mp=null;
					mp = MediaPlayer.create(this, R.raw.siren3);
				}
				// MediaPlayer.create already returns a prepared player
				mp.start();
			} catch (Exception e) {
				// On failure the player is released and recreated, leaving an instance for
				// onDestroy to release.
				mp.release();
				mp=null;
				mp = MediaPlayer.create(this, R.raw.siren3);
				e.printStackTrace();
				}
				
				}
			else if ("2".equals(pic))
				IV_State.setImageResource(R.drawable.p2);	
			else if ("3".equals(pic))
				IV_State.setImageResource(R.drawable.p3);	

			// Starting Scan and then finishing replaces this screen rather than stacking Scan on
			// top of it.
			IV_Scan.setOnClickListener(new View.OnClickListener(){
				 public void onClick(View v) {
						Intent intent = new Intent(State.this,Scan.class);
						startActivity(intent);
						tofinish();				         }
			    });
	 
	 } 
	 private void tofinish() {  	      
		 finish();    
	}
	    
 	 /**
 	  * The back key finishes through tofinish, yet the method returns false for every key.
 	  */
 	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK )
				tofinish();
			return false;
	   }
 	 

	    public void onPause() {
	        super.onPause();
				// Stops any vibration still running when the screen leaves the foreground;
				// vibrator is only set when pic is "1".
				if (vibrator!=null)
					vibrator.cancel();
	        System.gc();
	    }

	    public void onDestroy() {
	        if (mp != null)
	        	mp.release();
	        super.onDestroy();
	    }
}
