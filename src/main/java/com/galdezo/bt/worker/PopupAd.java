/*
 * Builds and shows a fixed-size popup over an activity. It is a black table whose top row holds a
 * close icon, whose middle row holds an ad image, and whose bottom row holds three icons; each of
 * those icons passes a tel: URI or a web address to GaldeZoUtil.launchIntent. Every image is
 * fetched through GaldeZoUtil.fetchImage with its shared timeouts before the layout is built, so
 * launchPopupWindow returns only after those fetches. The window is kept in a field so that
 * dismissPopupWindow, the close icon and getPopupWindow can reach it after launch.
 */
package com.galdezo.bt.worker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.VideoView;

import com.galdezo.bt.utility.GaldeZoUtil;

public class PopupAd
{
	/**
	 * Null until launchPopupWindow creates it; dismissPopupWindow, the close icon and
	 * getPopupWindow all read it.
	 */
	private PopupWindow m_oPopupWindow = null;
	private Activity m_oActivity = null;
	private String m_szIntentUrl = null;
	
	public PopupAd(Activity p_oActivity, String p_szIntentUrl)
	{
		// This activity is the context for every view built and for each intent launched.
		m_oActivity = p_oActivity;
		m_szIntentUrl = p_szIntentUrl;
	} // End of contructor
	
	/**
	 * Returns null until a launch has reached the window's creation.
	 */
	public PopupWindow getPopupWindow()
	{
		return m_oPopupWindow;
	} // End of getPopupWindow()
	
	public void dismissPopupWindow()
	{
		try
		{
			// Before any launch there is no window, so this does nothing; any error from dismiss
			// is swallowed.
			if(m_oPopupWindow != null)
				m_oPopupWindow.dismiss();
		}
		catch(Throwable t)
		{
		} // End of catch(Throwable t)
	} // End of dismissPopupWindow()
	
