/*
 * Fetches a kapaza.be page with a fixed desktop browser user agent and turns it into site metadata
 * and a list of ad items. getContent downloads the page, keeps it in mDocument and reads its title
 * and meta description. getContentItems then parses that same stored page, and fetches
 * contentWebsiteURL itself only when nothing is stored yet. With checkOldEntries set, each link is
 * looked up in the stored website items and the scan stops at the first known one.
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

public class KapazaBeParser extends ContentParser {

	private static final String CONTENT_ATTR = "content";
	private static final String TITLE_CSS_QUERY = "title";
	private static final String DESC_CSS_QUERY = "meta[name=description]";
	/**
	 * Shared by both fetching methods: set by getContent, or by getContentItems when still null,
	 * and reused by later calls instead of refetching.
	 */
	private Document mDocument;
	private final Context mContext;

	public KapazaBeParser(Context context) {
		this.mContext = context;
	}

	public static final String CONTENT_KEY = "http://www.kapaza.be/";

	@Override
	public Content getContent(String contentLink, String link) {
		Content content = null;
		try {
			mDocument = Jsoup
					.connect(contentLink)
					.timeout(FETCHING_TIMEOUT)
					.userAgent("Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36")
					.get();
			if (mDocument == null) {
				return null;
			}
			// Only the first title element counts; with none, the text stays NO_TITLE.
			Elements tilteElement = mDocument.select(TITLE_CSS_QUERY);
			String stringTitle = NO_TITLE;
			if (tilteElement != null && tilteElement.size() > 0) {
				Element e = tilteElement.get(0);
				if (e != null){
					stringTitle = e.text();
				}
			}
			
			String stringDescrition = NO_DESCRIPTION;
			// Uses the content attribute of the first meta description tag, so a page without one
			// keeps NO_DESCRIPTION.
			Elements descElements = mDocument.select(DESC_CSS_QUERY);
			if (descElements != null && descElements.size() > 0) {
				Element e = descElements.get(0);
				if (e != null){
					stringDescrition = e.attr(CONTENT_ATTR);
				}
			}
			// The page URL fills both link fields; an IOException leaves content null.
			content = new Content(stringTitle, stringDescrition, contentLink, contentLink, EMPTY, EMPTY);
			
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
				mDocument = Jsoup
						.connect(contentWebsiteURL)
						.timeout(FETCHING_TIMEOUT)
						.userAgent("Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36")
						.get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//no items found, 
		if (mDocument == null) {
			return lst;
		}
		
		lst = new ArrayList<ContentItem>();
		
		// Regex attribute selector: picks li elements whose id contains "li_" followed by digits,
		// such as id="li_4821".
		Elements listTabel = mDocument.select("li[id~=(li_)[0-9]+]");
		
		if (listTabel == null){
			return null;
		}
		
		for (Element element : listTabel) {
			
			String contentItemTitle = element.attr("title");
			String contentItemLink = element.select("a[href]").attr("href");
			
			if (contentItemTitle != null && !contentItemTitle.isEmpty()
					&& contentItemLink != null && !contentItemLink.isEmpty()) {
			
				Elements descElements = element.select("img[src]");
				String imageLink = NO_DESCRIPTION;
				if (descElements != null && descElements.size() > 0) {
					// Turns the thumbnail path into the full-size one, e.g. ".../thumbs/x.jpg"
					// becomes ".../images/x.jpg"; without an img the field holds NO_DESCRIPTION.
					imageLink = descElements.attr("src").replace("thumbs", "images");
				}
				
				ContentItem contentItem =  new ContentItem(contentItemTitle, contentItemLink, EMPTY, EMPTY, EMPTY, imageLink);
				
				if (checkOldEntries){
					
					ContentResolver resolver = mContext.getContentResolver();
					// A row with the same link means this ad was seen before; the loop breaks
					// there, so entries after it are not examined even if they are new.
					Cursor itemCursor = resolver.query(getWebsiteItemsContentUri(),
							new String[] { "link" }, "link"
									+ "=?", new String[] { contentItem.getLink() },
							null);
					if (itemCursor.getCount() <= 0) {
						//item still new add it;
						lst.add(contentItem);
						itemCursor.close();
					} else {
						itemCursor.close();
						break;
					}
					
				}else{
					lst.add(contentItem);
				}
			}
		}
		
		return lst;
	}
	
	@Override
	public Uri getWebsiteItemsContentUri() {
		return AdsDatabase.WebsiteItems.CONTENT_URI;
	}

	@Override
	public String getContentKey() {
		return CONTENT_KEY;
	}
}
