/*
 * Robolectric tests of a single AgentService refresh pass against an RSS feed served by
 * LocalHttpServer. setUp resets app state through AgentFixtures, sets the network flags, stores
 * one website whose feed lists a, b and c, stores item c as already known, and hands the statuses
 * list to AgentFixtures.collectStatuses. refresh() clears that list, builds the intent service and
 * calls onHandleIntent directly on the test thread, then idles the main looper. titles() reads the
 * website's items in insert order, and notification() takes notification id 1 and cancels all
 * notifications so the next check starts empty.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.symeza.classifiednotifier.db.AdsDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AgentService.refreshFeeds against feeds on a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    private LocalHttpServer server;
    private long site;
    /**
     * Status values the tests compare against fixed lists; refresh() clears it first, so each
     * comparison covers one pass only.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AgentFixtures.resetApp();
        AgentFixtures.net(false, true);
        server = new LocalHttpServer();
        site = AgentFixtures.website("site", feed("a", "b", "c"), 0);
        // With c already stored under the same link, a refresh of feed a, b, c is expected to add
        // only b and then a after it, giving c, b, a.
        AgentFixtures.item(site, "c", server.url("/c"), 0);
        AgentFixtures.collectStatuses(statuses);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Serves an RSS feed whose items (newest first) link to /title on the server. */
    private String feed(String... titles) {
        StringBuilder xml = new StringBuilder("<rss version=\"2.0\"><channel><title>site</title>");
        for (String t : titles) {
            xml.append("<item><title>").append(t).append("</title><link>").append(server.url("/" + t))
                    .append("</link><description>about ").append(t).append("</description></item>");
        }
        return server.serve("/feed.xml", "application/rss+xml", xml.append("</channel></rss>").toString());
    }

    private void refresh() {
        statuses.clear();
        Intent intent = new Intent(AgentFixtures.ctx(), AgentService.class);
        Robolectric.buildIntentService(AgentService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> titles() {
        Cursor c = AgentFixtures.ctx().getContentResolver().query(AdsDatabase.WebsiteItems.CONTENT_URI,
                new String[] { "title" }, "website_id=?", new String[] { "" + site }, "_id ASC");
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) AgentFixtures.ctx().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        nm.cancelAll();
        return n;
    }

    @Test
    public void refreshStoresNewItemsFlagsTheWebsiteAndNotifies() {
        AgentFixtures.pref("notifications_ringtone_key", "content://media/internal/audio/media/7");
        PreferenceManager.getDefaultSharedPreferences(AgentFixtures.ctx()).edit()
                .putBoolean("notifications_vibrate_key", false).commit();
        refresh();
        assertEquals(Arrays.asList("c", "b", "a"), titles());
        assertEquals(1, AgentFixtures.count(AdsDatabase.Websites.CONTENT_URI, "_id=? AND new_item=1", "" + site));
        assertEquals(Arrays.asList(8, 7, 10), statuses);
        Notification n = notification();
        assertEquals("content://media/internal/audio/media/7", String.valueOf(n.sound));
        assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        Intent open = intents[intents.length - 1];
        assertEquals(ItemsListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("" + site, open.getStringExtra("_id"));
    }

    @Test
    public void listOnScreenSettingsConnectionAndSwitchOffHoldTheRefreshBack() {
        AdsNotifierApplication.getInstance().setWebsiteListActivityOpen(true);
        refresh();
        assertEquals(3, titles().size());
        assertNull(notification());
        AdsNotifierApplication.getInstance().setWebsiteListActivityOpen(false);

        PreferenceManager.getDefaultSharedPreferences(AgentFixtures.ctx()).edit()
                .putBoolean("notifications_enabled_key", false).commit();
        feed("d", "a", "b", "c");
        refresh();
        assertEquals(Arrays.asList("c", "b", "a", "d"), titles());
        assertEquals(Arrays.asList(8, 7, 10), statuses);
        assertNull(notification());

        // Wi-Fi only, mobile data only: nothing fetched
        AgentFixtures.pref("enabled", "2");
        feed("e", "d", "a", "b", "c");
        refresh();
        assertEquals(4, titles().size());
        assertEquals(Arrays.asList(8, 7), statuses);

        // refreshing switched off: nothing at all
        AgentFixtures.pref("enabled", "0");
        AdsNotifierApplication.getInstance().setRefreshingEnabled(false);
        refresh();
        assertEquals(4, titles().size());
        assertEquals(Arrays.<Integer>asList(), statuses);
    }
}
