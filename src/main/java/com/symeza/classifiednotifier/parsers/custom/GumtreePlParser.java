/*
 * Reuses the parent parser's scraping unchanged, supplying its own content key and, through
 * getHomePage, the prefix for relative item links.
 */
package com.symeza.classifiednotifier.parsers.custom;

import android.content.Context;

public class GumtreePlParser extends GumtreeSouthAfricaParser
{
	public static final String CONTENT_KEY = "http://www.gumtree.pl";
	public static final String HOME_PAGE = CONTENT_KEY;

	public GumtreePlParser(Context context)
	{
		super(context);
	}

	@Override
	public String getContentKey()
	{
		return CONTENT_KEY;
	}

	@Override
	protected String getHomePage()
	{
		return HOME_PAGE;
	}
}
