/*
 * Collects ads from an olx.pl listing, skipping promoted entries, and fetches each kept ad's page
 * for its description. getContent stores the fetched page in mDocument and reads only its title.
 * getContentItems parses that stored page, or fetches contentWebsiteURL when none is stored, and
 * walks the list items in order. With checkOldEntries set, each link is checked against the stored
 * website items and the walk ends at the first one already present; getDescription runs only for
 * items that are added.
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

/**
 * olx.pl parser
 */
public class OlxPlParser extends ContentParser {

	/**
	 * Written by getContent, or by getContentItems when still null; later list parses reuse it.
	 */
	private Document mDocument;

	private static final String TITLEBOX_QUERY =".titlebox";
	private static final String DIV_TEXTBOX_QUERY = "div.textbox";
	private static final String LINK_CSS_QUERY = "a[href]";
	private static final String RAW_LINK_QUERY = "href";
	private static final String LIST_ITEM_QUERY = "li.item.page1.noslide";
	
	private static final String TAG = "OlxPlParser";
	private static final String TITLE_CSS_QUERY = "title";
	private static final CharSequence PROMOTED_FILTER = "promoted";
	private final Context mContext;

	public OlxPlParser(Context context) {
		this.mContext = context;
	}

	/**
	 * "http://olx.pl/i2"
	 */
	public static final String CONTENT_KEY = "http://olx.pl/i2";

	@Override
	public Content getContent(String contentLink, String link) {
		Content content = null;
		try {
			mDocument = Jsoup
					.connect(contentLink)
					.timeout(FETCHING_TIMEOUT)
					.get();
			if (mDocument == null) {
				return null;
			}
			Elements tilte = mDocument.select(TITLE_CSS_QUERY);
			// Falls back to the app's no-title string resource, which is also kept when the page
			// title is present but empty.
			String stringTitle = mContext.getString(R.string.no_title);
			if (tilte != null && tilte.size() > 0) {
				Element titleEl = tilte.get(0);
				String pageTitle = titleEl.text();
				if (titleEl != null && pageTitle != null && !pageTitle.isEmpty()){
					stringTitle = pageTitle;
				}
			}
			content = new Content(stringTitle, NO_DESCRIPTION, contentLink, contentLink, "", "");
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return content;
	}
	
	@Override
	public List<ContentItem> getContentItems(String contentWebsiteURL, boolean checkOldEntries) {
		
		List<ContentItem> lst = null;
		if (mDocument == null) {
			try {
				mDocument = Jsoup.connect(contentWebsiteURL).timeout(FETCHING_TIMEOUT)
						.get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// no items found
		if (mDocument == null) {
			return lst;
		}

		lst = new ArrayList<ContentItem>();

		// Only list items carrying all three classes item, page1 and noslide are read.
		Elements rsAdsInfo = mDocument.select(LIST_ITEM_QUERY);
		if (rsAdsInfo == null){
			return lst;
		}
		
		for (Element adElement : rsAdsInfo) {
			
			String className = adElement.className();
			// Items whose class name also contains "promoted" are dropped before any link or title
			// work.
			if (className != null && className.contains(PROMOTED_FILTER)){
				continue;
			}
			Elements e = adElement.select(LINK_CSS_QUERY);
			if (e == null || e.size() <= 0) {
				// no link? ignore it
				continue;
			}
			Element linkElement = e.get(0);
			// The href is kept as written in the page, without resolving it against the page URL.
			String link = linkElement.attr(RAW_LINK_QUERY);
			// An item needs both a link and a .titlebox element; the first of each is used.
			e = adElement.select(TITLEBOX_QUERY);
			if (e == null || e.size() <= 0) {
				// no title? ignore it
				continue;
			}
			Element element = e.get(0);
			String strTitle = element.text();
			
			ContentItem contentItem = new ContentItem(strTitle, link, EMPTY, EMPTY, EMPTY, null);
			
			if (checkOldEntries){
				ContentResolver resolver = mContext.getContentResolver();
				Cursor itemCursor = resolver.query(getWebsiteItemsContentUri(),
						new String[] { "link" }, "link"
								+ "=?", new String[] { contentItem.getLink() },
						null);
				// No matching row means the ad is new; the cursor is closed on both branches
				// before adding or breaking.
				if (itemCursor.getCount() <= 0) {
					//item still new add it;
					contentItem.setDescription(getDescription(link));
					lst.add(contentItem);
					itemCursor.close();
				} else {
					itemCursor.close();
					break;
				}
			}else{
				contentItem.setDescription(getDescription(link));
				lst.add(contentItem);
			}
			
		}

		return lst;
	}

	/**
	 * Fetches the ad page and returns the text of its first div.textbox; on a fetch error or with
	 * no such div it returns NO_DESCRIPTION.
	 */
	private String getDescription(String link) {
		String description = NO_DESCRIPTION;
		try{
			Document tDocument = Jsoup.connect(link).timeout(FETCHING_TIMEOUT)
			.get();
			if (tDocument != null) {
				Elements descElements = tDocument.select(DIV_TEXTBOX_QUERY);
				if (descElements != null && descElements.size() > 0) {
					Element e = descElements.get(0);
					if (e != null){
						description = e .text();
					}
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return description;
	}
	@Override
	public String getContentKey() {
		return CONTENT_KEY;
	}
	
	/**
	 * Reports to the base class that this parser uses a mobile user agent.
	 */
	@Override
	public boolean getIsMobileUserAgent() {
		return true;
	}

	@Override
	public Uri getWebsiteItemsContentUri() {
		return AdsDatabase.WebsiteItems.CONTENT_URI;
	}
	
}
