/*
 * Exposes two SQLite tables, websites and the items belonging to them, as content URIs under
 * AdsDatabase.AUTHORITY. Each public operation passes the URI through sUriMatcher to get one of
 * four codes, which picks the table and, for a URI that ends in a numeric id, limits the work to
 * the row with that _ID. The nested helper creates the schema and adds missing columns when
 * upgrading older databases. It also turns on foreign keys for writable connections, so deleting a
 * website cascades to its items. Every operation reads mOpenHelper, so onCreate must run first,
 * and changes notify the ContentResolver so that cursors returned by query can refresh.
 */
package com.symeza.classifiednotifier.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class AgentContentProvider extends ContentProvider {
	/**
	 * Created in onCreate; the database file is only opened when getWritableDatabase or
	 * getReadableDatabase is first called.
	 */
	private AdsDatabaseHelper mOpenHelper;
	/**
	 * Each column name maps to itself; query hands these maps to SQLiteQueryBuilder, so a
	 * projection can only name columns listed here.
	 */
	private static HashMap<String, String> sWebsitesProjectionMap;
	private static HashMap<String, String> sWebsiteItemsProjectionMap;
	/**
	 * Codes returned by sUriMatcher. An unmatched URI gives NO_MATCH, which reaches the default
	 * branch and throws IllegalArgumentException.
	 */
	private static final int WEBSITES = 1;
	private static final int WEBSITE_ID = 2;
	private static final int ITEMS = 3;
	private static final int ITEM_ID = 4;
	private static final UriMatcher sUriMatcher;

	/**
	 * Owns the ads_agent.db file; SQLiteOpenHelper calls onCreate for a new file and onUpgrade
	 * when the stored version is below DATABASE_VERSION.
	 */
	private static class AdsDatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "ads_agent.db";
		/**
		 * onUpgrade only alters the schema when upgrading straight to this value, so raising it
		 * needs a matching change there.
		 */
		private static final int DATABASE_VERSION = 5;

		public AdsDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// new_item is NOT NULL with no default, so every insert into websites must supply it
			// or insertOrThrow throws.
			db.execSQL("CREATE TABLE " + AdsDatabase.Websites.WEBSITE_TABLE_NAME
					+ "(" + AdsDatabase.Websites._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ AdsDatabase.Websites.WEBSITE_UNREAD_INDICATOR
					+ " INTEGER NOT NULL," + AdsDatabase.Websites.WEBSITE_TITLE
					+ " TEXT," + AdsDatabase.Websites.WEBSITE_LINK + " TEXT,"
					+ AdsDatabase.Websites.WEBSITE_CONTENT_LINK + " TEXT,"
					+ AdsDatabase.Websites.WEBSITE_DESCRIPTION + " TEXT,"
					+ AdsDatabase.Websites.CONTENT_KEY + " TEXT DEFAULT '',"
					+ AdsDatabase.Websites.WEBSITE_PUB_DATE + " TEXT);");

			// new_item, website_id and favourite_item are NOT NULL with no default, so item
			// inserts must set all three; website_id must name an existing website once foreign
			// keys are on, and deleting that website removes its items.
			db.execSQL("CREATE TABLE " + AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME
					+ "(" + AdsDatabase.WebsiteItems._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ AdsDatabase.WebsiteItems.ITEM_NEW_INDICATOR
					+ " INTEGER NOT NULL," + AdsDatabase.WebsiteItems.ITEM_TITLE
					+ " TEXT," + AdsDatabase.WebsiteItems.ITEM_LINK + " TEXT,"
					+ AdsDatabase.WebsiteItems.ITEM_DESCRIPTION + " TEXT,"
					+ AdsDatabase.WebsiteItems.ITEM_PUBLICATION_DATE
					+ " TEXT,"
					+ AdsDatabase.WebsiteItems.WEBSITE_ID
					+ " INTEGER NOT NULL,"
					+ AdsDatabase.WebsiteItems.ITEM_FAVOURITE_INDICATOR
					+ " INTEGER NOT NULL,"
					+ AdsDatabase.WebsiteItems.VISIBLE_IN_UNREAD
					+ " INTEGER DEFAULT 0,"
					+ AdsDatabase.WebsiteItems.IMAGE + " BLOB,"
					+ "FOREIGN KEY(" + AdsDatabase.WebsiteItems.WEBSITE_ID
					+ ") REFERENCES "
					+ AdsDatabase.Websites.WEBSITE_TABLE_NAME
					+ "(" + AdsDatabase.Websites._ID + ")" + " ON DELETE CASCADE" + ");");
		}

		@Override
		public void onOpen (SQLiteDatabase db) {
			super.onOpen(db);

			if (!db.isReadOnly()) {
				// enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The cases end in break instead of falling through, so each case lists every column
			// added since its version; for example, version 2 gains visible_in_unread, image and
			// content_key, while version 4 gains only image. Columns added here get defaults, so
			// existing rows read 0 or ''.
			switch (oldVersion) {
			case 1:
				if (newVersion == DATABASE_VERSION) {
					db.execSQL("ALTER TABLE "
							+ AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME
							+ " ADD COLUMN "
							+ AdsDatabase.WebsiteItems.ITEM_FAVOURITE_INDICATOR
							+ " INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE "
							+ AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME
							+ " ADD COLUMN "
							+ AdsDatabase.WebsiteItems.VISIBLE_IN_UNREAD
							+ " INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE "
							+ AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME
							+ " ADD COLUMN "
							+ AdsDatabase.WebsiteItems.IMAGE
							+ " BLOB");
					db.execSQL("ALTER TABLE "
							+ AdsDatabase.Websites.WEBSITE_TABLE_NAME
							+ " ADD COLUMN "
							+ AdsDatabase.Websites.CONTENT_KEY
							+ " TEXT DEFAULT ''");
				}
				break;

			case 2:
				if (newVersion == DATABASE_VERSION) {
					db.execSQL("ALTER TABLE "
							+ AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME
							+ " ADD COLUMN "
							+ AdsDatabase.WebsiteItems.VISIBLE_IN_UNREAD
							+ " INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE "
							+ AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME
							+ " ADD COLUMN "
							+ AdsDatabase.WebsiteItems.IMAGE
							+ " BLOB");
					db.execSQL("ALTER TABLE "
							+ AdsDatabase.Websites.WEBSITE_TABLE_NAME
							+ " ADD COLUMN "
							+ AdsDatabase.Websites.CONTENT_KEY
							+ " TEXT DEFAULT ''");
				}
				break;

			case 3:
				if (newVersion == DATABASE_VERSION) {
					db.execSQL("ALTER TABLE "
							+ AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME
							+ " ADD COLUMN "
							+ AdsDatabase.WebsiteItems.IMAGE
							+ " BLOB");
					db.execSQL("ALTER TABLE "
							+ AdsDatabase.Websites.WEBSITE_TABLE_NAME
							+ " ADD COLUMN "
							+ AdsDatabase.Websites.CONTENT_KEY
							+ " TEXT DEFAULT ''");
				}
				break;
			case 4:
				if (newVersion == DATABASE_VERSION) {
					db.execSQL("ALTER TABLE "
							+ AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME
							+ " ADD COLUMN "
							+ AdsDatabase.WebsiteItems.IMAGE
							+ " BLOB");
				}
				break;
			}
		}
	}

	static {
		// The "#" pattern matches only a numeric segment, so table_websites/12 gives WEBSITE_ID
		// while table_websites/abc gives NO_MATCH.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AdsDatabase.AUTHORITY,
				AdsDatabase.Websites.WEBSITE_TABLE_NAME, WEBSITES);
		sUriMatcher.addURI(AdsDatabase.AUTHORITY,
				AdsDatabase.Websites.WEBSITE_TABLE_NAME + "/#", WEBSITE_ID);
		sUriMatcher.addURI(AdsDatabase.AUTHORITY,
				AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME, ITEMS);
		sUriMatcher.addURI(AdsDatabase.AUTHORITY,
				AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME + "/#", ITEM_ID);
		sWebsitesProjectionMap = new HashMap<String, String>();
		sWebsitesProjectionMap.put(AdsDatabase.Websites._ID,
				AdsDatabase.Websites._ID);
		sWebsitesProjectionMap.put(AdsDatabase.Websites.WEBSITE_DESCRIPTION,
				AdsDatabase.Websites.WEBSITE_DESCRIPTION);
		sWebsitesProjectionMap.put(AdsDatabase.Websites.WEBSITE_LINK,
				AdsDatabase.Websites.WEBSITE_LINK);
		sWebsitesProjectionMap.put(AdsDatabase.Websites.WEBSITE_CONTENT_LINK,
				AdsDatabase.Websites.WEBSITE_CONTENT_LINK);
		sWebsitesProjectionMap.put(AdsDatabase.Websites.WEBSITE_TITLE,
				AdsDatabase.Websites.WEBSITE_TITLE);
		sWebsitesProjectionMap.put(AdsDatabase.Websites.WEBSITE_PUB_DATE,
				AdsDatabase.Websites.WEBSITE_PUB_DATE);
		sWebsitesProjectionMap.put(AdsDatabase.Websites.WEBSITE_UNREAD_INDICATOR,
				AdsDatabase.Websites.WEBSITE_UNREAD_INDICATOR);
		sWebsitesProjectionMap.put(AdsDatabase.Websites.CONTENT_KEY,
				AdsDatabase.Websites.CONTENT_KEY);

		sWebsiteItemsProjectionMap = new HashMap<String, String>();
		sWebsiteItemsProjectionMap.put(AdsDatabase.WebsiteItems._ID,
				AdsDatabase.WebsiteItems._ID);
		sWebsiteItemsProjectionMap.put(AdsDatabase.WebsiteItems.ITEM_DESCRIPTION,
				AdsDatabase.WebsiteItems.ITEM_DESCRIPTION);
		sWebsiteItemsProjectionMap.put(AdsDatabase.WebsiteItems.ITEM_LINK,
				AdsDatabase.WebsiteItems.ITEM_LINK);
		sWebsiteItemsProjectionMap.put(AdsDatabase.WebsiteItems.ITEM_PUBLICATION_DATE,
				AdsDatabase.WebsiteItems.ITEM_PUBLICATION_DATE);
		sWebsiteItemsProjectionMap.put(AdsDatabase.WebsiteItems.ITEM_TITLE,
				AdsDatabase.WebsiteItems.ITEM_TITLE);
		sWebsiteItemsProjectionMap.put(AdsDatabase.WebsiteItems.ITEM_NEW_INDICATOR,
				AdsDatabase.WebsiteItems.ITEM_NEW_INDICATOR);
		sWebsiteItemsProjectionMap.put(AdsDatabase.WebsiteItems.ITEM_FAVOURITE_INDICATOR,
				AdsDatabase.WebsiteItems.ITEM_FAVOURITE_INDICATOR);
		sWebsiteItemsProjectionMap.put(AdsDatabase.WebsiteItems.VISIBLE_IN_UNREAD,
				AdsDatabase.WebsiteItems.VISIBLE_IN_UNREAD);
		sWebsiteItemsProjectionMap.put(AdsDatabase.WebsiteItems.WEBSITE_ID,
				AdsDatabase.WebsiteItems.WEBSITE_ID);
		sWebsiteItemsProjectionMap.put(AdsDatabase.WebsiteItems.IMAGE,
				AdsDatabase.WebsiteItems.IMAGE);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case WEBSITES:
			count = db
					.delete(AdsDatabase.Websites.WEBSITE_TABLE_NAME, selection, selectionArgs);
			break;
		case WEBSITE_ID:
			// For an id URI the path is table/id, so segment 1 is the id. With table_websites/7
			// and selection "title=?", the clause becomes "_id=7 AND (title=?)". The parentheses
			// keep an OR in the caller's selection from escaping the id limit.
			String websiteId = uri.getPathSegments().get(1);
			count = db.delete(
					AdsDatabase.Websites.WEBSITE_TABLE_NAME,
					AdsDatabase.Websites._ID + "="
							+ websiteId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ITEMS:
			count = db.delete(AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME, selection,
					selectionArgs);
			break;
		case ITEM_ID:
			String itemId = uri.getPathSegments().get(1);
			count = db.delete(AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME,
					AdsDatabase.WebsiteItems._ID + "="
							+ itemId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers of the given URI are told even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (sUriMatcher.match(uri)) {
		case WEBSITES:
			type = AdsDatabase.Websites.CONTENT_TYPE;
			break;
		case WEBSITE_ID:
			type = AdsDatabase.Websites.CONTENT_ITEM_TYPE;
			break;
		case ITEMS:
			type = AdsDatabase.WebsiteItems.CONTENT_TYPE;
			break;
		case ITEM_ID:
			type = AdsDatabase.WebsiteItems.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the two directory URIs are accepted, so inserting through an id URI throws.
		if (sUriMatcher.match(uri) != WEBSITES && sUriMatcher.match(uri) != ITEMS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			// A null argument becomes an empty set of values, which breaks the NOT NULL columns,
			// so insertOrThrow throws.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final String tableName = uri.getLastPathSegment();
		long rowId = db.insertOrThrow(tableName, null, values);
		Uri rowUri = null;
		// insertOrThrow throws on failure instead of returning -1, and AUTOINCREMENT ids start at
		// 1. Observers are notified on the new row's URI, such as .../table_website_items/42.
		if (rowId > 0) {
			rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
		}
		return rowUri;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start; any database errors only surface on the first
		// read or write.
		mOpenHelper = new AdsDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri)) {
		case WEBSITES:
			qb.setTables(AdsDatabase.Websites.WEBSITE_TABLE_NAME);
			qb.setProjectionMap(sWebsitesProjectionMap);
			break;
		case WEBSITE_ID:
			qb.setTables(AdsDatabase.Websites.WEBSITE_TABLE_NAME);
			qb.setProjectionMap(sWebsitesProjectionMap);
			// SQLiteQueryBuilder joins this id clause to the caller's selection with AND.
			qb.appendWhere(AdsDatabase.Websites._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		case ITEMS:
			qb.setTables(AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME);
			qb.setProjectionMap(sWebsiteItemsProjectionMap);
			break;
		case ITEM_ID:
			qb.setTables(AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME);
			qb.setProjectionMap(sWebsiteItemsProjectionMap);
			qb.appendWhere(AdsDatabase.WebsiteItems._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		// Websites._ID is the BaseColumns "_id" column that both tables have, so this default
		// ordering also works for item queries.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = AdsDatabase.Websites._ID + " ASC";
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Ties the cursor to this URI so that the notifyChange calls in insert, update and delete
		// can prompt a re-query.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case WEBSITES:
			count = db.update(AdsDatabase.Websites.WEBSITE_TABLE_NAME, values, selection,
					selectionArgs);
			break;
		case WEBSITE_ID:
			// Same id-plus-selection clause as in delete: for table_website_items/3 with selection
			// "new_item=1", only row 3 changes, and only if new_item is 1.
			String websiteId = uri.getPathSegments().get(1);
			count = db.update(
					AdsDatabase.Websites.WEBSITE_TABLE_NAME,
					values,
					AdsDatabase.Websites._ID + "="
							+ websiteId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ITEMS:
			count = db.update(AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case ITEM_ID:
			String itemId = uri.getPathSegments().get(1);
			count = db.update(AdsDatabase.WebsiteItems.ITEMS_TABLE_NAME, values,
					AdsDatabase.WebsiteItems._ID + "="
							+ itemId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies on the URI that was passed in, so observers of the directory URI are not told
		// when an id URI is updated.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
