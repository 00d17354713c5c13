/*
 * Plain data holder for one ad zone's settings and its contents, with a polling period that
 * defaults to 3600.
 */
package com.galdezo.bt.object;

public class AdInfo
{
	public int      m_nPollingPeriod  = 3600;
	public String   m_szUpdateTime    = "";
	public String   m_szAdapterUrl    = "";
	public String   m_szAdapterClass  = "";
	public Contents m_oContents       = new Contents();
}
