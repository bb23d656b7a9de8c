/*
 * Base class for source-specific parsers. Subclasses must supply the feed, its items and a key
 * naming the source. They may override the defaults for links, user agent, warning and content
 * URI, which return the URL unchanged, false, false and the shared website-items URI.
 */
package com.symeza.classifiednotifier.parsers;

import android.net.Uri;

import com.symeza.classifiednotifier.db.AdsDatabase;

import java.util.List;

public abstract class ContentParser {
	
	protected static final String EMPTY = "";
	protected static final String NO_TITLE = "No Title";
	protected static final String NO_DESCRIPTION = "No Description";
	protected static final int FETCHING_TIMEOUT = 10 * 1000;
	
	public abstract Content getContent(String title, String link);
	public abstract List<ContentItem> getContentItems(String strUrl, boolean checkOldEntries);
	
	public abstract String getContentKey();
	
	// Returns the link of the website for the given url;
	// the default implementation returns the url unchanged.
	public String getContentLinkFromURL(String strUrl) {
		return strUrl;
	}

	public String getAlternativeContentLinkFromURL(String strUrl) {
		return strUrl;
	}
	
	public boolean getIsMobileUserAgent() {
		return false;
	}

	public boolean shouldDisplayWarning() {
		return false;
	}
	
	public Uri getWebsiteItemsContentUri() {
		return AdsDatabase.WebsiteItems.CONTENT_URI;
	}
	
}
