/*
 * Runs MainActivity under Robolectric to check the agents list built from the websites table and
 * the long-press delete of one website. Each test resets the app through AgentFixtures and inserts
 * websites and items straight into the content provider. It then waits with idleUntil for the
 * list's cursor adapter to catch up, because the list loads and refreshes asynchronously.
 * Assertions read rendered row views, toolbar menu visibility, shown dialogs, started services,
 * table counts and posted notifications.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.classifiednotifier.db.AdsDatabase;
import com.symeza.classifiednotifier.fragments.AgentsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The start (the agents list) and the long-press delete, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AgentsListTest {

    @Before
    public void setUp() {
        AgentFixtures.resetApp();
        AgentFixtures.net(true, false);
    }

    /**
     * Returns only once the adapter holds a cursor, so callers can read counts without racing the
     * first load.
     */
    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        AgentFixtures.idleUntil(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
        return activity;
    }

    private static TextView title(ListView list, int position) {
        // Builds a fresh row view with no recycled view, so its text and typeface reflect the
        // current cursor row.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title);
    }

    @Test
    public void startListsWebsitesWithTheirNewFlagAndShowsWhatsNewOncePerVersion() throws Exception {
        MainActivity activity = start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoWebsites).getVisibility());
        assertFalse(menu.findItem(R.id.menu_delete).isVisible());
        // With an empty database, the first start shows exactly one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Inserted while the activity is already open; the list must pick up these rows without a
        // restart.
        long alpha = AgentFixtures.website("alpha", "http://127.0.0.1/a.xml", 1);
        AgentFixtures.item(alpha, "a1", "http://127.0.0.1/a1", 1);
        AgentFixtures.website("beta", "http://127.0.0.1/b.xml", 0);
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        AgentFixtures.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // alpha has one item flagged new, so its title shows the count in parentheses and is bold;
        // beta has new flag 0 and shows only its name.
        assertEquals("alpha (1)", title(list, 0).getText().toString());
        assertEquals(Typeface.BOLD, title(list, 0).getTypeface().getStyle());
        assertEquals("beta", title(list, 1).getText().toString());
        // Passes whether beta's row has no typeface at all or a non-bold one.
        assertFalse(title(list, 1).getTypeface() != null && title(list, 1).getTypeface().isBold());
        // Once rows exist, the empty-list text hides and the delete menu item appears.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.NoWebsites).getVisibility());
        assertTrue(menu.findItem(R.id.menu_delete).isVisible());

        // the refresh item starts AgentService
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refresh_ads));
        assertEquals(AgentService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // A second start within the same test; the shown-dialog count staying at 1 means the
        // dialog is not shown a second time.
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void longPressDeleteRemovesTheWebsiteItsItemsAndItsNotification() throws Exception {
        final long alpha = AgentFixtures.website("alpha", "http://127.0.0.1/a.xml", 1);
        AgentFixtures.item(alpha, "a1", "http://127.0.0.1/a1", 1);
        long beta = AgentFixtures.website("beta", "http://127.0.0.1/b.xml", 0);
        AgentFixtures.item(beta, "b1", "http://127.0.0.1/b1", 0);
        MainActivity activity = start();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the website id cast to int, the same key the delete is expected
        // to cancel.
        nm.notify((int) alpha, new Notification());

        AgentsFragment fragment = (AgentsFragment) activity.getFragmentManager().findFragmentById(R.id.container_body);
        // Position 0 and row id alpha; this context info hands the fragment the row id without a
        // real long press.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, alpha);
        // The selected item is a RoboMenuItem with id 0 whose only override returns the context
        // info above.
        fragment.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        // Waits until the list has dropped to beta alone before checking the tables.
        AgentFixtures.idleUntil(() -> list.getAdapter().getCount() == 1);

        assertEquals(0, AgentFixtures.count(AdsDatabase.Websites.CONTENT_URI, "_id=?", "" + alpha));
        // The delete also removes the website's items, while beta's item is left in place.
        assertEquals(0, AgentFixtures.count(AdsDatabase.WebsiteItems.CONTENT_URI, "website_id=?", "" + alpha));
        assertEquals(1, AgentFixtures.count(AdsDatabase.WebsiteItems.CONTENT_URI, "website_id=?", "" + beta));
        assertEquals(1, list.getAdapter().getCount());
        // The notification posted under alpha's id is gone after the delete.
        assertNull(shadowOf(nm).getNotification((int) alpha));
    }
}
