/*
 * Scrapes a search result page. getContent fetches it with a desktop user-agent, stores the parsed
 * page in mDocument and builds the Content header from the title element and the meta description.
 * getContentItems reuses that document and walks each div.rs-ad-information block. It drops
 * promoted top ads and blocks without a title link, and turns the rest into ContentItem entries
 * whose links are HOME_PAGE plus the relative href. With checkOldEntries, links are looked up in
 * the items table and collecting stops at the first stored one.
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

public class GumtreeAustraliaParser extends ContentParser
{
	public static final String CONTENT_KEY = "http://www.gumtree.com.au/";
	/**
	 * Prefix for relative ad links; it has the same value as CONTENT_KEY.
	 */
	private static final String HOME_PAGE = "http://www.gumtree.com.au/";
	private static final String A_DATA_REF_SEARCH_TOP_AD = "a[data-ref=searchTopAd]";
	private static final String RS_AD_TITLE_AND_LINK_CSS_QUERY = ".rs-ad-title a[href]";
	private static final String RS_AD_INFO_CSS_QUERY = "div.rs-ad-information";
	private static final String TITLE_CSS_QUERY = "title";
	private static final String DESC_CSS_QUERY = "meta[name=description]";
	private static final String CONTENT_ATTR = "content";
	/**
	 * Parsed page written by getContent and read by getContentItems.
	 */
	private Document mDocument = null;
	private final Context mContext;

	public GumtreeAustraliaParser(Context context)
	{
		mContext = context;
	}

	@Override
	public Content getContent(String contentLink, String rssLink)
	{
		Content newContent = null;
		try
		{
			// On IOException the assignment is skipped, so mDocument keeps whatever it held and
			// the method returns null.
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
					if(titleElem != null)
					{
						title = titleElem.text();
					}
				}
				Elements descNode = mDocument.select(DESC_CSS_QUERY);
				String description = NO_DESCRIPTION;
				if (descNode != null && descNode.size() > 0)
				{
					Element descElem = descNode.get(0);
					if(descElem != null)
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
		// Once a document is held the result is never null. An empty list means no usable blocks,
		// or a first block that is already stored.
		List<ContentItem> contentItemsList = new ArrayList<ContentItem>();
		Elements rsAdsInfo = mDocument.select(RS_AD_INFO_CSS_QUERY);
		if (rsAdsInfo != null)
		{
			for (Element element : rsAdsInfo)
			{
				// Skip promoted top ads
				Elements searchIndicator = element.select(A_DATA_REF_SEARCH_TOP_AD);
				// A block counts as promoted if it contains any anchor marked searchTopAd.
				if (searchIndicator != null && searchIndicator.size() > 0)
				{
					continue;
				}
				Elements aTag = element.select(RS_AD_TITLE_AND_LINK_CSS_QUERY);
				// A block without a title link is skipped; a missing .rs-ad-description gives an
				// empty description.
				if (aTag.isEmpty())
				{
					continue;
				}
				Element aTagElement = aTag.get(0);
				String title = aTagElement.text();
				// For example, href x/1 gives HOME_PAGE followed by x/1, and this full string is
				// what the duplicate check compares.
				String link = HOME_PAGE + aTagElement.attr("href");
				// Elements.text joins the text of all matches and is empty when none match.
				String description = element.select(".rs-ad-description").text();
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
							new String[] { newContentItem.getLink() }, null);
					if (cursor.getCount() <= 0)
					{
						contentItemsList.add(newContentItem);
						cursor.close();
					} else
					{
						cursor.close();
						// Blocks after the first stored one are not examined.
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
}
