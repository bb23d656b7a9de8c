/*
 * Robolectric tests for ItemsListActivity that seed websites and items through the app's content
 * provider, launch the activity with an intent extra, and read the list back as one compact
 * string. Each rendered row becomes its title, followed by * when the title is bold and + when the
 * favourite marker is visible, so a single comparison checks order, unread styling and favourites
 * together. Menu actions are fired through the toolbar. The main looper is idled after every
 * launch and action so that queued work has run before anything is asserted.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.classifiednotifier.db.AdsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemsListActivityTest {

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Inserts a website with new_item 1 and returns its _id as a string, taken from the last path
     * segment of the URI the insert returns; tests pass this id on to item() and to the activity's
     * _id extra.
     */
    static String website(String title) {
        ContentValues v = new ContentValues();
        v.put("new_item", 1);
        v.put("title", title);
        v.put("link", "http://127.0.0.1/" + title);
        return ctx().getContentResolver().insert(AdsDatabase.Websites.CONTENT_URI, v).getLastPathSegment();
    }

    /** Stores an item; items stored later have a higher _id, so they count as newer. */
    static void item(String webId, String title, int isNew, int favourite) {
        item(webId, title, isNew, favourite, "http://127.0.0.1/" + title);
    }

    /**
     * Inserts one item for the given website id. Description and publication date are built from
     * the title, the date part varying with the title's length, so rows differ without needing
     * extra arguments.
     */
    static void item(String webId, String title, int isNew, int favourite, String link) {
        ContentValues v = new ContentValues();
        v.put("website_id", webId);
        v.put("title", title);
        v.put("link", link);
        v.put("description", "About " + title);
        v.put("publication_date", "2024-01-0" + title.length());
        v.put("new_item", isNew);
        v.put("favourite_item", favourite);
        ctx().getContentResolver().insert(AdsDatabase.WebsiteItems.CONTENT_URI, v);
    }

    /**
     * Reads one integer column of the item whose title matches, taking the first row.
     * Precondition: such an item exists, since the moveToFirst result is not checked before
     * getInt.
     */
    static int intOf(String column, String title) {
        try (Cursor c = ctx().getContentResolver().query(AdsDatabase.WebsiteItems.CONTENT_URI,
                new String[]{column}, "title=?", new String[]{title}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts either a String or an Integer extra, because the activity is opened both by website _id
     * (a string) and by favourite_item (an int); any value that is not a String is cast to
     * Integer. setup() drives the activity to resumed, and idle() then runs work it posted.
     */
    private ItemsListActivity open(String extra, Object value) {
        Intent intent = new Intent(ctx(), ItemsListActivity.class);
        if (value instanceof String) intent.putExtra(extra, (String) value); else intent.putExtra(extra, (Integer) value);
        ItemsListActivity activity = Robolectric.buildActivity(ItemsListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Builds every adapter position with a fresh row (convertView null) rather than reading the
     * visible children, so rows past the screen are included too. Example: a bold, favourite row
     * titled x gives "x*+"; entries are joined by spaces and the result is trimmed.
     */
    private static String titles(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            b.append(title.getText()).append(title.getTypeface() == Typeface.DEFAULT_BOLD ? "*" : "")
                    .append(row.findViewById(R.id.favourite).getVisibility() == View.VISIBLE ? "+" : "").append(' ');
        }
        return b.toString().trim();
    }

    /**
     * Hands the condition to AgentFixtures.idleUntil and then asserts with assertEquals, so a
     * failure reports both the expected and the actual title strings.
     */
    private static void shows(String expected, ListView list) throws InterruptedException {
        AgentFixtures.idleUntil(() -> titles(list).equals(expected));
        assertEquals(expected, titles(list));
    }

    /**
     * Performs the toolbar menu item by id as a tap would, then idles so any reload posted by the
     * action has completed.
     */
    private static void menu(ItemsListActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void websiteItemsNewestFirstUnreadOnlyAndMarkAllRead() throws Exception {
        String web = website("Bikes");
        String other = website("Cars");
        item(web, "old", 0, 1);
        item(other, "car", 1, 0);
        item(web, "mid", 1, 0);
        item(web, "newest", 1, 0);
        ItemsListActivity activity = open("_id", web);
        ListView list = activity.findViewById(R.id.listView1);
        // new items bold (*), favourites starred (+)
        shows("newest* mid* old+", list);
        assertEquals("Bikes", ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.NoWebsiteItems).getVisibility());

        // After menu_read_also only the unread rows remain; menu_unread_only then brings all three
        // back.
        menu(activity, R.id.menu_read_also);
        shows("newest* mid*", list);
        menu(activity, R.id.menu_unread_only);
        shows("newest* mid* old+", list);

        // Marking as read clears the bold style in the list and new_item in the database for this
        // website only; car, on the other website, keeps new_item 1.
        menu(activity, R.id.menu_mark_as_read);
        shows("newest mid old+", list);
        assertEquals(0, intOf("new_item", "newest") + intOf("new_item", "mid"));
        assertEquals(1, intOf("new_item", "car"));

        // Clicking position 1 (mid) is expected to start ItemDetailActivity with the website id
        // and that list position as extras.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(web, started.getStringExtra("_id"));
        assertEquals(1, started.getIntExtra("position", -1));
    }

    @Test
    public void emptyWebsiteShowsNoAdsText() throws Exception {
        ItemsListActivity activity = open("_id", website("Empty"));
        TextView empty = activity.findViewById(R.id.NoWebsiteItems);
        AgentFixtures.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_ads), empty.getText().toString());
    }

    @Test
    public void favouritesListOnlyFavouritesOfAllWebsitesOrItsEmptyText() throws Exception {
        ItemsListActivity activity = open("favourite_item", 1);
        TextView empty = activity.findViewById(R.id.NoWebsiteItems);
        AgentFixtures.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_favourites), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());

        String a = website("A");
        String b = website("B");
        item(a, "fav1", 0, 1);
        item(a, "plain", 1, 0);
        item(b, "fav2", 1, 1);
        activity = open("favourite_item", 1);
        shows("fav2*+ fav1+", activity.findViewById(R.id.listView1));
        assertEquals(activity.getString(R.string.favourites), activity.getSupportActionBar().getTitle());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_mark_as_read).isVisible());
    }
}
