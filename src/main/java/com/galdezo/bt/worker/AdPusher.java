/*
 * run builds an AbsoluteLayout holding the content's image at the origin and, for ad type 2, an
 * HTML WebView placed to the right of the image. It attaches a click handler that opens the
 * landing or click URL, then replaces everything in the GaldeZoAd with this layout. getAdLayout
 * stays null until run has finished, so a caller can poll it to learn that the ad is attached.
 */
package com.galdezo.bt.worker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.galdezo.bt.GaldeZoAd;
import com.galdezo.bt.object.Content;
import com.galdezo.bt.utility.GaldeZoUtil;

/**
 * 在 UI 執行緒把一則廣告內容放入 GaldeZoAd
 */
@SuppressWarnings( "deprecation" )
public class AdPusher implements Runnable
{
	private final Activity  m_oActivity;
	private final GaldeZoAd m_oGaldeZoAd;
	private final Content   m_oContent;
	private AbsoluteLayout  m_oAdLayout = null;

	public AdPusher(Activity p_oActivity, GaldeZoAd p_oGaldeZoAd, Content p_oContent)
	{
		m_oActivity  = p_oActivity;
		m_oGaldeZoAd = p_oGaldeZoAd;
		m_oContent   = p_oContent;
	}

	public AbsoluteLayout getAdLayout() { return m_oAdLayout; }
	public Content getContent() { return m_oContent; }

	private static int size(int p_nSize)
	{
		// Non-positive sizes fall back to WRAP_CONTENT: 0 or -1 wraps, and 120 stays 120 px.
		return (p_nSize > 0) ? p_nSize : ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public void run()
	{
		AbsoluteLayout oAdLayout = new AbsoluteLayout(m_oActivity);

		ImageView oImageView = new ImageView(m_oActivity);
		oImageView.setImageDrawable(m_oContent.m_oAccessImage);
		// These fixed ids let callers find the parts with findViewById. A type-2 image uses 10003
		// and its WebView 10004. Any other type's image uses 10001.
		oImageView.setId((m_oContent.m_nAdType == 2) ? 10003 : 10001);
		oAdLayout.addView(oImageView, new AbsoluteLayout.LayoutParams(
				size(m_oContent.m_nAccessWidth), size(m_oContent.m_nAccessHeight), 0, 0));

		if (m_oContent.m_nAdType == 2)
		{
			WebView oWebView = new WebView(m_oActivity);
			oWebView.setId(10004);
			oWebView.setFocusable(false);
			oWebView.loadDataWithBaseURL(null, m_oContent.m_szAccessText, "text/html", "UTF-8", null);
			// The HTML starts at x equal to the image width, clamped to 0, so an unset width
			// places it at the left edge.
			oAdLayout.addView(oWebView, new AbsoluteLayout.LayoutParams(
					size(m_oContent.m_nAccessTextWidth), size(m_oContent.m_nAccessTextHeight), Math.max(m_oContent.m_nAccessWidth, 0), 0));
		}

		oAdLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The landing URL is used when the flag is "1" or "true" in any case, or when the
				// click URL is empty. Otherwise the click URL is used. Example: flag "0" and a
				// non-empty click URL open the click URL.
				boolean bDirectly = "1".equals(m_oContent.m_szLandingUrl_Directly) || "true".equalsIgnoreCase(m_oContent.m_szLandingUrl_Directly);
				String szLink = (bDirectly || m_oContent.m_szClickUrl.length() == 0) ? m_oContent.m_szLandingUrl : m_oContent.m_szClickUrl;
				GaldeZoUtil.launchIntent(m_oActivity, szLink);
			}
		});

		// Clearing first leaves only the newest ad in the banner. m_oAdLayout is assigned last, so
		// a poller never sees a layout that is not attached yet.
		m_oGaldeZoAd.removeAllViews();
		m_oGaldeZoAd.addView(oAdLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		m_oAdLayout = oAdLayout;
	}
}
