/*
 * Gives the tests one Robolectric application context and helpers that prepare what the app reads:
 * its static flags, network state through the shadow ConnectivityManager, default preferences, and
 * website and item rows inserted through the provider. Other helpers observe results, by
 * collecting broadcast statuses or polling the main looper until a condition holds. All helpers
 * use the same application context, so state persists from call to call within a test.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.symeza.classifiednotifier.AdsNotifierApplication;
import com.symeza.classifiednotifier.db.AdsDatabase;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared set-up for the agents list, refresh, schedule and provider tests: network state, rows, preferences. */
final class AgentFixtures {

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's flags and LocalBroadcastManager (bound to the first test's context) are static. */
    static void resetApp() {
        // Clearing the singleton field makes the next getInstance bind to the current test's
        // context.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        AdsNotifierApplication.getInstance().setWebsiteListActivityOpen(false);
        AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
    }

    /** Adds the status of every AgentService broadcast to statuses. */
    static void collectStatuses(final List<Integer> statuses) {
        IntentFilter filter = new IntentFilter("com.symeza.classifiedsagent.BROADCAST");
        // With CATEGORY_DEFAULT in the filter, broadcasts that carry that category still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(ctx()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a broadcast that carried no status extra.
                statuses.add(intent.getIntExtra("com.symeza.classifiedsagent.STATUS", -1));
            }
        }, filter);
    }

    /** Loaders query on a background thread: idle the main looper until their result is in. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds with a 10 ms sleep each, about five seconds, before the final
        // assertion decides.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // Checked once more so that a timeout fails with an assertion instead of returning
        // silently.
        assertTrue(done.getAsBoolean());
    }

    static void net(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are always set, so net(true, false) means Wi-Fi connected and mobile
        // disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    private static NetworkInfo info(int type, boolean up) {
        // Subtype 0 and available true; both the detailed state and the plain state follow up.
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    static void pref(String key, String value) {
        // commit writes synchronously, so the value is visible to the code under test at once.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putString(key, value).commit();
    }

    static long website(String title, String rssLink, int newItem) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("link", "http://127.0.0.1/" + title);
        v.put("rss_link", rssLink);
        v.put("content_key", "");
        v.put("new_item", newItem);
        Uri uri = ctx().getContentResolver().insert(AdsDatabase.Websites.CONTENT_URI, v);
        // The provider returns the new row's URI, whose last segment is the row id; for example, a
        // URI ending in /7 gives 7.
        return Long.parseLong(uri.getLastPathSegment());
    }

    static void item(long websiteId, String title, String link, int newItem) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("link", link);
        v.put("website_id", websiteId);
        v.put("new_item", newItem);
        // Items start as not favourite, so favourites queries find none unless a test marks one.
        v.put("favourite_item", 0);
        ctx().getContentResolver().insert(AdsDatabase.WebsiteItems.CONTENT_URI, v);
    }

    /**
     * Calling this without args gives an empty array, which suits a selection with no
     * placeholders.
     */
    static int count(Uri uri, String selection, String... args) {
        android.database.Cursor c = ctx().getContentResolver().query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
