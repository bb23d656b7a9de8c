/*
 * Drives MainActivity under Robolectric and opens the browser fragment through the add button,
 * optionally storing a supplier in the default shared preferences first. Each test then works the
 * dialogs, the toolbar's agent and reload items, or the web view client, and checks the intents,
 * toasts, loaded URLs and fragment counts that follow. The helpers share the controller and
 * activity fields, and every openBrowser call replaces them, so idle, agentItem, find and count
 * always act on the most recently opened activity. Queued main-looper tasks and pending fragment
 * transactions must be flushed with idle before fragments or toasts are inspected.
 */
package com.symeza.classifiednotifier.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.symeza.classifiednotifier.AgentService;
import com.symeza.classifiednotifier.ClassifiedsSuppliersActivity;
import com.symeza.classifiednotifier.MainActivity;
import com.symeza.classifiednotifier.R;
import com.symeza.classifiednotifier.dialogs.DontShowAgainOkDialog;
import com.symeza.classifiednotifier.dialogs.OkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The browser as MainActivity's add button opens it, and the agent item with its status toasts. */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

    /**
     * The start page the browser should load, the value stored under ads_provider_key, and the
     * data the agent intent must carry.
     */
    private static final String SUPPLIER = "http://www.gumtree.com.au/";
    /**
     * Kept so a test can drive the activity lifecycle (pause, restart, recreate) after openBrowser
     * has returned.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Null stores nothing and leaves whatever the preferences already hold; commit writes
     * synchronously so MainActivity sees the value during setup. Returns whatever fragment sits in
     * container_body, cast to BrowserFragment.
     */
    private BrowserFragment openBrowser(String supplier) {
        if (supplier != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("ads_provider_key", supplier).commit();
        }
        // setup takes the activity through create, start, post-create, resume and visible, so the
        // toolbar menu and fragment manager are ready before the add button is pressed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.onAddMonitoredItemClicked();
        // The add button's fragment transaction and any dialogs it shows are only queued, so they
        // must run before findFragmentById can see the browser.
        idle();
        return (BrowserFragment) activity.getFragmentManager().findFragmentById(R.id.container_body);
    }

    private void idle() {
        // Runs posted main-looper tasks first and then any fragment transactions they committed;
        // in the reverse order, transactions committed by those tasks could stay pending.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
    }

    private MenuItem agentItem() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_agent);
    }

    /**
     * Matches the exact class, so subclasses don't count. Returns the first match, or null when
     * none is attached, which the tests use to assert that a dialog is absent.
     */
    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Counts exact-class matches, so a dialog duplicated by a lifecycle change shows as 2 instead
     * of being hidden behind find's first hit.
     */
    private int count(Class<? extends Fragment> type) {
        int n = 0;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            n += f.getClass() == type ? 1 : 0;
        }
        return n;
    }

    @Test
    public void withoutSupplierTheDialogAsksForOneAndTheChoiceIsLoaded() {
        BrowserFragment browser = openBrowser(null);
        OkDialog ask = find(OkDialog.class);
        assertEquals(activity.getString(R.string.classifieds_provider_msg), ask.getMessage());
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Pressing OK should start the supplier chooser for a result with SET_PROVIDER_REQUEST, so
        // the result can be routed back to the browser.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClassifiedsSuppliersActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(BrowserFragment.SET_PROVIDER_REQUEST, request.requestCode);

        // The supplier is written before the result is delivered, because the result intent
        // carries no data and the browser must then load the URL from preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ads_provider_key", SUPPLIER).commit();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(SUPPLIER, shadowOf(browser.getWebView()).getLastLoadedUrl());
        assertTrue(browser.getWebView().getSettings().getJavaScriptEnabled());
    }

    @Test
    public void agentItemSendsThePageToAgentServiceAndEachStatusIsToasted() {
        BrowserFragment browser = openBrowser(SUPPLIER);
        assertEquals(SUPPLIER, shadowOf(browser.getWebView()).getLastLoadedUrl());

        // The agent item must start AgentService with the current page as data and add_agent set,
        // and replace the item's view with a progress bar while the request runs.
        shadowOf(activity).clickMenuItem(R.id.menu_agent);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AgentService.class.getName(), service.getComponent().getClassName());
        assertEquals(SUPPLIER, service.getDataString());
        assertTrue(service.getBooleanExtra("add_agent", false));
        assertTrue(agentItem().getActionView() instanceof ProgressBar);

        // Paired by index: status 1 should toast agent_set, 2 agent_already_set, 3 url_not_valid,
        // 4 possible_connection_error, 6 setting_agent_failed and 11 setting_agent_fetching_error.
        int[] statuses = {1, 2, 3, 4, 6, 11};
        int[] texts = {R.string.agent_set, R.string.agent_already_set, R.string.url_not_valid,
                R.string.possible_connection_error, R.string.setting_agent_failed, R.string.setting_agent_fetching_error};
        for (int i = 0; i < statuses.length; i++) {
            // Action, default category and STATUS extra are built to match what the browser's
            // local receiver is expected to accept; idle delivers the broadcast before the toast
            // is read.
            Intent status = new Intent("com.symeza.classifiedsagent.BROADCAST").addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra("com.symeza.classifiedsagent.STATUS", statuses[i]);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(status);
            idle();
            assertEquals(activity.getString(texts[i]), ShadowToast.getTextOfLatestToast());
        }
        // Once the statuses have arrived, the progress bar must be gone from the item again.
        assertNull(agentItem().getActionView());
    }

    @Test
    public void offlineTheAgentItemOnlyToasts() {
        openBrowser(SUPPLIER);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With network info cleared for both wifi and mobile, the device looks offline, so the
        // agent item should only toast agent_err_lost_connection and start no service.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        shadowOf(activity).clickMenuItem(R.id.menu_agent);
        assertEquals(activity.getString(R.string.agent_err_lost_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void infoDialogStaysAwayOnceDontShowAgainIsTicked() {
        openBrowser(SUPPLIER);
        // The skip box is ticked before OK so the choice is saved; the second openBrowser builds a
        // new activity, which must not show the info dialog again.
        AlertDialog info = (AlertDialog) find(DontShowAgainOkDialog.class).getDialog();
        ((CheckBox) info.findViewById(R.id.skip)).setChecked(true);
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        openBrowser(SUPPLIER);
        assertNull(find(DontShowAgainOkDialog.class));
    }

    @Test
    public void eachDialogShowsOnceAfterLeavingAndReturningOrRotating() {
        // With no supplier, both the supplier OkDialog and the info DontShowAgainOkDialog are
        // shown. A stop and restart, and then a full recreate, must each leave exactly one of each
        // instead of adding copies.
        openBrowser(null);
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(1, count(OkDialog.class));
        assertEquals(1, count(DontShowAgainOkDialog.class));

        // recreate returns a new activity instance, so the field is replaced for the helpers; the
        // restored OkDialog must still carry its message.
        activity = controller.recreate().get();
        idle();
        assertEquals(1, count(OkDialog.class));
        assertEquals(1, count(DontShowAgainOkDialog.class));
        assertEquals(activity.getString(R.string.classifieds_provider_msg), find(OkDialog.class).getMessage());
    }

    @Test
    public void smsLinkWithoutAMessagingAppIsDropped() {
        WebView web = openBrowser(SUPPLIER).getWebView();
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, as
        // on a device with no messaging app; returning true still keeps the web view from loading
        // the sms link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:+123"));
    }

    @Test
    public void loadErrorShowsTheErrorPageAndReloadReturnsToTheSupplier() {
        WebView web = openBrowser(SUPPLIER).getWebView();
        // Simulates a host lookup failure on the start page: the client should load the bundled
        // error page and toast the error description.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "Host not found", SUPPLIER);
        assertEquals(BrowserFragment.ERROR_HTML_PATH, shadowOf(web).getLastLoadedUrl());
        assertEquals("Host not found", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.menu_reload);
        // With no history to go back to, the start page is loaded again.
        assertEquals(SUPPLIER, shadowOf(web).getLastLoadedUrl());
    }
}
