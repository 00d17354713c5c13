package com.galdezo.bt.utility;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.galdezo.bt.GaldeZoAdInterface;

import java.util.Hashtable;

public class MultipleAdPlayer extends RelativeLayout
{
	protected AdHandler m_oAdHandler = new AdHandler();
	private MultipleAdThread m_oAdThread = null;
	private Thread m_oThread = null;
	
	public static final int SHOW_AD  = 1;
	public static final int CLEAR_AD = 2;
	
	public MultipleAdPlayer(Activity p_oActivity, Hashtable<GaldeZoAdInterface, Integer> p_htCustomAds, int p_nRollingInterval)
	{
		super(p_oActivity);
		m_oAdThread = new MultipleAdThread(this, p_htCustomAds, p_nRollingInterval);
		m_oThread = new Thread(m_oAdThread);
		m_oThread.start();
	} // End of constructor
	
	@Override
	protected void onDetachedFromWindow()
	{
		m_oThread.interrupt(); // ends the rotation
		super.onDetachedFromWindow();
	} // End of onDetachedFromWindow()
	
	class AdHandler extends Handler
	{
        public void handleMessage(Message p_oMsg)
        { // handle messages
        	try
        	{
	            switch(p_oMsg.what)
	            {
	            	case SHOW_AD:
	            		Log.w("GaldeZo BT", "AdHandler.SHOW_AD ...");
	            		addView(m_oAdThread.getAdView());
	                    invalidate();
	                    break;
	                case CLEAR_AD:
	                	Log.w("GaldeZo BT", "AdHandler.CLEAR_AD ...");
	                	removeAllViews();
	                	invalidate();
	                	break;
	            } // End of switch()
        	} // End of try
        	catch(Throwable t)
        	{
        		Log.w("GaldeZo BT", "EXP.AdHandler." + t.getStackTrace()[0].getMethodName() + ": ", t);
        	} // End of catch(Throwable t)

            super.handleMessage(p_oMsg);
        } // End of handleMessage(Message p_oMsg)
	} // End of class AdHandler extends Handler
} // End of public class MultipleAdPlayer extends RelativeLayout
