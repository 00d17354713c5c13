/*
 * Static helpers for the ad code: blocking GET requests that return text or a Drawable, DOM
 * readers that turn null or blank into "", MIME Base64 and query-string recoding, and Android
 * helpers for the last known location, opening a link and the window size. Both network fetchers
 * go through openConnection, which applies the timeouts and hands back a connection only on HTTP
 * 200. Both catch every Throwable, log it under one tag and return null, so callers only need a
 * null check. AD_SERVER_URL and VIDEO_TYPES are mutable statics shared across the process.
 */
package com.galdezo.bt.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;

import org.w3c.dom.Node;

public class GaldeZoUtil
{
	public static String AD_SERVER_URL = "";
	public static String VIDEO_TYPES   = "";

	public static final int CONNECTION_TIMEOUT_MILLIS = 10000;
	public static final int SOCKET_TIMEOUT_MILLIS     = 10000;
	public static final int AD_SERVER_RETRY_TIMES     = 3;
	public static final int AD_SERVER_RETRY_INTERVAL  = 10;	// 秒

	/**
	 * getResponseCode sends the request and waits for the reply, so both timeouts apply here. Any
	 * status other than 200, even another 2xx such as 204, disconnects and gives null. Network
	 * errors are thrown to the caller's catch.
	 */
	private static HttpURLConnection openConnection(String p_szUrl, int p_nConnTimeout, int p_nSocketTimeout) throws Exception
	{
		HttpURLConnection oConn = (HttpURLConnection)new URL(p_szUrl).openConnection();
		oConn.setConnectTimeout(p_nConnTimeout);
		oConn.setReadTimeout(p_nSocketTimeout);
		if (oConn.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			oConn.disconnect();
			return null;
		}
		return oConn;
	}

	/** 以 GET 取得文字內容，失敗時回傳 null */
	public static String syncHttpCommunicator(String p_szUrl, int p_nConnTimeout, int p_nSocketTimeout)
	{
		try
		{
			HttpURLConnection oConn = openConnection(p_szUrl, p_nConnTimeout, p_nSocketTimeout);
			if (oConn == null) { return null; }
			InputStream oIS = oConn.getInputStream();
			ByteArrayOutputStream oBAOS = new ByteArrayOutputStream();
			byte[] baBuffer = new byte[4096];
			int nLength;
			// read(byte[]) blocks until at least one byte arrives or returns -1 at end of stream,
			// so with this 4096-byte buffer the loop reads the whole body.
			while ((nLength = oIS.read(baBuffer)) > 0) { oBAOS.write(baBuffer, 0, nLength); }
			oIS.close();
			oConn.disconnect();
			// The body is always decoded as UTF-8, whatever charset the server declares.
			return oBAOS.toString("UTF-8");
		}
		catch (Throwable ex)
		{
			Log.w("GaldeZo BT", "syncHttpCommunicator: " + ex);
			return null;
		}
	}

	/** 下載圖片，失敗時回傳 null */
	public static Drawable fetchImage(String p_szUrl, int p_nConnTimeout, int p_nSocketTimeout)
	{
		try
		{
			HttpURLConnection oConn = openConnection(p_szUrl, p_nConnTimeout, p_nSocketTimeout);
			if (oConn == null) { return null; }
			InputStream oIS = oConn.getInputStream();
			// createFromStream returns null for bytes it cannot decode, so a null result can mean
			// a failed request or a body that is not an image. The URL is only used as the source
			// name.
			Drawable oDrawable = Drawable.createFromStream(oIS, p_szUrl);
			oIS.close();
			oConn.disconnect();
			return oDrawable;
		}
		catch (Throwable ex)
		{
			Log.w("GaldeZo BT", "fetchImage: " + ex);
			return null;
		}
	}

	public static String getDomNodeName(Node p_oNode)
	{
		// defaultStr trims, so names come back trimmed and a blank name becomes "".
		return defaultStr(p_oNode.getNodeName(), "");
	}

	public static String getDomNodeValue(Node p_oNode)
	{
		// For an element, getTextContent joins the text of all its descendants. Unlike the other
		// two readers, this result is not trimmed.
		String szValue = p_oNode.getTextContent();
		return (szValue == null) ? "" : szValue;
	}

