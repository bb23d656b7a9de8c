/*
 * Base class for the AgentService tests: each test gets a fresh LocalHttpServer, and every status
 * broadcast during the test is appended to one list. addAgent stores the supplier preference, runs
 * one add request synchronously through Robolectric's IntentService controller and returns the
 * newest status. rows, websites, items and images read the content provider back in _id order for
 * the assertions.
 */
package com.symeza.classifiednotifier;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.symeza.classifiednotifier.db.AdsDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sends a page URL to AgentService as the browser's agent item does, against a LocalHttpServer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentServiceTestBase {

    protected Context context;
    protected LocalHttpServer server;
    /**
     * Filled by AgentFixtures during the test; JUnit builds a new instance for each test, so the
     * list always starts empty.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = new LocalHttpServer();
        // Registered before any addAgent call, so no status is missed.
        AgentFixtures.collectStatuses(statuses);
    }

    @After
    public void stopServer() {
        // Runs after every test, including failing ones, so the server's port is freed each time.
        server.close();
    }

    /** Saves the supplier, runs the add and returns the last status broadcast. */
    protected int addAgent(String supplierKey, String url) {
        // commit writes synchronously, so the key is already stored when the service reads its
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("ads_provider_key", supplierKey).commit();
        Intent intent = new Intent(context, AgentService.class).putExtra("add_agent", true);
        // A null URL leaves the intent without data, which is how tests reach the missing-URL
        // case.
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        // create, handleIntent and destroy run the whole service lifecycle on the test thread
        // before returning.
        Robolectric.buildIntentService(AgentService.class, intent).create().handleIntent().destroy();
        // Runs work posted to the main looper, so statuses reported through it reach the list
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last status counts, and earlier ones from the same add are ignored; if no
        // status was collected, get(-1) throws IndexOutOfBoundsException.
        return statuses.get(statuses.size() - 1);
    }

    /** The given columns of every row, oldest first, joined by "|". */
    protected List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // Sorting by _id gives insertion order, and try-with-resources closes the cursor even when
        // an assertion later fails.
        try (Cursor c = context.getContentResolver().query(uri, columns, null, null, "_id")) {
            while (c.moveToNext()) {
                String[] values = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A NULL column reads as null, which String.join writes out as the text null.
                    values[i] = c.getString(i);
                }
                rows.add(String.join("|", values));
            }
        }
        return rows;
    }

    protected List<String> websites() {
        return rows(AdsDatabase.Websites.CONTENT_URI,
                "title", "description", "link", "rss_link", "content_key", "new_item");
    }

    protected List<String> items(String... columns) {
        return rows(AdsDatabase.WebsiteItems.CONTENT_URI, columns);
    }

    /** The stored image bytes of every item, oldest first (null where none). */
    protected List<byte[]> images() {
        List<byte[]> images = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(AdsDatabase.WebsiteItems.CONTENT_URI,
                new String[]{"image"}, null, null, "_id")) {
            while (c.moveToNext()) {
                // getBlob returns null for a NULL image column, giving the null entries the doc
                // comment describes.
                images.add(c.getBlob(0));
            }
        }
        return images;
    }

    protected static List<String> list(String... rows) {
        return Arrays.asList(rows);
    }
}
