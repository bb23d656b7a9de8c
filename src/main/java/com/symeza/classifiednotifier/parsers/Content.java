/*
 * Holds one feed's metadata, fixed by the constructor, plus its item list, which is attached
 * afterwards through setItems.
 */
package com.symeza.classifiednotifier.parsers;

import java.util.List;

/**
 * Encapsulation of a RSS feed or any other Content source
 */
public class Content {

	// RSS Feed parameters
	private String mTitle;
	private String mDescription;
	private String mLink;
	private String mContentLink;
	private String mLanguage;
	private String mPubDate;

	// RSS Feed collection of RSS_Items
	private List<ContentItem> mRssItems;

	public Content(String title, String description, String link,
			String contentLink, String language, String pubDate) {
		this.mTitle = title;
		this.mDescription = description;
		this.mLink = link;
		this.mContentLink = contentLink;
		this.mLanguage = language;
		this.mPubDate = pubDate;
	}

	public String getDescription() {
		return mDescription;
	}

	public List<ContentItem> getItems() {
		return mRssItems;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public String getLink() {
		return mLink;
	}

	public String getContentLink() {
		return mContentLink;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPubDate() {
		return mPubDate;
	}

    public void setItems(List<ContentItem> rssItems) {
		this.mRssItems = rssItems;
	}
}
