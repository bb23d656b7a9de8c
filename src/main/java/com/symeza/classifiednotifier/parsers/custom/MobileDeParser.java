/*
 * Builds ad items from a mobile.de results page, fetching each ad's own page for its image,
 * technical data and price. getContent stores the fetched page in mDocument along with its title.
 * getContentItems parses that stored page, or fetches contentWebsiteURL if none is stored, and
 * makes one item per result link. For every item kept it calls setImageLinkAndDescription, which
 * makes one more request and edits the item in place, so a page of n results costs up to n extra
 * fetches.
 */
package com.symeza.classifiednotifier.parsers.custom;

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

/**
 * mobile.de parser
 */
public class MobileDeParser extends ContentParser {

	/**
	 * Set by getContent and reused by getContentItems, which fetches its own URL only while this
	 * is still null.
	 */
	private Document mDocument;
	private static final String TITLE_CSS_QUERY = "title";
	private static final String RESULT_LINK_QUERY = "div.resultListEntry a[href]";
	private static final String NO_IMAGE = "No image";
	private Context mContext;

	public MobileDeParser(Context context) {
		this.mContext = context;
	}

	public static final String CONTENT_KEY = "http://www.mobile.de/";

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
			Elements tilteElement = mDocument.select(TITLE_CSS_QUERY);
			String stringTitle = NO_TITLE;
			if (tilteElement != null && tilteElement.size() > 0) {
				Element e = tilteElement.get(0);
				if (e != null){
					stringTitle = e.text();
				}
			}
			// Description and both trailing fields are left empty; only the title and link come
			// from the page.
			content = new Content(stringTitle, "", contentLink, contentLink, "", "");
			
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
		//no items found
		if (mDocument == null) {
			return lst;
		}
		
		// One item per result link, titled by its text; a failed fetch yields null. The scan stops
		// at the first link already stored when checkOldEntries is set.
		lst = new ArrayList<ContentItem>();
		for (Element element : mDocument.select(RESULT_LINK_QUERY)) {
			// "abs:href" resolves the href against the page's URL, so relative links become full
			// ones; the image link starts as null and is filled only from the ad page.
			ContentItem contentItem = new ContentItem(element.text(), element.attr("abs:href"), "", "", "", null);
			if (checkOldEntries) {
				Cursor itemCursor = mContext.getContentResolver().query(getWebsiteItemsContentUri(),
						new String[] { "link" }, "link=?", new String[] { contentItem.getLink() }, null);
				// The cursor is closed before the break, so it is released on both paths.
				int count = itemCursor.getCount();
				itemCursor.close();
				if (count > 0) {
					break;
				}
			}
			// The database check comes before this call, so an ad already stored costs no extra
			// page fetch.
			setImageLinkAndDescription(contentItem);
			lst.add(contentItem);
		}
		return lst;
	}
	
	/**
	 * Fetches the ad page and updates contentItem in place. Returns the image src, or NO_IMAGE when no
	 * img.currentImage exists or the fetch throws.
	 */
	private String setImageLinkAndDescription(ContentItem contentItem){
		String imgLink = NO_IMAGE;
		try {
			// No user agent is set here, unlike the list fetch.
			Document adPage = Jsoup.connect(contentItem.getLink())
					.timeout(FETCHING_TIMEOUT).get();
			if (adPage != null) {
				//currentImage
				Elements imageUrl = adPage.select("img.currentImage");
				if (imageUrl != null && imageUrl.size() > 0) {
					Element e = imageUrl.get(0);
					if (e != null){
						imgLink = e.attr("src");
						contentItem.setImageLink(imgLink);
					}
				}
				// The description is set even when no technical-data block exists, leaving it as
				// "".
				String description = "";
				Elements descUrl = adPage.select("div.mainTechnicalData");
				if (descUrl != null && descUrl.size() > 0) {
					Element e = descUrl.get(0);
					if (e != null){
						description = e.text();
					}
				}
				contentItem.setDescription(description);
				String stringPrice = "";
				descUrl = adPage.select("p.pricePrimaryCountryOfSale.priceGross");
				if (descUrl != null && descUrl.size() > 0) {
					Element e = descUrl.get(0);
					if (e != null){
						stringPrice = e.text();
					}
				}
				String title = contentItem.getTitle();
				
				// Prefixes the price when one is found: price "12.500 €" and title "Golf" give
				// "12.500 €, Golf".
				contentItem.setTitle(stringPrice.isEmpty() ? title : stringPrice+", "+title);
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



}
