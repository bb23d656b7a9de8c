/*
 * A mutable record for one feed entry, with text fields and an image link set by the constructor
 * or setters, plus an int indicator that only setNewItemIndicator changes.
 */
package com.symeza.classifiednotifier.parsers;

/**
 * Encapsulation of a Single Advertisement item of a Feed
 */
public class ContentItem {

	private String mTitle;
	private String mLink;
	private String mDescription;
	private String mPubdate;
	private String mGuid;
	private String imageLink;

	/**
	 * Java defaults it to 0, and neither constructor sets it, so it stays 0 until
	 * setNewItemIndicator is called.
	 */
	private int mNewItemIndicator;

	/**
	 * Leaves every string field null, for callers that fill the item through setters.
	 */
	public ContentItem() {
	}

	public ContentItem(String title, String link, String description,
			String pubdate, String guid, String imgLink) {
		mTitle = title;
		mLink = link;
		mDescription = description;
		mPubdate = pubdate;
		mGuid = guid;
		imageLink = imgLink;
	}
	
	public String getImageLink() {
		return imageLink;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getGuid() {
		return mGuid;
	}

	public String getLink() {
		return mLink;
	}

	public String getPubdate() {
		return mPubdate;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public void setGuid(String guid) {
		this.mGuid = guid;
	}

	public void setLink(String link) {
		this.mLink = link;
	}

	public void setPubdate(String pubDate) {
		this.mPubdate = pubDate;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * Reads the same field that setNewItemIndicator writes, despite the differing names.
	 */
	public int getNewIndicator() {
		return mNewItemIndicator;
	}

	public void setNewItemIndicator(int newItem) {
		this.mNewItemIndicator = newItem;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
		
	}
}
