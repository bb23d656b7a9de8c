/*
 * Reads a classifieds search page with Jsoup and sends a desktop browser user-agent on every
 * fetch. getContent takes the page title and meta description as the Content header and stores the
 * parsed page in mDocument. getContentItems reuses that page and fetches only when nothing is
 * held. Items come from li.ad-listitem entries inside the first #srchrslt-adtable element. With
 * checkOldEntries, the list is cut at the first link already in the items table.
 */
package com.symeza.classifiednotifier.parsers.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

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

public class EbayKleinanzeigenParser extends ContentParser
{
	public static final String NEW_CONTENT_KEY = "http://www.ebay-kleinanzeigen.de/";
	/**
	 * The older key stays a public constant, but getContentKey reports only NEW_CONTENT_KEY.
	 */
	@Deprecated
	public static final String CONTENT_KEY = "http://kleinanzeigen.ebay.de/";

	private static final String TITLE_CSS_QUERY = "title";
	private static final String DESC_CSS_QUERY = "meta[name=description]";
	private static final String CONTENT_ATTR = "content";
	/**
	 * Set by getContent and reused by getContentItems, which fetches only when it is still null.
	 */
	private Document mDocument = null;
	private final Context mContext;

	public EbayKleinanzeigenParser(Context context)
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
						// Unlike the EbayDe parser, an empty title element gives an empty title
						// here, not NO_TITLE.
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
						contentLink, "", "");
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
		// An empty list, not null, is returned when the page has no results table.
		List<ContentItem> contentItemsList = new ArrayList<ContentItem>();
		Elements rsAdsInfo = mDocument.select("#srchrslt-adtable");
		if (rsAdsInfo != null && rsAdsInfo.size() > 0)
		{
			Element table = rsAdsInfo.get(0);
			// Only the first matching table is read.
			Elements itemsList = table.select("li.ad-listitem");

			if (itemsList != null)
			{
				for (Element element : itemsList)
				{
					Elements adMain = element.select("section.aditem-main");
					// Entries without an aditem-main section, or without an anchor in it, are
					// skipped silently.
					if (adMain != null && adMain.size() > 0)
					{
						Element section = adMain.get(0);
						Elements aTagElem = section.select("a");
						if (aTagElem != null && aTagElem.size() > 0)
						{
							String title = aTagElem.get(0).text();
							// The href is appended to NEW_CONTENT_KEY as is. For example, href x/1
							// gives NEW_CONTENT_KEY followed by x/1, and the duplicate check
							// compares this full string.
							String link = NEW_CONTENT_KEY
									+ aTagElem.get(0).attr("href");
							String description = "";
							Elements pTagElem = section.select("p");
							if (pTagElem != null && pTagElem.size() > 0)
							{
								// The description is the text of the section's first paragraph, or
								// empty when there is none.
								description = pTagElem.get(0).text();
							}

							ContentItem newContentItem = new ContentItem(
									title, link, description, "", "", null);
							if (checkOldEntries)
							{
								// Check whether this item is already stored;
								// stop at the first known one.
								ContentResolver cr = mContext.getContentResolver();
								// getWebsiteItemsContentUri is not overridden here, so the
								// inherited table is queried.
								Cursor cursor = cr
										.query(getWebsiteItemsContentUri(),
												new String[] { "link" },
												"link=?",
												new String[] { newContentItem
														.getLink() }, null);
								if (cursor.getCount() <= 0)
								{
									contentItemsList.add(newContentItem);
									cursor.close();
								} else
								{
									cursor.close();
									// Returns at once with the items gathered so far, so later
									// entries are never examined.
									return contentItemsList;
								}
							} else
							{
								contentItemsList.add(newContentItem);
							}
						}
					}
				}
				return contentItemsList;
			}
			return null;
		}
		return contentItemsList;
	}

	@Override
	public String getContentKey()
	{
		return NEW_CONTENT_KEY;
	}
}