	public static String getDomNodeAttValue(Node p_oNode, String p_szAttName)
	{
		// getAttributes is null for nodes that are not elements, so those give "" just like a
		// missing attribute.
		Node oAtt = (p_oNode.getAttributes() == null) ? null : p_oNode.getAttributes().getNamedItem(p_szAttName);
		return (oAtt == null) ? "" : defaultStr(oAtt.getNodeValue(), "");
	}

	/** 空字串或 null 時回傳預設值 */
	public static String defaultStr(String p_szValue, String p_szDefault)
	{
		// Examples: " a " gives "a", while "   " and null give p_szDefault. A non-blank value is
		// returned trimmed, not as given.
		return (p_szValue == null || p_szValue.trim().length() == 0) ? p_szDefault : p_szValue.trim();
	}

	public static String decodeBase64(String p_szValue, String p_szCharset) throws Exception
	{
		// The MIME decoder skips line breaks and any other characters outside the Base64 alphabet
		// instead of failing. An unknown charset name throws.
		return new String(Base64.getMimeDecoder().decode(p_szValue), p_szCharset);
	}

	/** 將網址中查詢字串的每個值重新編碼 */
	public static String encodeQS(String p_szUrl, String p_szCharset) throws Exception
	{
		// Only the first '?' splits the path from the query, and everything after it counts as
		// query. Keys are kept as given, and pairs without '=' are copied unchanged. Example:
		// "a?x=b%20c&y" becomes "a?x=b+c&y". "a?x=1&" becomes "a?x=1", because split drops
		// trailing empty parts.
		int nQ = p_szUrl.indexOf('?');
		if (nQ < 0) { return p_szUrl; }
		StringBuilder sbUrl = new StringBuilder(p_szUrl.substring(0, nQ + 1));
		String[] szaPairs = p_szUrl.substring(nQ + 1).split("&");
		for (int i = 0; i < szaPairs.length; i++)
		{
			if (i > 0) { sbUrl.append('&'); }
			int nEq = szaPairs[i].indexOf('=');
			if (nEq < 0) { sbUrl.append(szaPairs[i]); continue; }
			// Only the first '=' splits key from value: "x=a=b" keeps "x=" and encodes "a=b" as
			// "a%3Db". Decoding first keeps an already-encoded value from being encoded twice. A
			// malformed % sequence makes URLDecoder throw.
			sbUrl.append(szaPairs[i], 0, nEq + 1)
				 .append(URLEncoder.encode(URLDecoder.decode(szaPairs[i].substring(nEq + 1), p_szCharset), p_szCharset));
		}
		return sbUrl.toString();
	}

	/** 取得最後已知位置，無權限或無資料時回傳 null */
	public static Location getPhoneLocation(Context p_oContext)
	{
		try
		{
			LocationManager oLM = (LocationManager)p_oContext.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are listed. The first one with a cached fix is returned,
			// which is not necessarily the newest fix. Without location permission the call
			// throws, which is logged and gives null.
			for (String szProvider : oLM.getProviders(true))
			{
				Location oLocation = oLM.getLastKnownLocation(szProvider);
				if (oLocation != null) { return oLocation; }
			}
		}
		catch (Throwable ex)
		{
			Log.w("GaldeZo BT", "getPhoneLocation: " + ex);
		}
		return null;
	}

	/** 開啟網址，tel: 開啟撥號 */
	public static void launchIntent(Activity p_oActivity, String p_szUrl)
	{
		try
		{
			Uri oUri = Uri.parse(p_szUrl);
			// The scheme is compared ignoring case. A string with no scheme has a null scheme and
			// gets ACTION_VIEW. ACTION_DIAL only opens the dialer with the number filled in. If no
			// app handles the intent, the exception is logged.
			String szAction = "tel".equalsIgnoreCase(oUri.getScheme()) ? Intent.ACTION_DIAL : Intent.ACTION_VIEW;
			p_oActivity.startActivity(new Intent(szAction, oUri));
		}
		catch (Throwable ex)
		{
			Log.w("GaldeZo BT", "launchIntent: " + ex);
		}
	}

	/** 視窗寬高 */
	public static int[] getWindowWH(Activity p_oActivity)
	{
		DisplayMetrics oDM = new DisplayMetrics();
		// Returns {width, height} in pixels from the default display's metrics.
		p_oActivity.getWindowManager().getDefaultDisplay().getMetrics(oDM);
		return new int[] { oDM.widthPixels, oDM.heightPixels };
	}
}
