/*
 * Fetches a listing page with Jsoup and turns it into a Content header plus one ContentItem per
 * a.srchLnk anchor. getContent parses the page and keeps it in mDocument. getContentItems reuses
 * that document and fetches contentLink itself only when none is held, so calling getContent first
 * avoids a second request. With checkOldEntries set, each item's link is looked up in the items
 * table through the ContentResolver, and collecting stops at the first link already stored.
 */
package com.symeza.classifiednotifier.parsers.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.symeza.classifiednotifier.R;
import com.symeza.classifiednotifier.db.AdsDatabase;
import com.symeza.classifiednotifier.parsers.Content;
import com.symeza.classifiednotifier.parsers.ContentItem;
import com.symeza.classifiednotifier.parsers.ContentParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EbayDeParser extends ContentParser
{
	public static final String CONTENT_KEY = "http://m.ebay.de/";

	private static final String TAG = "EbayDeParser";
	private static final String TITLE_CSS_QUERY = "title";
	private static final String A_SRCHLNK = "a.srchLnk";
	private static final String RAW_LINK_QUERY = "href";
	/**
	 * Parsed page shared by both fetch methods: getContent sets it and getContentItems reads it.
	 */
	private Document mDocument = null;
	/**
	 * Supplies the no-title string resource and the ContentResolver used by the duplicate check.
	 */
	private Context mContext = null;

	public EbayDeParser(Context context)
	{
		mContext = context;
	}

	@Override
	public Content getContent(String contentLink, String rssLink)
	{
		Content newContent = null;
		try
		{
			// On IOException this assignment is skipped, so mDocument keeps its previous value and
			// the method returns null.
			mDocument = Jsoup.connect(contentLink).timeout(FETCHING_TIMEOUT).get();
			if (mDocument != null)
			{
				Elements titleNode = mDocument.select(TITLE_CSS_QUERY);
				// The fallback title comes from the app's string resources and stays when there is
				// no title element or its text is empty.
				String title = mContext.getString(R.string.no_title);
				if (titleNode != null && titleNode.size() > 0)
				{
					Element titleElem = titleNode.get(0);
					String result = titleElem.text();
					if (titleElem != null && result != null
							&& !result.isEmpty())
					{
						title = result;
					}
				}
				newContent = new Content(title, NO_DESCRIPTION, contentLink,
						contentLink, EMPTY, EMPTY);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return newContent;
	}

	@Override
	public List<ContentItem> getContentItems(String contentLink,
			boolean checkOldEntries)
	{
		if (mDocument == null)
		{
			try
			{
				mDocument = Jsoup.connect(contentLink).timeout(FETCHING_TIMEOUT).get();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (mDocument == null)
		{
			return null;
		}
		Elements rsAdsInfo = mDocument.select(A_SRCHLNK);
		if (rsAdsInfo != null && rsAdsInfo.size() > 0)
		{
			List<ContentItem> contentItemsList = new ArrayList<ContentItem>();
			for (Element element : rsAdsInfo)
			{
				String link = element.attr(RAW_LINK_QUERY);
				String title = element.text();
				// Items without an img[src] child carry NO_DESCRIPTION in the image slot.
				String imageLink = NO_DESCRIPTION;
				Elements images = element.select("img[src]");
				if (images != null && images.size() > 0)
				{
					// Elements.attr returns the src of the first matched image.
					imageLink = images.attr("src");
				}
				ContentItem newContentItem = new ContentItem(title, link,
						EMPTY, EMPTY, EMPTY, imageLink);
				if (checkOldEntries)
				{
					// Check whether this item is already stored; stop at
					// the first known one.
					ContentResolver cr = mContext.getContentResolver();
					Cursor cursor = cr.query(getWebsiteItemsContentUri(),
							new String[] { "link" },
							"link=?",
							new String[] { newContentItem.getLink() }, null);
					// Example: anchors A, B and C, where B is already stored, give [A], and C is
					// never examined.
					if (cursor.getCount() <= 0)
					{
						contentItemsList.add(newContentItem);
						cursor.close();
					} else
					{
						cursor.close();
						break;
					}
				} else
				{
					contentItemsList.add(newContentItem);
				}
			}
			// The list may be empty when the first anchor is already stored.
			return contentItemsList;
		}
		// Returns null, not an empty list, when the page has no a.srchLnk anchors.
		return null;
	}

	@Override
	public String getContentKey()
	{
		return CONTENT_KEY;
	}

	@Override
	public Uri getWebsiteItemsContentUri()
	{
		return AdsDatabase.WebsiteItems.CONTENT_URI;
	}

	@Override
	public boolean getIsMobileUserAgent()
	{
		return true;
	}
}
