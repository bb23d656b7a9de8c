package com.symeza.classifiednotifier.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract constants shared with AgentContentProvider: authority, table and column names, content
 * URIs and MIME types. Neither this class nor its nested classes can be instantiated.
 */
public final class AdsDatabase {
	private AdsDatabase() {
	};

	/**
	 * Every CONTENT_URI below and the provider's UriMatcher are built from this value, so they
	 * change together.
	 */
	public static final String AUTHORITY = "com.symeza.classifiednotifier.AgentContentProvider";

	public static final class Websites implements BaseColumns {
		private Websites() {
		}

		/**
		 * This name is also the URI path segment, and the provider's insert uses that segment as
		 * the table name, so renaming it changes both.
		 */
		public static final String WEBSITE_TABLE_NAME = "table_websites";
		public static final String WEBSITE_CONTENT_LINK = "rss_link";
		public static final String WEBSITE_TITLE = "title";
		public static final String WEBSITE_LINK = "link";
		public static final String WEBSITE_DESCRIPTION = "description";
		public static final String WEBSITE_PUB_DATE = "pub_date";
		public static final String WEBSITE_UNREAD_INDICATOR = "new_item";
		public static final String CONTENT_KEY = "content_key";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + WEBSITE_TABLE_NAME);
		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of
		 * websites.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.adsagent.websites";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * website.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.adsagent.websiteitems";

	}

	public static final class WebsiteItems implements BaseColumns {
		/**
		 * This utility class cannot be instantiated
		 */
		private WebsiteItems() {
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + WebsiteItems.ITEMS_TABLE_NAME);

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of
		 * website items.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.adsagent.items";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * website item.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.adsagent.item";

		/**
		 * This name is also the URI path segment that insert uses as the table name.
		 */
		public static final String ITEMS_TABLE_NAME = "table_website_items";
		public static final String ITEM_TITLE = "title";
		public static final String ITEM_DESCRIPTION = "description";
		public static final String ITEM_LINK = "link";
		public static final String ITEM_NEW_INDICATOR = "new_item";
		public static final String ITEM_FAVOURITE_INDICATOR = "favourite_item";
		public static final String ITEM_PUBLICATION_DATE = "publication_date";
		public static final String VISIBLE_IN_UNREAD = "visible_in_unread";
		/**
		 * References Websites._ID; item rows are deleted with their website only while foreign
		 * keys are switched on in onOpen.
		 */
		public static final String WEBSITE_ID = "website_id";
		public static final String IMAGE = "image";
	}
}
