/*
 * Drives AgentContentProvider through the ContentResolver and also directly. The first test reads,
 * updates and deletes fixture rows by table and row URI, then checks the change notifications and
 * expects calls on an unmatched URI to throw. The second test writes old-schema databases by hand
 * for versions one to four and checks that the provider still reads their rows, with the later
 * columns present.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.symeza.classifiednotifier.db.AdsDatabase;
import com.symeza.classifiednotifier.db.AgentContentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The content provider's URI shapes, CRUD, notifications and upgrades to version 5. */
@RunWith(RobolectricTestRunner.class)
public class AgentContentProviderTest {

    private static final Uri SITES = AdsDatabase.Websites.CONTENT_URI;
    private static final Uri ITEMS = AdsDatabase.WebsiteItems.CONTENT_URI;

    /**
     * Reads the first row's title and closes the cursor, so callers can pass a fresh query inline;
     * the cursor must hold at least one row.
     */
    private static String title(Cursor c) {
        c.moveToFirst();
        String title = c.getString(c.getColumnIndexOrThrow("title"));
        c.close();
        return title;
    }

    @Test
    public void crudOnBothTablesAndRowUrisNotifiesAndRejectsUnknownUris() {
        ContentResolver cr = AgentFixtures.ctx().getContentResolver();
        final List<Uri> changed = new ArrayList<>();
        // Observes the whole authority including descendants, so notifications for both table and
        // row URIs land in changed.
        cr.registerContentObserver(Uri.parse("content://" + AdsDatabase.AUTHORITY), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });

        long site = AgentFixtures.website("one", "http://127.0.0.1/one.xml", 0);
        AgentFixtures.item(site, "first", "http://127.0.0.1/1", 1);
        Uri siteUri = ContentUris.withAppendedId(SITES, site);
        // The fixture returns nothing for the item, so the item's id is found by querying its
        // website.
        Cursor items = cr.query(ITEMS, null, "website_id=?", new String[] { "" + site }, null);
        assertEquals(1, items.getCount());
        items.moveToFirst();
        Uri itemUri = ContentUris.withAppendedId(ITEMS, items.getLong(items.getColumnIndexOrThrow("_id")));
        items.close();
        assertEquals("one", title(cr.query(siteUri, null, null, null, null)));
        assertEquals("first", title(cr.query(itemUri, null, null, null, null)));

        ContentValues v = new ContentValues();
        v.put("title", "renamed");
        assertEquals(1, cr.update(siteUri, v, null, null));
        // The row URI and the selection combine: the item still has new_item 1, so exactly one row
        // changes.
        assertEquals(1, cr.update(itemUri, v, "new_item=?", new String[] { "1" }));
        // No item has new_item 0, so a table-wide update with this selection touches nothing.
        assertEquals(0, cr.update(ITEMS, v, "new_item=?", new String[] { "0" }));
        assertEquals("renamed", title(cr.query(SITES, null, "_id=?", new String[] { "" + site }, null)));
        assertEquals("renamed", title(cr.query(itemUri, null, null, null, null)));

        assertEquals(1, cr.delete(itemUri, null, null));
        assertEquals(1, cr.delete(siteUri, "title=?", new String[] { "renamed" }));
        // Both tables are empty by now, because the site and its only item were deleted through
        // their row URIs.
        assertEquals(0, cr.delete(SITES, null, null) + cr.delete(ITEMS, null, null));
        // The main looper is idled so that any notification still queued on it reaches changed
        // before the check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed.contains(siteUri) && changed.contains(itemUri) && changed.contains(ITEMS));

        Uri unknown = Uri.parse("content://" + AdsDatabase.AUTHORITY + "/table_other");
        // Op 1 inserts into a row URI rather than the unknown one, so inserting into a single row
        // must be rejected too.
        for (int op = 0; op < 4; op++) {
            try {
                if (op == 0) cr.query(unknown, null, null, null, null);
                if (op == 1) cr.insert(siteUri, v);
                if (op == 2) cr.update(unknown, v, null, null);
                if (op == 3) cr.delete(unknown, null, null);
                fail("operation " + op + " accepted " + unknown);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void upgradeFromVersionsOneToFourLeavesTheVersionFiveColumns() {
        for (int version = 1; version <= 4; version++) {
            // Each pass starts with no database file, so the previous pass's upgraded database
            // cannot carry into this one.
            File file = AgentFixtures.ctx().getDatabasePath("ads_agent.db");
            AgentFixtures.ctx().deleteDatabase("ads_agent.db");
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Version 4 adds content_key to websites; on items, version 2 adds favourite_item and
            // version 3 adds visible_in_unread, so version 1 has neither.
            old.execSQL("CREATE TABLE table_websites(_id INTEGER PRIMARY KEY AUTOINCREMENT, new_item INTEGER NOT NULL,"
                    + " title TEXT, link TEXT, rss_link TEXT, description TEXT, pub_date TEXT"
                    + (version >= 4 ? ", content_key TEXT DEFAULT ''" : "") + ")");
            old.execSQL("CREATE TABLE table_website_items(_id INTEGER PRIMARY KEY AUTOINCREMENT, new_item INTEGER NOT NULL,"
                    + " title TEXT, link TEXT, description TEXT, publication_date TEXT, website_id INTEGER NOT NULL"
                    + (version >= 2 ? ", favourite_item INTEGER DEFAULT 0" : "")
                    + (version >= 3 ? ", visible_in_unread INTEGER DEFAULT 0" : "") + ")");
            old.execSQL("INSERT INTO table_websites(new_item, title) VALUES (1, 'old site')");
            old.execSQL("INSERT INTO table_website_items(new_item, title, website_id) VALUES (1, 'old item', 1)");
            // setVersion stores the file's user_version, marking it as this old schema version.
            old.setVersion(version);
            old.close();

            AgentContentProvider provider = Robolectric.buildContentProvider(AgentContentProvider.class).create().get();
            // a null projection names every version 5 column of the projection maps
            assertEquals("old site", title(provider.query(SITES, null, null, null, null)));
            Cursor item = provider.query(ITEMS, null, null, null, null);
            item.moveToFirst();
            assertEquals("v" + version, "old item", item.getString(item.getColumnIndexOrThrow("title")));
            // Where the old schema lacked these columns, the existing row must come back with 0;
            // later schemas already default to 0.
            assertEquals(0, item.getInt(item.getColumnIndexOrThrow("favourite_item")));
            assertEquals(0, item.getInt(item.getColumnIndexOrThrow("visible_in_unread")));
            // No old schema has image, so the pre-existing item must report it as null.
            assertTrue(item.isNull(item.getColumnIndexOrThrow("image")));
            item.close();
        }
    }
}
