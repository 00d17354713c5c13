/*
 * Mutable record of one ad's display, media, link and playback settings, held entirely in public
 * fields with defaults and no methods, so any holder of a reference can read or change it. Every
 * string field starts empty rather than null.
 */
package com.galdezo.bt.object;

import android.graphics.drawable.Drawable;

public class Content
{
	public String m_szId           	 = "";
	public String m_szType           = "";
	public int    m_nShowType        = 0;
	public int    m_nFGColor         = 0x00E0FFFF;
	public int    m_nBGColor1        = 0x00FDEEF4;
	public int    m_nBGColor2        = 0x00348781;
	public int    m_nBGColor3        = 0x00348781;
	public int    m_nBGColor4        = 0x00348781;
	public String m_szAccessUrl      = "";
	/**
	 * The only reference field that starts null, so code that draws the image must check it first.
	 */
	public Drawable m_oAccessImage   = null;
	public int    m_nAccessWidth     = 0;
	public int    m_nAccessHeight    = 0;
	public int    m_nAccessBannerWidth  = 0;
	public int    m_nAccessBannerHeight = 0;
	public String m_szAccessText     = "";
	public int    m_nAccessTextWidth = 0;
	public int    m_nAccessTextHeight= 0;
	public String m_szAccessContent  = "";
	/**
	 * Text size 9 and ad type 1 are the only non-zero numeric defaults besides the colours.
	 */
	public int    m_nAccessTextSize  = 9;
	public String m_szMovieUrl       = "";
	public int    m_nMovieWidth      = 0;
	public int    m_nMovieHeight     = 0;
	public String m_szMovieContent   = "";
	public String m_szClickUrl       = "";
	public String m_szLandingUrl     = "";
	public String m_szLandingUrl_Directly = "";
	public String m_szViewUrl        = "";
	public int    m_nAutoPlay        = 0;
	public int    m_nAutoPlay_From   = 0;
	public int    m_nAutoPlay_Sound  = 0;
	public int    m_nStopAt          = 0;
	public int    m_nAdType          = 1;
}
