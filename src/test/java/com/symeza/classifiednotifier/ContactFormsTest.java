/*
 * Checks two menus that each show a fragment whose WebView loads a contact form: report-a-problem
 * in MainActivity and supplier-request in ClassifiedsSuppliersActivity. It also checks that the
 * form's WebViewClient consumes an sms link even when no app can handle it. The helpers settle the
 * main looper and pending fragment transactions, then pull the WebView out of the fragment in the
 * given container.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactFormsTest {

    private static WebView shownWebView(Activity activity, int container) {
        // Without idling and running pending transactions, the fragment added by the menu click
        // might not be in the container yet.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        Fragment shown = activity.getFragmentManager().findFragmentById(container);
        // The cast assumes the shown fragment's layout holds a WebView under mainWebView.
        return (WebView) shown.getView().findViewById(R.id.mainWebView);
    }

    private static String loadedUrl(Activity activity, int container) {
        return shadowOf(shownWebView(activity, container)).getLastLoadedUrl();
    }

    private static MainActivity reportProblem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_report_problem));
        return activity;
    }

    @Test
    public void reportProblemLoadsTheContactForm() {
        MainActivity activity = reportProblem();
        assertEquals("https://www.app-vendor.example/contact.html", loadedUrl(activity, R.id.container_body));
        // The action bar title switches to the form's title.
        assertEquals("Report a problem", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void supplierRequestMenuLoadsTheContactForm() {
        // A saved country lets the activity open on its supplier list instead of the country
        // prompt.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("countries_list", "US").commit();
        ClassifiedsSuppliersActivity activity =
                Robolectric.buildActivity(ClassifiedsSuppliersActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.menu_supplier_request);
        assertEquals("https://www.vendor-site.example/contact.html", loadedUrl(activity, R.id.fragment_container));
    }

    @Test
    public void smsLinkWithoutAMessagingAppIsDropped() {
        WebView web = shownWebView(reportProblem(), R.id.container_body);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // getting true back shows the client handled the sms link without that failure escaping.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:+123"));
    }
}
