/*
 * Robolectric tests for ItemsListDeleteActivity, a checklist of websites that are deleted after a
 * confirmation dialog. Before each test, three websites are stored, each with one new item, then
 * the activity is built and the test waits until the list has three child rows. Rows are toggled
 * by item clicks, select-all is a checkbox used as a menu item's action view, and the accept item
 * opens the confirmation, whose buttons the tests press directly. Results are read back by
 * counting rows through the content resolver.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;

import com.symeza.classifiednotifier.db.AdsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class ItemsListDeleteActivityTest {

    private ContentResolver resolver;
    private ActivityController<ItemsListDeleteActivity> controller;
    private ItemsListDeleteActivity activity;
    private ListView list;

    @Before
    public void threeWebsitesWithOneItemEach() throws Exception {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 1; i <= 3; i++) {
            ContentValues site = new ContentValues();
            site.put("new_item", 0);
            site.put("title", "site " + i);
            site.put("link", "http://127.0.0.1/" + i);
            Uri uri = resolver.insert(AdsDatabase.Websites.CONTENT_URI, site);
            ContentValues item = new ContentValues();
            item.put("new_item", 1);
            item.put("title", "item " + i);
            item.put("website_id", uri.getLastPathSegment());
            item.put("favourite_item", 0);
            resolver.insert(AdsDatabase.WebsiteItems.CONTENT_URI, item);
        }
        controller = Robolectric.buildActivity(ItemsListDeleteActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.deleteList);
        // Waits for three child views, because rowBox() and the later getChildAt calls read the
        // on-screen children.
        AgentFixtures.idleUntil(() -> list.getChildCount() == 3);
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Reads the checkbox of a visible child, so the position must be on screen; this holds for
     * three rows.
     */
    private CheckBox rowBox(int position) {
        return (CheckBox) list.getChildAt(position).findViewById(R.id.list_item_checkbox);
    }

    /**
     * Idles after the click so that checkbox and menu visibility updates are applied before the
     * next assertion.
     */
    private void click(int position) {
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every row at the URI, with no selection.
     */
    private int count(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Selects the accept item and idles, then takes the most recent dialog, which is expected to
     * be the confirmation AlertDialog.
     */
    private AlertDialog confirm() {
        activity.onOptionsItemSelected(menuItem(R.id.menu_accept));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkedRowsAreDeletedWithTheirItemsAfterYes() throws Exception {
        CheckBox selectAll = (CheckBox) menuItem(R.id.menu_select_all).getActionView();
        assertFalse(menuItem(R.id.menu_accept).isVisible());
        click(0);
        click(2);
        assertTrue(menuItem(R.id.menu_accept).isVisible());
        assertFalse(selectAll.isChecked());
        click(1);
        assertTrue(selectAll.isChecked());
        click(1);
        assertFalse(selectAll.isChecked());
        // a recycled row view shows the state of the row it is bound to
        CheckBox recycled = (CheckBox) list.getAdapter().getView(1, list.getChildAt(0), list)
                .findViewById(R.id.list_item_checkbox);
        assertFalse(recycled.isChecked());
        // A fresh row for position 0 still shows as checked, so the test expects checked state to
        // be kept per position rather than in the row views.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.list_item_checkbox)).isChecked());

        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AgentFixtures.idleUntil(() -> activity.isFinishing());
        Cursor left = resolver.query(AdsDatabase.Websites.CONTENT_URI, null, null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("site 2", left.getString(left.getColumnIndex("title")));
        left.close();
        assertEquals(1, count(AdsDatabase.WebsiteItems.CONTENT_URI));
    }

    @Test
    public void selectAllChecksEveryRowAndNoDeletesNothing() throws Exception {
        CheckBox selectAll = (CheckBox) menuItem(R.id.menu_select_all).getActionView();
        selectAll.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            assertTrue(rowBox(i).isChecked());
        }
        assertTrue(menuItem(R.id.menu_accept).isVisible());

        confirm().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(3, count(AdsDatabase.Websites.CONTENT_URI));
        assertEquals(3, count(AdsDatabase.WebsiteItems.CONTENT_URI));

        selectAll.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rowBox(1).isChecked());
        assertFalse(menuItem(R.id.menu_accept).isVisible());
    }

    @Test
    public void activityDestroyedDuringTheDeletionTakesItsDialogAlong() throws Exception {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        click(0);
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(AdsDatabase.Websites.CONTENT_URI));
    }
}
