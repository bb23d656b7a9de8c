/*
 * Fetches a search result page with a desktop user-agent. getContent stores the parsed page in
 * mDocument and returns a Content holding only the page title, with NO_DESCRIPTION.
 * getContentItems reuses that document and builds a ContentItem for each
 * div.resultListItemContainer that has a link. The title comes from the first image's alt text and
 * the description from div.resultDescription. Entries whose first titled image is marked
 * Topangebot are left out, and with checkOldEntries collecting stops at the first link already
 * stored.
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

public class KalaydoDeParser extends ContentParser
{
	public static final String CONTENT_KEY = "http://www.kalaydo.de/";
	private static final String TITLE_CSS_QUERY = "title";
	/**
	 * Parsed page written by getContent and reused by getContentItems, which fetches only when it
	 * is null.
	 */
	private Document mDocument = null;
	/**
	 * Supplies the ContentResolver for the duplicate check.
	 */
	private final Context mContext;

	public KalaydoDeParser(Context ctx)
	{
		mContext = ctx;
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
				// No description is read from this page.
				String description = NO_DESCRIPTION;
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
		// Once a document is held the result is never null, though it may be empty.
		List<ContentItem> contentItemsList = new ArrayList<ContentItem>();
		Elements rsAdsInfo = mDocument.select("div.resultListItemContainer");
		if (rsAdsInfo != null)
		{
			for (Element element : rsAdsInfo)
			{
				Elements aLink = element.select("a[href]");
				// Containers without any link are skipped, and only the first link found is used.
				if (aLink != null && aLink.size() > 0)
				{
					// The duplicate check compares this exact string.
					String link = CONTENT_KEY
							+ aLink.get(0).attr("href");
					Elements title = element.select("img[alt]");
					String titleText = NO_TITLE;
					if (title != null && title.size() > 0)
					{
						// Without an img[alt], the title stays NO_TITLE.
						titleText = title.get(0).attr("alt");
					}

					// Skip promoted top offers
					Elements checkTopElems = element.select("img[title]");
					if (checkTopElems != null && checkTopElems.size() > 0)
					{
						// Elements.attr reads the title of the first image that has one, so only
						// that image decides whether the entry is skipped.
						String value = checkTopElems.attr("title");
						if ("Topangebot".equals(value))
						{
							continue;
						}
					}
					String description = NO_DESCRIPTION;
					Elements descElem = element
							.select("div.resultDescription");
					if (descElem != null && descElem.size() > 0)
					{
						// Only the first description block's text is used; without one, the item
						// carries NO_DESCRIPTION.
						description = descElem.get(0).text();
					}

					ContentItem newContentItem = new ContentItem(titleText,
							link, description, "", "", null);
					if (checkOldEntries)
					{
						// Check whether this item is already stored; stop at
						// the first known one.
						ContentResolver cr = mContext.getContentResolver();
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
							// Containers after the first stored link are not examined, while
							// skipped top offers before it do not stop the loop.
							break;
						}
					} else
					{
						contentItemsList.add(newContentItem);
					}
				}
			}
			return contentItemsList;
		}
		return null;
	}

	@Override
	public String getContentKey()
	{
		return CONTENT_KEY;
	}
}