	/**
	 * Returns true only when every step through showing the window finishes; any throwable along
	 * the way is logged and yields false.
	 */
	public boolean launchPopupWindow()
	{
		boolean bResult = false;
		
		try
		{
			TableLayout oTL = null;
			TableRow    oTR1 = null;
			TableRow    oTR2 = null;
			TableRow    oTR3 = null;
			TableRow.LayoutParams oTRLP1 = null;
			TableRow.LayoutParams oTRLP2 = null;
			TableRow.LayoutParams oTRLP3 = null;
			int nOffX = 0;
			int nOffY = 0;
			int nAdWidth  = 0;
			int nAdHeight = 0;
			int[] naWinWH = null;
			
			// All four gradient stops are black, so the window background is solid black.
			GradientDrawable gbBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					Color.rgb(0, 0, 0),
					Color.rgb(0, 0, 0),
					Color.rgb(0, 0, 0),
					Color.rgb(0, 0, 0),
			});
			// Each icon is fetched with the connection and socket timeouts shared from
			// GaldeZoUtil, before any view is shown.
			Drawable dClose = GaldeZoUtil.fetchImage("http://203.0.113.24:20380/a/android/img/32x32/close.png", GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS);
			// Close
			ImageView ivClose = new ImageView(m_oActivity);
			ivClose.setImageDrawable(dClose);
			ivClose.setScaleType(ImageView.ScaleType.CENTER);
			ivClose.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						// The field is read at click time. The icon can only be clicked after the
						// window holding it has been created and shown, so the field is set by
						// then.
						m_oPopupWindow.dismiss();
					}
					catch(Throwable t)
					{
						Log.w("GaldeZo BT", "EXP." + t.getStackTrace()[0].getMethodName() + ": ", t);
					} // End of catch(Throwable t)
				} // End of onClick(View v)
			});
			ivClose.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent me)
				{
					Log.d("GaldeZo BT", "ivClose.onTouch." + me.getAction());
					
					// A press dims the icon to alpha 100 and a release restores 255. Returning
					// false leaves the event unconsumed, so the click listener still fires.
					switch(me.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							Log.d("GaldeZo BT", "ACTION_DOWN");
							((ImageView)v).setAlpha(100);
							break;
						case MotionEvent.ACTION_UP:
							Log.d("GaldeZo BT", "ACTION_UP");
							((ImageView)v).setAlpha(255);
							break;
					} // End of switch(me.getAction())
					return false;
				} // End of onTouch(View v, MotionEvent me)
			}); // End of ivClose.setOnTouchListener()
			Drawable dCall = GaldeZoUtil.fetchImage("http://203.0.113.24:20380/a/android/img/91x52/phone_r.png", GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS);
			// Call
			ImageView ivCall = new ImageView(m_oActivity);
			ivCall.setImageDrawable(dCall);
			ivCall.setScaleType(ImageView.ScaleType.CENTER);
			ivCall.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Hands a tel: URI to GaldeZoUtil.launchIntent together with this activity.
					GaldeZoUtil.launchIntent(m_oActivity, "tel:0255501234");
				} // End of onClick(View v)
			});
			// Same press feedback as the close icon.
			ivCall.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent me)
				{
					Log.d("GaldeZo BT", "ivCall.onTouch." + me.getAction());
					
					switch(me.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							Log.d("GaldeZo BT", "ACTION_DOWN");
							((ImageView)v).setAlpha(100);
							break;
						case MotionEvent.ACTION_UP:
							Log.d("GaldeZo BT", "ACTION_UP");
							((ImageView)v).setAlpha(255);
							break;
					} // End of switch(me.getAction())
					return false;
				} // End of onTouch(View v, MotionEvent me)
			}); // End of ivCall.setOnTouchListener()
			Drawable dWeb = GaldeZoUtil.fetchImage("http://203.0.113.24:20380/a/android/img/91x52/www_m.png", GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS);
			// Web
			ImageView ivWeb = new ImageView(m_oActivity);
			ivWeb.setImageDrawable(dWeb);
			ivWeb.setScaleType(ImageView.ScaleType.CENTER);
			ivWeb.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Passes a plain web address to the same helper; the video icon below does the
					// same with its own address.
					GaldeZoUtil.launchIntent(m_oActivity, "http://www.admaker.example");
				} // End of onClick(View v)
			});
			// Same press feedback as the close icon.
			ivWeb.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent me)
				{
					Log.d("GaldeZo BT", "ivWeb.onTouch." + me.getAction());
					
					switch(me.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							Log.d("GaldeZo BT", "ACTION_DOWN");
							((ImageView)v).setAlpha(100);
							break;
						case MotionEvent.ACTION_UP:
							Log.d("GaldeZo BT", "ACTION_UP");
							((ImageView)v).setAlpha(255);
							break;
					} // End of switch(me.getAction())
					return false;
				} // End of onTouch(View v, MotionEvent me)
			}); // End of ivWeb.setOnTouchListener()
			Drawable dVideo = GaldeZoUtil.fetchImage("http://203.0.113.24:20380/a/android/img/91x52/video_l.png", GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS);
			// Video
			ImageView ivVideo = new ImageView(m_oActivity);
			ivVideo.setImageDrawable(dVideo);
			ivVideo.setScaleType(ImageView.ScaleType.CENTER);
			ivVideo.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					GaldeZoUtil.launchIntent(m_oActivity, "http://video.admaker.example/c/mobile/0907_promo.mp4");
				} // End of onClick(View v)
			});
			// Same press feedback as the close icon.
			ivVideo.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent me)
				{
					Log.d("GaldeZo BT", "ivVideo.onTouch." + me.getAction());
					
					switch(me.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							Log.d("GaldeZo BT", "ACTION_DOWN");
							((ImageView)v).setAlpha(100);
							break;
						case MotionEvent.ACTION_UP:
							Log.d("GaldeZo BT", "ACTION_UP");
							((ImageView)v).setAlpha(255);
							break;
					} // End of switch(me.getAction())
					return false;
				} // End of onTouch(View v, MotionEvent me)
			}); // End of ivVideo.setOnTouchListener()
			// Video (Not basic video view)
			Uri    oUri  = Uri.parse("http://203.0.113.24:20380/a/android/video/clip_320x240.mp4");
			VideoView vvAd = new VideoView(m_oActivity);
			vvAd.setKeepScreenOn(true);
			vvAd.setVideoURI(oUri);
			vvAd.setMediaController(new MediaController(m_oActivity));
			vvAd.start();
			vvAd.requestFocus();
			
			// Main ad image, shown alone in the middle row.
			Drawable dAd = GaldeZoUtil.fetchImage("http://203.0.113.24:20380/a/android/img/225x170/01.png", GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, GaldeZoUtil.SOCKET_TIMEOUT_MILLIS);
			// Ad
			ImageView ivAd = new ImageView(m_oActivity);
			ivAd.setImageDrawable(dAd);
			ivAd.setScaleType(ImageView.ScaleType.CENTER);

			// Build the layout
			// TableRow1
			oTR1 = new TableRow(m_oActivity);
			oTR1.setBackgroundColor(Color.BLACK);
			oTRLP1      = new TableRow.LayoutParams();
			// Span 3 lets the close icon cover the three columns that the bottom row sets up, and
			// right gravity puts it at the right edge.
			oTRLP1.span = 3;
			oTRLP1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			oTR1.addView(ivClose, oTRLP1);
			// TableRow2
			oTR2 = new TableRow(m_oActivity);
			oTR2.setBackgroundColor(Color.BLACK);
			oTRLP2      = new TableRow.LayoutParams();
			// The ad image likewise spans all three columns, centred.
			oTRLP2.span = 3;
			oTRLP2.gravity = Gravity.CENTER;
			oTR2.addView(ivAd, oTRLP2);
			// TableRow3
			oTR3 = new TableRow(m_oActivity);
			oTR3.setBackgroundColor(Color.BLACK);
			oTRLP3      = new TableRow.LayoutParams();
			// One column per icon; the same params object is reused for all three cells.
			oTRLP3.span = 1;
			oTRLP3.gravity = Gravity.CENTER;
			oTR3.addView(ivCall, oTRLP3);
			oTR3.addView(ivWeb, oTRLP3);
			oTR3.addView(ivVideo, oTRLP3);
			// TableLayout
			oTL = new TableLayout(m_oActivity);
			// Rows are stacked in the order added: close, then ad, then buttons.
			oTL.addView(oTR1);
			oTL.addView(oTR2);
			oTL.addView(oTR3);
			
			// Get the idea position
			naWinWH = GaldeZoUtil.getWindowWH(m_oActivity);
			Log.d("GaldeZo BT", "Win.W: " + naWinWH[0]);
			Log.d("GaldeZo BT", "Win.H: " + naWinWH[1]);
			
			// Fixed popup size in pixels, passed straight to the PopupWindow below.
			nAdWidth  = 273;
			nAdHeight = 254;
			// The offsets centre the box. For a 480 x 800 window, nOffX = 240 - 136 = 104 and
			// nOffY = 400 - 127 = 273, with integer division dropping the half pixels.
			nOffX = ((naWinWH[0]/2) - (nAdWidth/2));
			nOffY = ((naWinWH[1]/2) - (nAdHeight/2));
			
			// PopupWindow
			m_oPopupWindow = new PopupWindow(oTL, nAdWidth, nAdHeight, false);
			m_oPopupWindow.setBackgroundDrawable(gbBG);
			m_oPopupWindow.setFocusable(false);
			// With a background drawable set, touches outside the window reach it and dismiss it.
			m_oPopupWindow.setOutsideTouchable(true);
			m_oPopupWindow.showAsDropDown(oTL, nOffX, nOffY);

			bResult = true;
		} // End of try
		catch(Throwable t)
		{
			Log.w("GaldeZo BT", "EXP." + t.getStackTrace()[0].getMethodName() + ": ", t);
		} // End of catch(Throwable t)
		
		return bResult;
	} // End of launchPopupWindow()
} // End of public class PopupAd
