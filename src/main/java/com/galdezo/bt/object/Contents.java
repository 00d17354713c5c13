/*
 * Plain data holder for one block of ad contents: action, rolling interval (default 10), margin
 * type and size, and the Content items in a Vector.
 */
package com.galdezo.bt.object;

import java.util.Vector;

public class Contents
{
	public String          m_szAction         = "";
	public int             m_nRollingInterval = 10;
	public String          m_szMarginType     = "";
	public int             m_nMarginWidth     = 0;
	public int             m_nMarginHeight    = 0;
	public Vector<Content> m_vContent         = new Vector<Content>();
}
