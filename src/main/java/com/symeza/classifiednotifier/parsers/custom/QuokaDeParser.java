/*
 * Reads the mobile quoka.de listing into ad items, one per li.i entry with a link, and fetches
 * each kept ad's page for its first styled image. getContent stores the page in mDocument and
 * reads its title. getContentItems parses that stored page, or fetches contentWebsiteURL without
 * following redirects when nothing is stored. Links are built by prefixing HOME_URL, and with
 * checkOldEntries set the walk stops at the first link already in the website items table.
 */
package com.symeza.classifiednotifier.parsers.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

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
 * quoka.de parser (mobile version)
 */
public class QuokaDeParser extends ContentParser {

	/**
	 * Shared by getContent and getContentItems; a list parse fetches only while this is null.
	 */
	private Document mDocument;
	private static final String NO_IMAGE = "No image";
	private Context mContext;

	public QuokaDeParser(Context context) {
		this.mContext = context;
	}

	public static final String CONTENT_KEY = "http://m.quoka.de";
	private static final String HOME_URL = "http://m.quoka.de";
	private static final String RAW_LINK_QUERY = "href";
	private static final String LIST_ITEM_QUERY = "li.i";
	private static final String LINK_CSS_QUERY = "a[href]";
	private static final String TITLE_CSS_QUERY = "title";

	@Override
	public Content getContent(String contentLink, String link) {
		Content content = null;
		try {
			mDocument = Jsoup
					.connect(contentLink)
					.followRedirects(false)
					.timeout(FETCHING_TIMEOUT)
					.get();
			
			if (mDocument == null) {
				return content;
			}
			String stringTitle = NO_TITLE;
			Elements tilteElement = mDocument.select(TITLE_CSS_QUERY);
			if (tilteElement != null && tilteElement.size() > 0) {
				Element e = tilteElement.get(0);
				if (e != null){
					stringTitle = e.text();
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
				mDocument = Jsoup.connect(contentWebsiteURL).followRedirects(false).timeout(FETCHING_TIMEOUT).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//no items found
		if (mDocument == null) {
			return lst;
		}
		lst = new ArrayList<ContentItem>();

		Elements listTabel = mDocument.select(LIST_ITEM_QUERY);
		
		if (listTabel == null){
			return lst;
		}
		for (Element element : listTabel) {
			Elements linkElements = element.select(LINK_CSS_QUERY);
			if(linkElements != null && linkElements.size()>0){
				Element linkElement = linkElements.get(0);
				String link = linkElement.attr(RAW_LINK_QUERY);
				link = HOME_URL+link;
				// The anchor text becomes the title; the image link starts null until getImageLink
				// fills it.
				String strTitle = linkElement.text();
				ContentItem item = new ContentItem(strTitle, link, "", "", "", null);
				
				if (checkOldEntries){
					ContentResolver resolver = mContext.getContentResolver();
					Cursor itemCursor = resolver.query(AdsDatabase.WebsiteItems.CONTENT_URI,
							new String[] { "link" }, "link"
									+ "=?", new String[] { item.getLink() },
							null);
					// A row with this link means the ad is known; the loop breaks there and later
					// entries are not examined.
					if (itemCursor.getCount() <= 0) {
						//item still new add it;
						item.setImageLink(getImageLink(link));
						lst.add(item);
						itemCursor.close();
					} else {
						itemCursor.close();
						break;
					}
				}else{
					item.setImageLink(getImageLink(link));
					lst.add(item);
				}
				
				
			}
		}
		return lst;
	}
	
	/**
	 * Returns the src of the first img with a style attribute on the ad page, or NO_IMAGE when
	 * there is none or the fetch throws; this request follows redirects, as jsoup does by default.
	 */
	private String getImageLink(String link) {
		String imgLink = NO_IMAGE;
		Document adPage;
		try {
			adPage = Jsoup.connect(link).
					timeout(FETCHING_TIMEOUT).get();
			if (adPage != null) {
				Elements descElements = adPage.select("img[style]");
				if (descElements != null && descElements.size() > 0) {
					Element e = descElements.get(0);
					if (e != null){
						imgLink = e.attr("src");
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgLink;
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
}
