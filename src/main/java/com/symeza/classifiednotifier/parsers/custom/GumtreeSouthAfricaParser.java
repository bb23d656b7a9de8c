/*
 * Fetches a search result page with a desktop user-agent. getContent stores the parsed page in
 * mDocument and returns a Content built from the title element and the meta description.
 * getContentItems reuses that document, takes the last div.view block and builds one ContentItem
 * per div.container inside it, prefixing each relative link with getHomePage(). Subclasses
 * override getHomePage and getContentKey to reuse this parsing for another site. With
 * checkOldEntries, collecting stops at the first link already in the items table.
 */
package com.symeza.classifiednotifier.parsers.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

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

public class GumtreeSouthAfricaParser extends ContentParser
{

	public static final String CONTENT_KEY = "http://www.gumtree.co.za/";

	private static final String DIV_SINGLE_ITEM_CONTAINER = "div.container";
	/**
	 * This constant is private, so subclasses supply their own prefix by overriding getHomePage
	 * instead.
	 */
	private static final String HOME_PAGE = "http://www.gumtree.co.za/";
	private static final String DIV_VIEW_QUERY = "div.view";
	private static final String TITLE_CSS_QUERY = "title";
	private static final String DESC_CSS_QUERY = "meta[name=description]";
	private static final String CONTENT_ATTR = "content";
	private static final String A_HREF_LINK_ELEM = "a.href-link";
	private static final String DIV_DESCRIPTION = "div.description";
	private static final String DIV_ITEM_TITLE = "div.title";
	private static final String HREF_ATTR = "href";

	/**
	 * Parsed page written by getContent and reused by getContentItems, which fetches only when it
	 * is null.
	 */
	private Document mDocument = null;
	private final Context mContext;

	public GumtreeSouthAfricaParser(Context context)
	{
		mContext = context;
	}

	@Override
	public Content getContent(String contentLink, String rssLink)
	{
		Content newContent = null;
		try
		{
			// On IOException the assignment is skipped, so mDocument keeps its previous value and
			// null is returned.
			mDocument = Jsoup
					.connect(contentLink)
					.timeout(FETCHING_TIMEOUT)
					.userAgent(
							"Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36")
					.get();
			if (mDocument != null)
			{
				Elements titleNode = mDocument.select(TITLE_CSS_QUERY);
				String title = NO_TITLE;
				if (titleNode != null && titleNode.size() > 0)
				{
					Element titleElem = titleNode.get(0);
					if (titleElem != null)
					{
						title = titleElem.text();
					}
				}
				Elements descNode = mDocument.select(DESC_CSS_QUERY);
				String description = NO_DESCRIPTION;
				if (descNode != null && descNode.size() > 0)
				{
					Element descElem = descNode.get(0);
					if (descElem != null)
					{
						// A meta tag without a content attribute gives an empty description.
						description = descElem.attr(CONTENT_ATTR);
					}
				}
				newContent = new Content(title, description, contentLink,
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
				mDocument = Jsoup
						.connect(contentLink)
						.timeout(FETCHING_TIMEOUT)
						.userAgent(
								"Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36")
						.get();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (mDocument == null)
		{
			return null;
		}
		// Once a document with at least one div.view is held, a list is always returned, possibly
		// empty.
		List<ContentItem> contentItemsList = new ArrayList<ContentItem>();
		Elements rsAdsInfo = mDocument.select(DIV_VIEW_QUERY);
		if (rsAdsInfo != null && rsAdsInfo.size() > 0)
		{
			// Items are taken from the last view block only
			Element lastTable = rsAdsInfo.get(rsAdsInfo.size() - 1);
			Elements table = lastTable.select(DIV_SINGLE_ITEM_CONTAINER);
			if (table != null)
			{
				for (Element element : table)
				{
					// Each field is read with Elements.text or attr, which give an empty string
					// when nothing matches, so containers missing parts still produce items.
					String title = element.select(DIV_ITEM_TITLE).text();
					String relativeLink = element.select(A_HREF_LINK_ELEM)
							.attr(HREF_ATTR);
					// Example: href x/1 gives the home page followed by x/1; with no a.href-link,
					// the link is the home page alone.
					String link = getHomePage() + relativeLink;
					String description = element.select(DIV_DESCRIPTION)
							.text();
					ContentItem newContentItem = new ContentItem(title, link,
							description, EMPTY, EMPTY, null);
					if (checkOldEntries)
					{
						// Check whether this item is already stored; stop at
						// the first known one.
						ContentResolver cr = mContext.getContentResolver();
						Cursor cursor = cr.query(getWebsiteItemsContentUri(),
								new String[] { "link" },
								"link=?",
								new String[] { newContentItem.getLink() },
								null);
						if (cursor.getCount() <= 0)
						{
							contentItemsList.add(newContentItem);
							cursor.close();
						} else
						{
							cursor.close();
							// Containers after the first stored link are not examined.
							break;
						}
					} else
					{
						contentItemsList.add(newContentItem);
					}
				}
				return contentItemsList;
			}
			return contentItemsList;
		}
		// Returns null only when the page has no div.view element at all.
		return null;
	}

	@Override
	public Uri getWebsiteItemsContentUri()
	{
		return AdsDatabase.WebsiteItems.CONTENT_URI;
	}

	@Override
	public String getContentKey()
	{
		return CONTENT_KEY;
	}

	/**
	 * This hook is overridden by GumtreePlParser, and its value is prepended unchanged to every
	 * relative item link.
	 */
	protected String getHomePage()
	{
		return HOME_PAGE;
	}
}
