package com.galdezo.bt.utility;

import android.os.Message;
import android.util.Log;
import android.view.View;

import com.galdezo.bt.GaldeZoAdInterface;

import java.util.Hashtable;
import java.util.Iterator;

public class MultipleAdThread implements Runnable
{
	private MultipleAdPlayer m_oMultipleAdPlayer = null;
	private Hashtable        m_htCustomAds = null;
	private int              m_nRollingInterval = 15;
	private View             m_oAdView = null;
	
	public MultipleAdThread(MultipleAdPlayer p_oMultipleAdPlayer, Hashtable<GaldeZoAdInterface, Integer> p_htCustomAds, int p_nRollingInterval)
	{
		m_oMultipleAdPlayer = p_oMultipleAdPlayer;
		m_htCustomAds       = (Hashtable)p_htCustomAds.clone();
		m_nRollingInterval  = (p_nRollingInterval < 1) ? 15 : p_nRollingInterval;
	} // End of constructor
	
	public View getAdView()
	{
		return m_oAdView;
	} // End of getAdView()
	
	@SuppressWarnings("unchecked")
	@Override
	public void run()
	{
		try
		{
			if(m_htCustomAds.size() > 0)
			{
				Iterator itAdWeight               = m_htCustomAds.keySet().iterator();
				int nId                           = 0;
				int nTotalWeight                  = 0;
				Hashtable<String, GaldeZoAdInterface> htIdAD = new Hashtable<String, GaldeZoAdInterface>();
				Hashtable<String, Integer> htIdWeight        = new Hashtable<String, Integer>();
				GaldeZoAdInterface oAd            = null;
				Integer oWeight                   = null;
				String szId                       = "";
				WeightedRandomizer oWR            = null;
				int nAdSwitchInterval             = 0;
				GaldeZoAdInterface oAdX           = null;
				Message oShowAd                   = null;
				Message oClearAd                  = null;
				
				while(itAdWeight.hasNext())
				{
					oAd = (GaldeZoAdInterface)itAdWeight.next();
					if(oAd != null)
					{
						oWeight = (Integer)m_htCustomAds.get(oAd);
						if(oWeight.intValue() < 1)
							oWeight = new Integer(1);
						nTotalWeight += oWeight.intValue();
						htIdAD.put(String.format("%d", nId), oAd);
						htIdWeight.put(String.format("%d", nId), oWeight);
						nId++;
					} // End of checking valid custom ads
				} // End of while(itAdWeight.hasNext())
				
				if(nTotalWeight > 0)
				{
					oWR = new WeightedRandomizer(htIdWeight);
					nAdSwitchInterval = m_nRollingInterval * 1000;
					
					while(!Thread.currentThread().isInterrupted())
					{
						szId = oWR.randomAdNetwork();
						oAdX = htIdAD.get(szId);
						if(oAdX != null)
						{
							Log.i("GaldeZo BT", String.format("Turn to play ad of %s ...\n", szId));
							
							try
							{
								oAdX.startAd();
							}
							catch(Throwable t)
							{
							} // End of catch(Throwable t)
							
							try
							{
								m_oAdView = oAdX.getAdView();

								oShowAd = new Message();
								oShowAd.what = MultipleAdPlayer.SHOW_AD;
								m_oMultipleAdPlayer.m_oAdHandler.sendMessage(oShowAd);
							} // End of try
							catch(Throwable t)
							{
								Log.w("GaldeZo BT", "EXP." + t.getStackTrace()[0].getMethodName() + ": ", t);
							} // End of catch(Throwable t)
								
							// 1.3 Wait the ad display
							try
							{
								Thread.sleep(nAdSwitchInterval);
							}
							catch(Throwable t)
							{
								Thread.currentThread().interrupt(); // keep the stop for the loop
							}
							
							Log.i("GaldeZo BT", String.format("Stopping ad of %s ...\n", szId));
							
							// 1.4 Stop the ad
							try
							{
								oAdX.stopAd();
							}
							catch(Throwable t)
							{
							} // End of catch(Throwable t)
							
							// 1.5 Clear the ad view
							try
							{
								oClearAd = new Message();
								oClearAd.what = MultipleAdPlayer.CLEAR_AD;
								m_oMultipleAdPlayer.m_oAdHandler.sendMessage(oClearAd);
							} // End of try
							catch(Throwable t)
							{
								Log.w("GaldeZo BT", "EXP." + t.getStackTrace()[0].getMethodName() + ": ", t);
							} // End of catch(Throwable t)
						} // End of checking ad
						else
						{
							try
							{
								Thread.sleep(1000);
							}
							catch(Throwable t)
							{
								Thread.currentThread().interrupt();
							}
						} // End of checking ad == null
					} // End of while(!interrupted)
				} // End of checking nTotalWeight > 0
				else
				{
					Log.e("GaldeZo BT", "No any valid custom ad to play!");
				} // End of checking nTotalWeight > 0
			} // End of checking the custom ads
			else
			{
				Log.e("GaldeZo BT", "The custom ads are empty!");
			} // End of checking the custom ads
		} // End of try
		catch(Throwable t)
		{
			Log.w("GaldeZo BT", "EXP." + t.getStackTrace()[0].getMethodName() + ": ", t);
		} // End of catch(Throwable t)
	} // End of run()
} // End of public class MultipleAdThread implements Runnable
