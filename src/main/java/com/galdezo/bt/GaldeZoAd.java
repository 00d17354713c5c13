/*
 * Shows rotating ads inside an Android RelativeLayout. Construction, or attaching to a window,
 * reads a bundled properties file, copies the server URL and video types into static fields of the
 * utility class, and starts one background thread. That thread requests ad XML from the server
 * with retries and parses it into an AdInfo whose content list follows the schedule's content IDs.
 * It then loops without end, posting an AdPusher for each content to a UI handler every rolling
 * interval. Window visibility, the fetch result and touch-down state are flags that the loop
 * checks before each push, while detaching from the window interrupts the thread.
 */
package com.galdezo.bt;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdezo.bt.object.AdInfo;
import com.galdezo.bt.object.Content;
import com.galdezo.bt.utility.GaldeZoUtil;
import com.galdezo.bt.worker.AdPusher;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GaldeZoAd extends RelativeLayout implements GaldeZoAdInterface
{
	/** ----------------------------------------------------------------------------------------------------
	 * Members
	 * ---------------------------------------------------------------------------------------------------- */
	public final Activity      m_oActivity;	
	/**
	 * The media and zone IDs become the m and z query parameters of the ad request that
	 * fetchAdInfo builds.
	 */
	public String              m_szMediaId;
	public String              m_szZoneId;	
	/**
	 * Serialized as a JSON object into the seg query parameter by getExtraAdInfoQS; a null map
	 * throws there, the exception is caught, and the request then carries no seg parameter.
	 */
	public Hashtable<String, String> m_htExtraAdInfo;
	/**
	 * Both stay 0 unless both forced dimensions passed to the six-argument constructor are
	 * positive.
	 */
	public int                 m_nForcedAdWidth  = 0;
	public int                 m_nForcedAdHeight = 0;
	
	/**
	 * Handler() binds to the Looper of the thread running the constructor, so AdPusher runnables
	 * posted to it from the worker thread run on that thread rather than the worker.
	 */
	public Handler             m_oAdPushHandler;
	/**
	 * Holds the most recently posted pusher; it is replaced on every push, and the touch handler
	 * reads its layout to find the child views of the ad currently shown.
	 */
	public AdPusher            m_oAdPusher;
	/**
	 * Worker thread running loadAdInfo; startAd only replaces it once it is null or no longer
	 * alive.
	 */
	private Thread             m_oAdThread;
	
	/**
	 * Kept current by onWindowVisibilityChanged; the push loop checks it before each push.
	 */
	private boolean            m_bIsWindowVisible = false;
	/**
	 * Set true at construction and then overwritten by the fetch result in loadAdInfo; while it is
	 * false the push loop posts nothing and only sleeps.
	 */
	private boolean            m_bCanPushAd = false;
	/**
	 * True from a touch-down until the touch-up on this layout, which pauses rotation so the ad
	 * under the finger is not swapped out.
	 */
	private boolean            m_bActionDownOnAd = false;
	
	/**
	 * Loaded by startAd before the worker starts; fetchAdInfo later logs its ad_server_url entry.
	 */
	private Properties         m_oAdConfig = null;
	/**
	 * Written by fetchAdInfo and read by pushAd, both on the worker thread; null until a fetch
	 * succeeds.
	 */
	private AdInfo             m_oAdInfo = null;
	
	/** ----------------------------------------------------------------------------------------------------
	 * Constructors
	 * param p_szMediaId             --> 欲傳入之負責投放廣告的媒體帳號代碼
	 * param p_szZoneId              --> 欲傳入之投放廣告目標的展示位置代碼
	 * param p_htExtraAdInfo         --> 欲傳入之輔助投放廣告的額外資訊
	 * ---------------------------------------------------------------------------------------------------- */
	public GaldeZoAd(Activity p_oActivity, String p_szMediaId, String p_szZoneId, Hashtable<String, String> p_htExtraAdInfo)
	{
		super(p_oActivity);
		
    	m_oActivity = p_oActivity;
    	m_szMediaId  = p_szMediaId;
    	m_szZoneId   = p_szZoneId;
    	m_htExtraAdInfo = p_htExtraAdInfo;
    	
    	m_oAdPushHandler = new Handler();
    	m_bIsWindowVisible = true;
    	m_bCanPushAd       = true;
    	m_bActionDownOnAd  = false;
    	
    	// Both constructors start loading right away; the later onAttachedToWindow call to startAd
    	// finds the thread alive and starts no second one.
    	this.startAd();
	}
	
	/** ----------------------------------------------------------------------------------------------------
	 * Constructors
	 * param p_szMediaId             --> 欲傳入之負責投放廣告的媒體帳號代碼
	 * param p_szZoneId              --> 欲傳入之投放廣告目標的展示位置代碼
	 * param p_htExtraAdInfo         --> 欲傳入之輔助投放廣告的額外資訊
	 * param p_nForcedAdWidth        --> 欲傳入之強制顯示廣告的寬
	 * param p_nForcedAdHeight       --> 欲傳入之強制顯示廣告的高
	 * ---------------------------------------------------------------------------------------------------- */
	public GaldeZoAd(
			Activity p_oActivity, 
			String p_szMediaId, 
			String p_szZoneId, 
			Hashtable<String, String> p_htExtraAdInfo,
			int p_nForcedAdWidth, 
			int p_nForcedAdHeight
		)
	{
		super(p_oActivity);
		
    	m_oActivity = p_oActivity;
    	m_szMediaId = p_szMediaId;
    	m_szZoneId  = p_szZoneId;
    	m_htExtraAdInfo = p_htExtraAdInfo;
    	
		// The forced size is applied only as a pair, so for example (320, 0) leaves both fields at
		// 0.
		if (p_nForcedAdWidth > 0 && p_nForcedAdHeight > 0)
		{
			m_nForcedAdWidth  = p_nForcedAdWidth;
			m_nForcedAdHeight = p_nForcedAdHeight;			
		}
		
    	m_oAdPushHandler = new Handler();
    	m_bIsWindowVisible = true;
    	m_bCanPushAd       = true;
    	m_bActionDownOnAd  = false;
    	
    	this.startAd();
	}	

	public View getAdView()
	{
		// Returns the layout itself, which the host adds to its own view hierarchy.
		return this;
	}
	
	@SuppressWarnings( "deprecation" )
	@Override
	public void startAd() 
	{
		try
		{
			// A new worker starts only when none exists or the previous one has ended, for example
			// after stopAd or after a failed fetch let loadAdInfo return; calls made while it is
			// running do nothing.
			if (m_oAdThread == null || !m_oAdThread.isAlive())
			{
				// [1] Load ad configuration
				m_oAdConfig = this.loadAdConfig();
				// getProperty returns null when the key or the file is missing, so trim throws;
				// the catch below logs it and no thread starts.
				GaldeZoUtil.AD_SERVER_URL = m_oAdConfig.getProperty("ad_server_url").trim();
				GaldeZoUtil.VIDEO_TYPES   = m_oAdConfig.getProperty("video_types").toLowerCase().trim();
				
				// [2] Start 
				m_oAdThread = new Thread(){
					public void run() {
						// The worker runs the whole fetch-then-push sequence, keeping network I/O
						// off the calling thread.
						GaldeZoAd.this.loadAdInfo();
					}
				};
				m_oAdThread.start();
				
				// [3] Camouflage the scrollbar
	    		this.setHorizontalScrollBarEnabled(false);
	    		this.setVerticalScrollBarEnabled(false); 	    		
			}						
		}
		catch (Throwable ex)
		{
			// This catch pattern, repeated throughout the class, logs the method name from the top
			// stack frame along with the throwable and then carries on without rethrowing.
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);
		}		
	}

	public void stopAd() 
	{
		try
		{			
			if (m_oAdThread != null && m_oAdThread.isAlive())
			{
				// interrupt wakes any Thread.sleep in pushAd or fetchAdInfo, and their catch
				// blocks then return, which ends the worker.
				m_oAdThread.interrupt();
				m_oAdThread.stop();
			}
		}
		catch (Throwable ex)
		{
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);
		}		
	}
	
	/**
	 * Read by the push loop on the worker thread before every push.
	 */
	public boolean getIsWindowVisible() { return m_bIsWindowVisible; }
	public boolean getCanPushAd() { return m_bCanPushAd; }
	public boolean getActionDownOnAd() { return m_bActionDownOnAd; }
	
	public void setIsWindowVisible(boolean p_bIsWindowVisible) { m_bIsWindowVisible = p_bIsWindowVisible; }
	/**
	 * Lets outside code pause pushing with false; the loop keeps running and resumes once it is
	 * true again.
	 */
	public void setCanPushAd(boolean p_bCanPushAd) { m_bCanPushAd = p_bCanPushAd; }
	public void setActionDownOnAd(boolean	 p_bActionDownOnAd) { m_bActionDownOnAd = p_bActionDownOnAd; }
	
	/** ----------------------------------------------------------------------------------------------------
	 * Private Methods
	 * ---------------------------------------------------------------------------------------------------- */	
    private Properties loadAdConfig()
    {
    	// Reads the properties file as a classpath resource; on any failure the Properties
    	// returned is empty or partly loaded, and startAd's getProperty calls can then yield null.
    	Log.d("GaldeZo BT", "loadConfig()");
    	
		Properties oAdConfig = new Properties();
		
    	try
    	{
    		InputStream oIS = this.getClass().getResourceAsStream("/com/galdezo/bt/assets/ad_config.properties");
    		oAdConfig.load(oIS);
    		oIS.close();
    	}
    	catch (Throwable ex)
    	{
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);
    	}
    	
    	return oAdConfig;
    }	

	/**
	 * Runs on the worker thread and cycles through m_vContent by index without end; it returns
	 * only when a sleep is interrupted or an exception escapes the loop.
	 */
	private void pushAd()
	{
		Log.d("GaldeZo BT", "pushAd()");
		
	    try
	    {
			// The size is read once, so the list must not change after parsing; with 3 contents i
			// runs 0, 1, 2 and then wraps to 0.
			int nContentSize = m_oAdInfo.m_oContents.m_vContent.size();
			for (int i = 0; true; )
			{
				// While the window is hidden, pushing is disabled or a finger is down, the loop
				// sleeps 3 seconds without advancing i, so rotation resumes at the same content.
				if (getIsWindowVisible() && getCanPushAd() && !getActionDownOnAd())
				{
					// The wrap happens here rather than after the increment; with nContentSize 3,
					// i reaches 3 after the third push and is reset to 0 on the next pass.
					if (i >= nContentSize) { i = 0; }
										
					Log.d("GaldeZo BT", String.format("Pushing rolling ad %d/%d ...", i+1, nContentSize));
					
					Content oContent = m_oAdInfo.m_oContents.m_vContent.elementAt(i);
					
					boolean bImageLoaded = false;
					
					// parseAdInfo sets only types 1 and 2, and both are handled the same way: the
					// access image is downloaded once and cached on the Content, so later rounds
					// of the rotation skip the download.
					switch (oContent.m_nAdType)
					{
						case 1:
						{
							// A content without an access URL, or one whose image is already
							// cached, counts as loaded and is pushed straight away.
							if (oContent.m_oAccessImage == null && (oContent.m_szAccessUrl != null && oContent.m_szAccessUrl.length() > 0))
							{
								oContent.m_oAccessImage = GaldeZoUtil.fetchImage(
										oContent.m_szAccessUrl, 
										GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, 
										GaldeZoUtil.SOCKET_TIMEOUT_MILLIS);
								
								// A failed download leaves the image null, so the next pass over
								// this index tries the download again.
								bImageLoaded = (oContent.m_oAccessImage != null) ? true : false;
							}
							else
							{
								bImageLoaded = true;
							}
						}
						break;
							
						case 2:
						{
							if (oContent.m_oAccessImage == null && (oContent.m_szAccessUrl != null && oContent.m_szAccessUrl.length() > 0))
							{
								oContent.m_oAccessImage = GaldeZoUtil.fetchImage(
										oContent.m_szAccessUrl, 
										GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, 
										GaldeZoUtil.SOCKET_TIMEOUT_MILLIS);
								
								bImageLoaded = (oContent.m_oAccessImage != null) ? true : false;
							}
							else
							{
								bImageLoaded = true;
							}
						}
						break;
					}

					// Pushed contents then wait the rolling interval in seconds (10 gives 10000
					// ms); a content whose image failed waits only 1 second before the loop moves
					// on.
					if (bImageLoaded)
					{					
						// Create and push ad
						m_oAdPusher = new AdPusher(m_oActivity, this, oContent);
						// Posting hands view creation to the handler's thread, because Android
						// views may only be changed on the thread that owns them.
						m_oAdPushHandler.post(m_oAdPusher);						
	
						// Sleep
						try { Thread.sleep(m_oAdInfo.m_oContents.m_nRollingInterval * 1000); } catch (Throwable ex) { return; }	// stopAd() 中斷後結束
					}
					else
					{
						
						// Sleep just a moment and continue
						try { Thread.sleep(1000); } catch (Throwable ex) { return; }
					}
					
					// i advances whether or not the push happened, so a content whose image failed
					// is skipped for this round and retried on the next.
					i++;
				}
				else
				{
					// Sleep longer while no ad can be pushed
					try { Thread.sleep(3000); } catch (Throwable ex) { return; }					
				}
			}
	    }
	    catch (Throwable ex)
	    {
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);
	    }
	    finally
	    {
	    	Log.d("GaldeZo BT", "pushAd().done!");
	    }	    
	}
		
	/**
	 * Worker entry point: a blocking fetch with retries, then the endless push loop. m_bCanPushAd
	 * records the fetch result, and on failure the thread ends so that a later startAd can begin a
	 * fresh attempt.
	 */
	@SuppressWarnings( "unchecked" )
	private void loadAdInfo()
	{
		Log.d("GaldeZo BT", "loadAdInfo()");
		
	    try
	    {
	    	// Fetch ad info from the ad server, then keep pushing ads
	    	m_bCanPushAd = this.fetchAdInfo();
	    	if (m_bCanPushAd)
	    	{
	    		this.pushAd();
	    	}
	    	else
	    	{
	    		Log.e("GaldeZo BT", "Fetch ad info from ad server failed.");
	    	}
	    }
	    catch (Throwable ex)
	    {
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);
			
			// Any exception that escapes also clears the flag, so getCanPushAd reports the failure
			// to callers.
			m_bCanPushAd = false;
	    }
	    finally
	    {
	    	Log.d("GaldeZo BT", "loadAdInfo().done!");
	    }
	}
	
	/**
	 * Returns true only once the server answers and the parse yields at least one scheduled
	 * content; each failed attempt waits AD_SERVER_RETRY_INTERVAL seconds before the next.
	 */
	private boolean fetchAdInfo()
	{
		Log.d("GaldeZo BT", "BEGIN of fetchAdInfo()");
		
		// Start time for the elapsed-milliseconds log written in the finally block.
		long nMS = System.currentTimeMillis();
		
		try
		{			
			boolean bB = false;
			String   szUrl = "";
			
			// The query text is appended straight after AD_SERVER_URL, so the configured URL must
			// already end in a query separator; a URL ending in "?" with media A and zone B gives
			// "...?m=A&z=B".
			szUrl += String.format("%sm=%s&z=%s", GaldeZoUtil.AD_SERVER_URL, m_szMediaId, m_szZoneId);
			Log.d("GaldeZo BT", "AD_SERVER_URL: " + m_oAdConfig.getProperty("ad_server_url"));
			
			String szExtraAdInfo = this.getExtraAdInfoQS();
			
			// The seg parameter is added only when non-blank; for a map {k=v} it is
			// "&seg=%7B%22k%22%3A%22v%22%7D".
			if (szExtraAdInfo != null && szExtraAdInfo.trim().length() > 0)
			{
				szUrl += szExtraAdInfo;
			}	

			// At most AD_SERVER_RETRY_TIMES attempts are made; if that count is 0 or less, the
			// loop never runs and the method returns false.
			for (int i = 0; i < GaldeZoUtil.AD_SERVER_RETRY_TIMES; i++)
			{
				Log.d("GaldeZo BT", "Begin to fetch ad info from server: " + szUrl);
				
				String szAdInfo = GaldeZoUtil.syncHttpCommunicator(
						szUrl, 
						GaldeZoUtil.CONNECTION_TIMEOUT_MILLIS, 
						GaldeZoUtil.SOCKET_TIMEOUT_MILLIS);
								
				if (szAdInfo != null && szAdInfo.trim().length() > 0)
				{
					Log.d("GaldeZo BT", "Done, parsing ad info ....");
					
					m_oAdInfo = this.parseAdInfo(szAdInfo);
					// The content list holds only contents named in the schedule, so XML with
					// contents but no matching contentid entries counts as a failed attempt.
					if (m_oAdInfo != null && m_oAdInfo.m_oContents.m_vContent.size() > 0)
					{
						Log.d("GaldeZo BT", "Size of ad: " + m_oAdInfo.m_oContents.m_vContent.size());
						
						bB = true;
						break;
					}
					else
					{
						// Waiting for next try
						Log.d("GaldeZo BT", "Parsing ad info failed, waiting for " + GaldeZoUtil.AD_SERVER_RETRY_INTERVAL + " seconds to fetch again ...");
						// An interrupt during the retry wait, such as one from stopAd, returns
						// false at once instead of continuing the retries.
						try { Thread.sleep(GaldeZoUtil.AD_SERVER_RETRY_INTERVAL * 1000);} 
						catch (Throwable ex) { Log.e("GaldeZo BT", "Thread unable to sleep!", ex); return false; }
					}
				}
				else
				{
					// Waiting for next try
					Log.d("GaldeZo BT", "Retrieving ad info failed, waiting for " + GaldeZoUtil.AD_SERVER_RETRY_INTERVAL + " seconds to fetch again ...");
					try { Thread.sleep(GaldeZoUtil.AD_SERVER_RETRY_INTERVAL * 1000);} 
					catch (Throwable ex) { Log.e("GaldeZo BT", "Thread unable to sleep!", ex); return false; }
				}
			}
			
			// Still false when every attempt failed.
			return bB;
		}
		catch (Throwable ex)
		{
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);
			return false;
		}
		finally
		{
			nMS = System.currentTimeMillis() - nMS;

			Log.d("GaldeZo BT", "END of fetchAdInfo(), TS: " + nMS);			
		}		
	}
	
	/**
	 * Builds an AdInfo from the server XML with DOM. Each <content> is stored in a TreeMap keyed
	 * by its lowercase id, and each <contentid> in the schedule that matches a key appends that
	 * content to the result list in schedule order. A content listed twice is therefore pushed
	 * twice, and unlisted contents are dropped. The schedule must come after the contents in the
	 * document, because matching uses the map as filled so far. Returns null if there is no TvAd
	 * element or if any step throws, including a non-numeric number field.
	 */
	private AdInfo parseAdInfo(String p_szXml)
	{
		Log.d("GaldeZo BT", "parseAdInfo()");
		// The size is integer kilobytes in the platform charset, so 3000 bytes logs as "2k".
		Log.d("GaldeZo BT", "Xml.size: " + p_szXml.getBytes().length / 1024 + "k");
		Log.d("GaldeZo BT", "Xml: " + p_szXml);
		
	    Document oXmlDoc = null;
	    AdInfo   oAdInfo = null;
	    	    	    
	    try
	    {
	    	oAdInfo = new AdInfo();	    	
	    	// The list starts empty, so fetchAdInfo's size check sees 0 when the schedule matches
	    	// nothing.
	    	oAdInfo.m_oContents.m_vContent = new Vector<Content>();
	    	
	    	// Replaced with a fresh Content for every <content> element, so fields never carry
	    	// over between contents.
	    	Content oContent = new Content();
	    	TreeMap<String, Content> tmContents = new TreeMap<String, Content>();
	    		    	
	    	DocumentBuilderFactory oDBF = null;
	    	DocumentBuilder oDB = null;
	    	InputSource oIS = null;
	    	NodeList   oaTvAdCN = null;
	    	Node       oTvAd, oNode1, oNode2, oNode3, oNode4;
	    	NodeList   oaButtonsCN, oaButtonsCN2, oaContentsCN, oaContentCN, oaScheduleCN, oaScheduleEventCN, oaContentIdListCN;
	    	String     szNodeName0, szNodeName1, szNodeName2, szNodeName3, szNodeName4;
	    	String     szNodeValue1, szNodeValue2, szNodeValue3, szNodeValue4;
	    	    	
	    	// [1] Initialize document document
	    	oDBF = DocumentBuilderFactory.newInstance();
	    	oDBF.setIgnoringComments(true);
	    	// Coalescing merges CDATA sections with adjacent text, so each element's value arrives
	    	// as one text node.
	    	oDBF.setCoalescing(true);
	    	oDBF.setNamespaceAware(false);
	    	oDBF.setValidating(false);
	    	// Refuse DOCTYPE declarations and entity expansion where the parser supports it
	    	try { oDBF.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Throwable ex) { }
	    	// Together with the feature set above, this keeps entity references from being
	    	// expanded into the parsed values.
	    	oDBF.setExpandEntityReferences(false);
	    	oDB = oDBF.newDocumentBuilder();
	    	oIS = new InputSource(new StringReader(p_szXml));
	    	oXmlDoc = oDB.parse(oIS);
	    	
	    	// [2] Retrieve first node, which is a <TvAd>
	    	oaTvAdCN = oXmlDoc.getElementsByTagName("TvAd");
	    	// getElementsByTagName matches the exact name TvAd, while child names below are
	    	// compared in any case; only the first TvAd element is read.
	    	if (oaTvAdCN.getLength() > 0)
	    	{
	    		oTvAd = oaTvAdCN.item(0);
	    		oaTvAdCN = oTvAd.getChildNodes();
	    		szNodeName0 = GaldeZoUtil.getDomNodeName(oTvAd).toLowerCase();
	    		
	    		if (szNodeName0.equalsIgnoreCase("tvad"))
	    		{
	    			for (int i = 0; i < oaTvAdCN.getLength(); i++)
	    			{
	    				oNode1 = oaTvAdCN.item(i);	    	    				
	    				// Whitespace and other non-element children between tags are skipped here
	    				// and at each deeper level.
	    				if (oNode1.getNodeType() == Node.ELEMENT_NODE)
	    				{
	    					szNodeName1 = GaldeZoUtil.getDomNodeName(oNode1).toLowerCase();
	    					szNodeValue1 = GaldeZoUtil.getDomNodeValue(oNode1);
		    				
	    					if (szNodeName1.equalsIgnoreCase("pollingperiod"))
	    					{
	    						// "3600" is passed to defaultStr as the fallback value; parseInt
	    						// throws on non-digits, which makes the whole parse return null.
	    						oAdInfo.m_nPollingPeriod = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue1, "3600"), 10);
	    					}	
	    					else if (szNodeName1.equalsIgnoreCase("updatetime"))
	    					{
	    						oAdInfo.m_szUpdateTime = szNodeValue1;
	    					}
	    					else if (szNodeName1.equalsIgnoreCase("adapterurl"))
	    					{
	    						oAdInfo.m_szAdapterUrl = szNodeValue1;
	    					}
	    					else if (szNodeName1.equalsIgnoreCase("adapterclass"))
	    					{
	    						oAdInfo.m_szAdapterClass = szNodeValue1;
	    					}	    					
	    					else if (szNodeName1.equalsIgnoreCase("buttons"))
	    					{
	    						// [2-1] Retrieve the <buttons>
		    					oaButtonsCN = oNode1.getChildNodes();

	    						for (int j = 0; j < oaButtonsCN.getLength(); j++)
	    						{
		    						oNode2 = oaButtonsCN.item(j);	    		    				
		    						if (oNode2.getNodeType() == Node.ELEMENT_NODE)
		    						{
		    							szNodeName2 = GaldeZoUtil.getDomNodeName(oNode2).toLowerCase();
		    							
		    							// [2-1-1] Retrieve the childrens of <galdezo_ad>, <play>, <stop>, <close>,
		    							//                                   <play_small>, <stop_small>, <close_small> 
		    							oaButtonsCN2 = oNode2.getChildNodes();

		    							for (int k = 0; k < oaButtonsCN2.getLength(); k++)
			    						{
				    						oNode3 = oaButtonsCN2.item(k);	    		    				
				    						if (oNode3.getNodeType() == Node.ELEMENT_NODE)
				    						{
				    							szNodeName3 = GaldeZoUtil.getDomNodeName(oNode3).toLowerCase();
				    							szNodeValue3 = GaldeZoUtil.getDomNodeValue(oNode3).toLowerCase();
				    							URLDecoder.decode(szNodeValue3, "UTF-8").trim();
				    							
				    							if (szNodeName2.equalsIgnoreCase("ccmediaad") && szNodeName3.equalsIgnoreCase("url"))
				    							{	
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("ccmediaad") && szNodeName3.equalsIgnoreCase("width"))
				    							{	    								
				    								String szGaldeZoAdShortenWidth = GaldeZoUtil.getDomNodeAttValue(oNode3, "shorten");
				    								GaldeZoUtil.defaultStr(szGaldeZoAdShortenWidth, "0");
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("ccmediaad") && szNodeName3.equalsIgnoreCase("height"))
				    							{
				    								String szGaldeZoAdShortenHeight = GaldeZoUtil.getDomNodeAttValue(oNode3, "shorten");
				    								GaldeZoUtil.defaultStr(szGaldeZoAdShortenHeight, "0");
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("ccmediaad") && szNodeName3.equalsIgnoreCase("clickurl"))
				    							{	
				    							}	
				    							else if (szNodeName2.equalsIgnoreCase("play") && szNodeName3.equalsIgnoreCase("url"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("play") && szNodeName3.equalsIgnoreCase("width"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("play") && szNodeName3.equalsIgnoreCase("height"))
				    							{
				    							}	    								
				    							else if (szNodeName2.equalsIgnoreCase("stop") && szNodeName3.equalsIgnoreCase("url"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("stop") && szNodeName3.equalsIgnoreCase("width"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("stop") && szNodeName3.equalsIgnoreCase("height"))	    								
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("close") && szNodeName3.equalsIgnoreCase("url"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("close") && szNodeName3.equalsIgnoreCase("width"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("close") && szNodeName3.equalsIgnoreCase("height"))
				    							{
				    							}	    			
				    							else if (szNodeName2.equalsIgnoreCase("play_small") && szNodeName3.equalsIgnoreCase("url"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("play_small") && szNodeName3.equalsIgnoreCase("width"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("play_small") && szNodeName3.equalsIgnoreCase("height"))
				    							{
				    							}	    								
				    							else if (szNodeName2.equalsIgnoreCase("stop_small") && szNodeName3.equalsIgnoreCase("url"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("stop_small") && szNodeName3.equalsIgnoreCase("width"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("stop_small") && szNodeName3.equalsIgnoreCase("height"))	    								
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("close_small") && szNodeName3.equalsIgnoreCase("url"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("close_small") && szNodeName3.equalsIgnoreCase("width"))
				    							{
				    							}
				    							else if (szNodeName2.equalsIgnoreCase("close_small") && szNodeName3.equalsIgnoreCase("height"))
				    							{
				    							}
				    						}
		    							}
		    						}
	    						}
	    					}	    					
	    					else if (szNodeName1.equalsIgnoreCase("contents"))
	    					{
	    						// [2-2] Retrieve the <Contents>
		    					oaContentsCN = oNode1.getChildNodes();

	    						for (int j = 0; j < oaContentsCN.getLength(); j++)
	    						{
		    						oNode2 = oaContentsCN.item(j);
		    						if (oNode2.getNodeType() == Node.ELEMENT_NODE)
		    						{
		    							szNodeName2 = GaldeZoUtil.getDomNodeName(oNode2).toLowerCase();
		    							szNodeValue2 = GaldeZoUtil.getDomNodeValue(oNode2);
		    							if (szNodeName2.equalsIgnoreCase("action"))
		    							{
		    								// Action and margin type are stored lowercase, so
		    								// later comparisons need lowercase literals.
		    								oAdInfo.m_oContents.m_szAction = szNodeValue2.toLowerCase();
		    							}
		    							else if (szNodeName2.equalsIgnoreCase("rollinginterval"))
		    							{
		    								// Used by pushAd as the number of seconds between
		    								// pushes; "10" is passed to defaultStr as the
		    								// fallback.
		    								oAdInfo.m_oContents.m_nRollingInterval = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue2, "10"), 10);
		    							}
		    							else if (szNodeName2.equalsIgnoreCase("margintype"))
		    							{	    								    
		    								oAdInfo.m_oContents.m_szMarginType = szNodeValue2.toLowerCase();
		    							}	    									    								
		    							else if (szNodeName2.equalsIgnoreCase("marginwidth"))
		    							{	    									    								
		    								oAdInfo.m_oContents.m_nMarginWidth = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue2, "0"), 10);
		    							}
		    							else if (szNodeName2.equalsIgnoreCase("marginheight"))
		    							{	    									    								
		    								oAdInfo.m_oContents.m_nMarginHeight = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue2, "0"), 10);
		    							}
		    							else if (szNodeName2.equalsIgnoreCase("content"))
		    							{	    								
		    								// The id is lowercased so it matches schedule IDs,
		    								// which are lowercased too; "AB1" and "ab1" are the
		    								// same content. A later content with the same id
		    								// replaces the earlier one in the map.
		    								oContent = new Content();	    								
		    								oContent.m_szId = GaldeZoUtil.getDomNodeAttValue(oNode2, "id").toLowerCase();		    								
		    								
		    								oaContentCN = oNode2.getChildNodes();
		    								
		    								for (int k = 0; k < oaContentCN.getLength(); k++)
				    						{
					    						oNode3 = oaContentCN.item(k);
					    						if (oNode3.getNodeType() == Node.ELEMENT_NODE)
					    						{				    				
					    							szNodeName3 = GaldeZoUtil.getDomNodeName(oNode3).toLowerCase();
					    							szNodeValue3 = GaldeZoUtil.getDomNodeValue(oNode3);		

					    							if (szNodeName3.equalsIgnoreCase("type"))
					    							{
					    								oContent.m_szType = szNodeValue3.toLowerCase();
					    							}	
						    						else if (szNodeName3.equalsIgnoreCase("showtype"))
						    						{
						    							oContent.m_nShowType = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
						    						}
						    						else if (szNodeName3.equalsIgnoreCase("accessurl"))
						    						{
						    							// Clearing the cached image makes pushAd download it
						    							// from this URL on first use.
						    							oContent.m_szAccessUrl = szNodeValue3.trim();
						    							oContent.m_oAccessImage = null;
						    						}
						    						else if (szNodeName3.equalsIgnoreCase("accesswidth"))
						    						{
						    							oContent.m_nAccessWidth = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
						    						}
						    						else if (szNodeName3.equalsIgnoreCase("accessheight"))
						    						{
						    							oContent.m_nAccessHeight = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
						    						}							    						
						    						else if (szNodeName3.equalsIgnoreCase("accessbannerwidth"))
						    						{
						    							oContent.m_nAccessBannerWidth = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
						    						}
						    						else if (szNodeName3.equalsIgnoreCase("accessbannerheight"))
						    						{
						    							oContent.m_nAccessBannerHeight = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
						    						}	    									    								
						    						else if (szNodeName3.equalsIgnoreCase("accesstext"))
						    						{
						    							oContent.m_szAccessText = szNodeValue3;
						    							// The access text is Base64-decoded as UTF-8 and
						    							// trimmed; a non-empty result makes this a type 2
						    							// content.
						    							oContent.m_szAccessText = GaldeZoUtil.decodeBase64(oContent.m_szAccessText, "UTF-8").trim();
						    						}
						    						else if (szNodeName3.equalsIgnoreCase("accesstextwidth"))
						    						{
						    							oContent.m_nAccessTextWidth = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
						    						}
						    						else if (szNodeName3.equalsIgnoreCase("accesstextheight"))
						    						{
						    							oContent.m_nAccessTextHeight = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
						    						}
						    						else if (szNodeName3.equalsIgnoreCase("accesscontent"))
						    						{
						    							// URL-decoded as UTF-8, so "+" becomes a space and
						    							// %XX sequences become characters.
						    							oContent.m_szAccessContent = URLDecoder.decode(szNodeValue3, "UTF-8");		
						    						}
						    						else if (szNodeName3.equalsIgnoreCase("movieurl"))
						    						{
						    							oContent.m_szMovieUrl = szNodeValue3.trim();
						    						} 
						    						else if (szNodeName3.equalsIgnoreCase("moviewidth"))
						    						{
						    							oContent.m_nMovieWidth = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
						    						}
						    						else if (szNodeName3.equalsIgnoreCase("movieheight"))
						    						{
						    							oContent.m_nMovieHeight = Integer.parseInt(GaldeZoUtil.defaultStr(szNodeValue3, "0"), 10);
						    						}										    								    														    					
						    						else if (szNodeName3.equalsIgnoreCase("clickurl"))
						    						{
						    							oContent.m_szClickUrl = szNodeValue3.trim();
						    							// Passed through encodeQS with UTF-8 after trimming;
						    							// the view URL below gets the same treatment.
						    							oContent.m_szClickUrl = GaldeZoUtil.encodeQS(oContent.m_szClickUrl, "UTF-8");		
						    						}
						    						else if (szNodeName3.equalsIgnoreCase("landingurl"))
						    						{
						    							oContent.m_szLandingUrl = szNodeValue3.trim();	    									    								
						    							// The directly attribute is kept as its raw string,
						    							// not parsed into a number.
						    							oContent.m_szLandingUrl_Directly = GaldeZoUtil.getDomNodeAttValue(oNode3, "directly");
						    						}	    														    														    							    						
						    						else if (szNodeName3.equalsIgnoreCase("viewurl"))
						    						{
						    							oContent.m_szViewUrl = szNodeValue3.trim();
						    							oContent.m_szViewUrl = GaldeZoUtil.encodeQS(oContent.m_szViewUrl, "UTF-8");
						    						}
						    						
						    						else if (szNodeName3.equalsIgnoreCase("autoplay"))
						    						{
						    							String szAutoPlay = szNodeValue3;
						    							String szAutoPlay_From = GaldeZoUtil.getDomNodeAttValue(oNode3, "from");
						    							String szAutoPlay_Sound = GaldeZoUtil.getDomNodeAttValue(oNode3, "sound");
						    							// The element text and the from and sound attributes
						    							// are each parsed as integers, with "0" passed to
						    							// defaultStr as the fallback.
						    							oContent.m_nAutoPlay = Integer.parseInt(GaldeZoUtil.defaultStr(szAutoPlay, "0"), 10);
						    							oContent.m_nAutoPlay_From = Integer.parseInt(GaldeZoUtil.defaultStr(szAutoPlay_From, "0"), 10);
						    							oContent.m_nAutoPlay_Sound = Integer.parseInt(GaldeZoUtil.defaultStr(szAutoPlay_Sound, "0"), 10);
						    						}
						    						else if (szNodeName3.equalsIgnoreCase("stopat"))
						    						{
						    							String szStopAt = szNodeValue3;
						    							oContent.m_nStopAt = Integer.parseInt(GaldeZoUtil.defaultStr(szStopAt, "0"), 10);
						    						}
						    					}
				    						}
		    								
		    								// Set ad type: text (2) if there is access text, otherwise image (1)
		    								oContent.m_nAdType = (oContent.m_szAccessText.trim().length() > 0) ? 2 : 1;
		    								
		    								// Add content to map
		    								tmContents.put(oContent.m_szId, oContent);
		    							}	    							    								
		    						}
	    						}
	    					}
	    					else if (szNodeName1.equalsIgnoreCase("schedule"))
	    					{	    						
		    					// [2-3] Retrieve the <schedule>
		    					oaScheduleCN = oNode1.getChildNodes();

	    						// Every element child of the schedule is walked as an event,
	    						// whatever its name.
	    						for (int j = 0; j < oaScheduleCN.getLength(); j++)
	    						{
		    						oNode2 = oaScheduleCN.item(j);	    		    				
		    						if (oNode2.getNodeType() == Node.ELEMENT_NODE)
		    						{
		    							szNodeName2 = GaldeZoUtil.getDomNodeName(oNode2).toLowerCase();
		    							
		    							// [2-3-1] Retrieve the childrens of <event>
		    							oaScheduleEventCN = oNode2.getChildNodes();

		    							for (int k = 0; k < oaScheduleEventCN.getLength(); k++)
			    						{
				    						oNode3 = oaScheduleEventCN.item(k);
				    						if (oNode3.getNodeType() == Node.ELEMENT_NODE)
				    						{				    				
				    							szNodeName3 = GaldeZoUtil.getDomNodeName(oNode3).toLowerCase();
				    							szNodeValue3 = GaldeZoUtil.getDomNodeValue(oNode3);
				    							URLDecoder.decode(szNodeValue3, "UTF-8").trim();
				    														    							
				    							if (szNodeName3.equalsIgnoreCase("channel"))
				    							{
				    							}
				    							else if (szNodeName3.equalsIgnoreCase("starttime"))
				    							{
				    							}
				    							else if (szNodeName3.equalsIgnoreCase("endtime"))
				    							{	    								
				    							}	    							    								
				    							else if (szNodeName3.equalsIgnoreCase("contentidlist"))
				    							{
				    								// [2-3-1-1] Retrieve the childrens of <contentid>
			    									oaContentIdListCN = oNode3.getChildNodes();
			    								
			    									for (int l = 0; l < oaContentIdListCN.getLength(); l++)
						    						{
							    						oNode4 = oaContentIdListCN.item(l);
							    						if (oNode4.getNodeType() == Node.ELEMENT_NODE)
							    						{				    				
							    							szNodeName4 = GaldeZoUtil.getDomNodeName(oNode4).toLowerCase();
							    							szNodeValue4 = GaldeZoUtil.getDomNodeValue(oNode4);		
							    							// Decoded, trimmed and lowercased so it compares
							    							// equal to the lowercase map keys; "%20AB1" becomes
							    							// "ab1".
							    							szNodeValue4 = URLDecoder.decode(szNodeValue4, "UTF-8").trim().toLowerCase();
							    							
							    							if (szNodeName4.equalsIgnoreCase("contentid"))
							    							{
							    								// IDs with no matching content are skipped without
							    								// any message.
							    								if (tmContents.containsKey(szNodeValue4))
							    								{
									    							oAdInfo.m_oContents.m_vContent.add(tmContents.get(szNodeValue4));		
									    							Log.d("GaldeZo BT", "The content " + szNodeValue4 + " will be pushed.");
							    								}
							    							}
							    						}
						    						}	    								
				    							}
				    						}
			    						}
		    						}
	    						}	    						
	    					}
	    				}
	    			}
	    		}
	    	}
	    	else
	    	{
	    		Log.e("GaldeZo BT", "The <TvAd /> doesn't exist!");
	    		// A missing TvAd element makes fetchAdInfo treat this attempt as failed.
	    		oAdInfo = null;
	    	}
	    	
	    	return oAdInfo;
	    }
	    catch (Throwable ex)
	    {
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);
	    	// Any exception, including NumberFormatException from a number field, discards the
	    	// partly built result.
	    	return null;
	    }	    
	}
	
	/**
	 * Builds a JSON object from m_htExtraAdInfo, URL-encodes it and prefixes it with "&seg=". An
	 * empty map gives "" and no parameter at all. If the only entry is a skipped pub, the result
	 * is "&seg=%7B%7D", the encoding of {}. Entries appear in Hashtable iteration order.
	 */
	private String getExtraAdInfoQS()
	{		
		Log.d("GaldeZo BT", "getExtraAdInfoQS()");
		
		String szExtraAdInfo = "";
		
		try
		{
			StringBuffer sbJSon = new StringBuffer();
			
			if (m_htExtraAdInfo.size() > 0)
			{
		    	Iterator<String> itExtraAdInfo = m_htExtraAdInfo.keySet().iterator();
		    	String szK, szV;
		    	
				sbJSon.append("{");
				while (itExtraAdInfo.hasNext())
				{
					szK = itExtraAdInfo.next();
					szV = m_htExtraAdInfo.get(szK);
					
					// The pub key, in any case, is left out when its value is blank or "[p]" in
					// any case; every other key is always written.
					if (szK.equalsIgnoreCase("pub"))
					{
						if (szV.trim().length() > 0 && !szV.trim().equalsIgnoreCase("[p]"))
						{
							// Separate from any previous entry
							if (sbJSon.length() > 1) { sbJSon.append(","); }
							sbJSon.append(
									"\"").append(szK).append("\"")
									 .append(":").append("\"").append(szV).append("\"");
						}
					}
					else
					{
						if (sbJSon.length() > 1) { sbJSon.append(","); }
						sbJSon.append(
								"\"").append(szK).append("\"")
								 .append(":").append("\"").append(szV).append("\"");
					}
				}
		    	
				sbJSon.append("}");
		    	
				// Encoding as UTF-8 turns braces, quotes and colons into %XX sequences, so the
				// JSON survives as one query value.
				szExtraAdInfo = URLEncoder.encode(sbJSon.toString(), "UTF-8");
		    	szExtraAdInfo = String.format("&seg=%s", szExtraAdInfo);
			}
		}
		catch (Throwable ex)
		{
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);			
		}
		
		return szExtraAdInfo;
	}
			
	/**
	 * Returns "&pi=" plus the URL-encoded device ID; any failure, such as a null ID or a denied
	 * permission, is caught and yields "".
	 */
	private String getPhoneDeviceIdQS()
	{
		Log.d("GaldeZo BT", "getPhoneDeviceIdQS()");
		
		String szPhoneId = "";
		
		try
		{
			TelephonyManager oTM = (TelephonyManager)m_oActivity.getSystemService(Context.TELEPHONY_SERVICE); 
			szPhoneId = URLEncoder.encode(oTM.getDeviceId(), "UTF-8");
			szPhoneId = String.format("&pi=%s", szPhoneId);
		}
		catch (Throwable ex)
		{
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);			
		}
		
		return szPhoneId;
	}	
	
	/**
	 * Returns the default display size in pixels; 720 by 1280 gives "&pw=720&ph=1280", and any
	 * failure gives "".
	 */
	private String getPhoneResolutionQS()
	{
		Log.d("GaldeZo BT", "getPhoneResolutionQS()");
		
		String szPhoneRes = "";
		
		try
		{
			DisplayMetrics oDM = new DisplayMetrics();
			WindowManager oWM  = m_oActivity.getWindowManager();
			
			oWM.getDefaultDisplay().getMetrics(oDM);
			
			int nWidth  = oDM.widthPixels;
			int nHeight = oDM.heightPixels;
			
			szPhoneRes = String.format("&pw=%d&ph=%d", nWidth, nHeight);			
		}
		catch (Throwable ex)
		{
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);			
		}
		
		return szPhoneRes;
	}
		
	/**
	 * Returns "" when the utility finds no location or anything throws.
	 */
	private String getPhoneLocationQS()
	{	
		Log.d("GaldeZo BT", "getPhoneLocationQS()");
		
		String szPhoneLocInfo = "";
		
		try
		{
			Location oPhoneLocation = GaldeZoUtil.getPhoneLocation(this.getContext());			
			if (oPhoneLocation != null)
			{
				// %f uses the default locale with six decimals, so 25.033 becomes "25.033000"; in
				// locales with a decimal comma the comma is encoded as %2C.
				String szLatitude  = URLEncoder.encode(String.format("%f", oPhoneLocation.getLatitude()), "UTF-8");
		    	String szLongitude = URLEncoder.encode(String.format("%f", oPhoneLocation.getLongitude()), "UTF-8");		    	
		    	szPhoneLocInfo = String.format("&latitude=%s&longitude=%s", szLatitude, szLongitude); 
			}
		}
    	catch (Throwable ex)
    	{
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);
    	}		

		return szPhoneLocInfo;
	}
	
	private String getPhoneLocaleQS()
	{
		Log.d("GaldeZo BT", "getPhoneLocaleQS()");
		
		String szLocale = "";
		
		try
		{
			// Locale.toString gives forms such as "en_US", which URLEncoder leaves unchanged,
			// giving "&locale=en_US".
			szLocale = URLEncoder.encode(Locale.getDefault().toString(), "UTF-8");
			szLocale = String.format("&locale=%s", szLocale);
		}
		catch (Throwable ex)
		{
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);			
		}
		
		return szLocale;		
	}
		
	/** ----------------------------------------------------------------------------------------------------
	 * Event Handlers
	 * ---------------------------------------------------------------------------------------------------- */	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Restarts the worker after an earlier detach; the alive check prevents a duplicate while
		// one is still running.
		this.startAd();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// The worker is stopped before the view detaches so it does not keep posting pushers for a
		// view no longer on screen.
		this.stopAd();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int p_nVisibility) 
	{
		Log.d("GaldeZo BT", "onWindowVisibilityChanged()");
		
		try
		{
			// INVISIBLE and GONE both count as hidden, which pauses the push loop until VISIBLE
			// comes back.
			if (p_nVisibility == View.VISIBLE)
			{
				m_bIsWindowVisible = true;
			}
			else
			{
				m_bIsWindowVisible = false;
			}
			Log.d("GaldeZo BT", "onWindowVisibilityChanged.VISIBLE: " + m_bIsWindowVisible);
		}
    	catch (Throwable ex)
    	{
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);
    	}		
	}
	
    /**
     * Only observes touches to dim and restore the current ad and to pause rotation; returning
     * false lets every event still reach the child ad views. The pause flag is cleared only on
     * ACTION_UP.
     */
    public boolean onInterceptTouchEvent(MotionEvent p_oMotionEvent)
    {
    	try
    	{
    		Content oContent = null;
    		AbsoluteLayout oAdLayout = null;
    		ImageView oImageView = null;
    		WebView oWebView = null;
    		View oView = null;
    		int nChildCount = 0;
    			    			    		
    		switch (p_oMotionEvent.getAction())
    		{
    			// The action is to cancel the gesture
	    		case MotionEvent.ACTION_CANCEL:
	    			Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_CANCEL");
	    			break;	    			
	    		
	    		// The touch happened outside the bounds of the view
	    	 	case MotionEvent.ACTION_OUTSIDE:
	    	 		Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_OUTSIDE");
	    			break;
	    		
	    		// The user has touched the touch screen with a pointer. 	    			
	    		case MotionEvent.ACTION_DOWN:
	    		{
	    			Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_DOWN");
	    			
	    			// Set before any view lookup, so rotation pauses even when no pusher or layout
	    			// exists yet.
	    			m_bActionDownOnAd = true;
	    			
	    			// If any ad layout exist
	    			if (m_oAdPusher != null)
	    			{	      			
	    				oAdLayout = m_oAdPusher.getAdLayout();      			
	    				if (oAdLayout != null)
	    				{
	    	    			Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_UP." + oAdLayout.getWidth() + "x" + oAdLayout.getHeight());

		    	    		nChildCount = oAdLayout.getChildCount();
		    	    		for (int i = 0; i < nChildCount; i++)
		    	    		{
		    	    			oView = oAdLayout.getChildAt(i);
		    	    			
		    	    			// Children are matched by view id; those with id 10001 or 10003
		    	    			// are cast to ImageView, and a child of another class with one of
		    	    			// those ids throws and is logged by the catch below.
		    	    			if (oView.getId() == 10001)
		    	    			{
		    	    				oImageView = (ImageView)oView;
	    							// setAlpha takes 0 to 255, so 150 leaves the image about 59
	    							// percent opaque as press feedback; ACTION_UP restores 255.
	    							oImageView.setAlpha(150);	    						
		    	    			}
		    	    			else if (oView.getId() == 10003)
		    	    			{
		    	    				oImageView = (ImageView)oView;		    	    							    		
	    							oImageView.setAlpha(150);	    						
		    	    			}
		    	    			else if (oView.getId() == 10004)
		    	    			{
		    	    			}
		    	    		}	    	    		
	    				}
	    			}
	    		}	    				    							    	 		
	    	 	break;
	    	
	    		// The user is no longer touching the touch screen with a pointer. 				    					    			    	 
	    		case MotionEvent.ACTION_UP:
	    		{
	    			Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_UP");
	    		
	    			// Releasing the finger lets the push loop resume on its next check, within
	    			// about 3 seconds.
	    			m_bActionDownOnAd = false;
	    			
	    			// If any ad layout exist
		    		if (m_oAdPusher != null)
		    		{
	    				oAdLayout = m_oAdPusher.getAdLayout();
	    				oContent  = m_oAdPusher.getContent();
	    				
	    				if (oAdLayout != null)
	    				{
	    	    			Log.d("GaldeZo BT", "onInterceptTouchEvent().ACTION_DOWN." + oAdLayout.getWidth() + "x" + oAdLayout.getHeight());
	
		    	    		nChildCount = oAdLayout.getChildCount();
		    	    		for (int i = 0; i < nChildCount; i++)
		    	    		{
		    	    			oView = oAdLayout.getChildAt(i);
		    	    			
		    	    			if (oView.getId() == 10001)
		    	    			{
		    	    				oImageView = (ImageView)oView;
	    							oImageView.setAlpha(255);
		    	    			}
		    	    			else if (oView.getId() == 10003)
		    	    			{
		    	    				oImageView = (ImageView)oView;		    	    							    		
	    							oImageView.setAlpha(255);	    						
		    	    			}
		    	    			// WebView
		    	    			else if (oView.getId() == 10004)
		    	    			{
		    	    				oWebView = (WebView)oView;
		    	    				// The child with id 10004 is cast to WebView and has its
		    	    				// pressed state cleared.
		    	    				oWebView.setPressed(false);
		    	    			}
		    	    		}
	    				}
		    		} 
	    		}	    	 		    	
	    		break;
    		}
    	}
    	catch (Throwable ex)
    	{
			Log.w("GaldeZo BT", "EXP." + ex.getStackTrace()[0].getMethodName() + ": ", ex);
    	}
    	
    	// Always false, so this layout never takes over a gesture from its children.
    	return false;
    }    
	
}

/** ----------------------------------------------------------------------------------------------------
 * End of Definitions 
 * ---------------------------------------------------------------------------------------------------- */
