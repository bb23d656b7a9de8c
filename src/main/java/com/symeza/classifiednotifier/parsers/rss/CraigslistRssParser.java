/*
 * A parser for Craigslist feeds that keeps the base RSS parsing but looks for items anywhere in
 * the document, reads each item's date from dc:date, and reports that a mobile user agent should
 * be used.
 */
package com.symeza.classifiednotifier.parsers.rss;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CraigslistRssParser extends RSSParser {

    public static final String CONTENT_KEY = "http://www.craigslist.org/about/sites";
    private static final String DC_DATE_TAG = "dc:date";

    public CraigslistRssParser(Context ctx) {
        super(ctx);
    }

    @Override
    protected NodeList getNodeListItems(Document doc) {
        // Searches the whole document, not only inside the channel element, so items that sit
        // beside the channel are still found.
        return doc.getElementsByTagName(TAG_ITEM);
    }

    @Override
    public String getContentKey() {
        return CONTENT_KEY;
    }

    @Override
    protected String getDateTag() {
        return DC_DATE_TAG;
    }

    @Override
    public boolean getIsMobileUserAgent() {
        return true;
    }
}
