/*
 * Picks ids by weight without replacement inside a cycle: each id gets a counter equal to its
 * weight, and each draw picks a uniformly random id, retrying until it hits one whose counter is
 * still above zero, then decrements it. Once the draws reach the total weight, doReset refills
 * every counter. With non-negative weights, each full cycle therefore yields each id exactly as
 * many times as its weight. For weights 6 and 4, every block of 10 draws holds 6 of the first id
 * and 4 of the second, in random order.
 */
package com.galdezo.bt.utility;

import java.util.Hashtable;
import java.util.Iterator;

public class WeightedRandomizer
{
	private Hashtable<String, Integer> m_htAdNetworkCounter = null;
	private Hashtable<String, Integer> m_htAdNetworkWeight  = null;
	private Hashtable<String, String>  m_htAdNetworkMapper  = null;
	private int m_nTotalWeight                              = 0;
	private int m_nUsedWeight                               = 0;
	
	/**
	 * Demo that prints one pick per second, forever, from a 6 and 4 table.
	 */
	public static void main(String[] args)
	{
		try
		{
			Hashtable<String, Integer> htAdNetworkWeight = new Hashtable<String, Integer>();
			htAdNetworkWeight.put("google",new Integer("6"));
			htAdNetworkWeight.put("galdezo",new Integer("4"));
			WeightedRandomizer oWR = new WeightedRandomizer(htAdNetworkWeight);
			String  szId = "";
			int nAdSwitchInterval = 1000;
			
			while(true)
			{
				szId = oWR.randomAdNetwork();
				System.out.format("Turn to play ad of %s ...\n", szId);
				try
				{
					Thread.sleep(nAdSwitchInterval);
				}
				catch(Throwable t)
				{
				}
			} // End of while(true)
		} // End of try
		catch(Throwable t)
		{
			System.out.println("# EXP of main():");
			t.printStackTrace();
		} // End of catch(Throwable t)
		
		return;
	} // End of main(String[] args)

	@SuppressWarnings("unchecked")
	public WeightedRandomizer(Hashtable<String, Integer> p_htAdNetworkWeight)
	{
		if(p_htAdNetworkWeight != null && p_htAdNetworkWeight.size() > 0)
		{
			// Works on a clone, so later changes to the caller's table do not reach this
			// randomizer. A null or empty table leaves every field unset, and randomAdNetwork then
			// returns "NULL".
			m_htAdNetworkWeight = (Hashtable<String, Integer>)(p_htAdNetworkWeight.clone());
			doReset();
		} // End of checking input
	} // End of contructor()
	
	public String randomAdNetwork()
	{
		String szAdNetwork    = "NULL";
		Integer oWeight       = null;
		int     nAd           = 0;
		
		try
		{
			if(m_htAdNetworkWeight != null && m_htAdNetworkWeight.size() > 0 && m_nTotalWeight > 0)
			{
				// Starts a new cycle once every weight unit has been handed out.
				if(m_nUsedWeight >= m_nTotalWeight)
					doReset();
				
				// The counters sum to the total weight minus the used count, which is positive
				// here, so with non-negative weights some id can still be drawn and the loop ends.
				while(true)
				{
					// Math.random is in [0, 1), so the index runs from 0 to size - 1, matching the
					// decimal-string keys that doReset writes into the mapper.
					nAd        = (int)(Math.random() * m_htAdNetworkMapper.size());
					szAdNetwork = m_htAdNetworkMapper.get(String.format("%d", nAd));
					oWeight    = m_htAdNetworkCounter.get(szAdNetwork);
					if(oWeight.intValue() > 0)
					{
						oWeight = new Integer(oWeight.intValue() - 1);
						m_htAdNetworkCounter.put(szAdNetwork, oWeight);
						m_nUsedWeight++;
						break;
					}
				} // End of while(true)
			} // End of checking m_htAdNetworkWeight
		} // End of try
		catch(Throwable t)
		{
			System.out.println("EXP of randomAdNetwork():");
			t.printStackTrace();
			szAdNetwork = "NULL";
		} // End of catch(Throwable t)
		
		return szAdNetwork;
	} // End of randomAdNetwork()
	
	/**
	 * Rebuilds the counters and the index-to-id mapper from the stored weights, and restarts both
	 * totals at zero.
	 */
	private void doReset()
	{
		System.out.println("doReset() ...");
		
		try
		{
			m_htAdNetworkCounter = new Hashtable<String, Integer>();
			m_htAdNetworkMapper  = new Hashtable<String, String>();
			m_nTotalWeight       = 0;
			m_nUsedWeight        = 0;
			
			String szAdNetwork = "";
			Integer oWeight = null;
			Iterator<String> itAdNetworkWeight = m_htAdNetworkWeight.keySet().iterator();
			int nCounter = 0;
			
			while(itAdNetworkWeight.hasNext())
			{
				szAdNetwork = itAdNetworkWeight.next();
				oWeight = m_htAdNetworkWeight.get(szAdNetwork);
				m_htAdNetworkCounter.put(szAdNetwork, oWeight);
				m_nTotalWeight += oWeight.intValue();
				m_htAdNetworkMapper.put(String.format("%d", nCounter), szAdNetwork);
				nCounter++;
			} // End of while(itAdNetworkWeight.hasNext())
		} // End of try
		catch(Throwable t)
		{
			System.out.println("EXP of doReset():");
			t.printStackTrace();
		} // End of catch(Throwable t)
		
		return;
	} // End of doReset()
} // End of class WeightedRandomizer
