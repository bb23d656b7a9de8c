/*
 * Hosts an in-app browser for the classifieds provider stored in the default shared preferences,
 * and lets the user turn the page being viewed into an agent. On every start it registers a
 * ResponseReceiver and loads the provider site, or asks the user to choose a provider first. It
 * also adds an info dialog unless a stored skip setting is true. The add-agent menu item sends the
 * current URL to AgentService and shows a spinner until colapseActionView restores the item. The
 * web view client keeps the reload and cancel items in step with loading, swaps failed pages for a
 * bundled error page and routes tel:, sms: and http(s) links.
 */
package com.symeza.classifiednotifier.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.symeza.classifiednotifier.AdsNotifierApplication;
import com.symeza.classifiednotifier.AgentService;
import com.symeza.classifiednotifier.IActionViewHelper;
import com.symeza.classifiednotifier.R;
import com.symeza.classifiednotifier.dialogs.DontShowAgainOkDialog;
import com.symeza.classifiednotifier.dialogs.IConfirmation;
import com.symeza.classifiednotifier.dialogs.OkDialog;
import com.symeza.classifiednotifier.helper.ConnectivityHelper;
import com.symeza.classifiednotifier.parsers.ContentParser;
import com.symeza.classifiednotifier.parsers.ContentParserFactory;
import com.symeza.classifiednotifier.receivers.ResponseReceiver;
import com.symeza.classifiednotifier.testmode.TestUrlGenerator;
import com.symeza.classifiednotifier.web.IWebViewHelper;
import com.symeza.classifiednotifier.web.WebConfigurator;

/**
 * This fragment allows to browse the website of the selected classifieds provider. User is able
 * to add an agent from the web site itself.
 */
public class BrowserFragment extends Fragment implements IWebViewHelper, IConfirmation, IActionViewHelper {

    // Request code for choosing the classifieds provider
    public static final int SET_PROVIDER_REQUEST = 0;
    /**
     * The reload action compares mWebView's URL with this path to tell that the error page is
     * showing.
     */
    public static final String ERROR_HTML_PATH = "file:///android_res/raw/error.html";
    private static final String ADS_PROVIDER_KEY = "ads_provider_key";
    private WebView mWebView;
    private ProgressBar progressBar;
    private ConnectivityHelper connectivityHelper;
    private ResponseReceiver responseReceiver;
    private IntentFilter intentFilter;
    private MenuItem addAgentMenuItem;
    private MenuItem reloadMenuItem;
    private MenuItem cancelMenuItem;
    private OnSupplierChooiceListener listener;

    /**
     * Reads the provider URL stored under "ads_provider_key". When none is stored, or the value
     * equals the no_ads_provider string, it shows a dialog asking for a provider instead of
     * loading anything. Otherwise it sets the user agent from that provider's parser, swaps the
     * URL for a TestUrlGenerator one in test mode, and loads it. confirm and canceled handle the
     * dialog's answer, and onActivityResult calls this again once a provider has been chosen.
     */
    private void loadApropriateWebsite() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String url = sharedPref.getString(ADS_PROVIDER_KEY,
                getResources().getString(R.string.no_ads_provider));
        if (url.equals(getResources().getString(R.string.no_ads_provider))) {
            OkDialog dialog = new OkDialog();
            dialog.setTitle(getResources().getString(R.string.classifieds_provider_title));
            dialog.setMessage(getResources().getString(R.string.classifieds_provider_msg));
            dialog.setConfirmaton(this);
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            // A dialog still showing from an earlier start is replaced, so only one is shown.
            Fragment shown = getActivity().getFragmentManager().findFragmentByTag("provider");
            if (shown != null) {
                ft.remove(shown);
            }
            ft.add(dialog, "provider");
            // commitAllowingStateLoss does not throw if the activity has already saved its state,
            // but the dialog can then be lost if the activity is recreated.
            ft.commitAllowingStateLoss();
        } else {
            ContentParser contentParser = getContentParserFactory()
                    .createParserByAdsProvider(getActivity());
            if (contentParser.shouldDisplayWarning()) {
            }
            WebConfigurator conf = new WebConfigurator();
            conf.setMobileUserAgent(contentParser.getIsMobileUserAgent());
            conf.configureWebView(mWebView.getSettings());
            // Test mode is read from the application object on each load, so a change takes effect
            // on the next load.
            if (AdsNotifierApplication.getInstance().isTestModeEnabled()) {
                TestUrlGenerator test = new TestUrlGenerator(getActivity());
                url = test.getTestUrl(url);
            }
            mWebView.loadUrl(url);
        }
    }

    public ContentParserFactory getContentParserFactory() {
        return new ContentParserFactory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public ConnectivityHelper getConnectivityHelper() {
        return connectivityHelper;
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads require the host to implement OnSupplierChooiceListener; any
        // other host makes the cast throw ClassCastException.
        listener = (OnSupplierChooiceListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnSupplierChooiceListener) context;
    }

    @Override
    public void loadConnectionErrorHtml() {
        mWebView.loadUrl(ERROR_HTML_PATH);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_activity_layout_no_ads, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        // This enables cookies through the process-wide CookieManager, so it applies beyond this
        // one web view.
        CookieManager.getInstance().setAcceptCookie(true);
        mWebView = (WebView) view.findViewById(R.id.mainWebView);
        mWebView.setWebViewClient(new ModifiedWebViewClient());
        mWebView.setWebChromeClient(new ModifiedWebChromeClient());
        connectivityHelper = new ConnectivityHelper(getActivity());

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The cast requires an AppCompatActivity host with a support action bar set.
        activity.getSupportActionBar().setTitle(getString(R.string.browser));
        intentFilter = new IntentFilter(
                ResponseReceiver.Constants.BROADCAST_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // A fresh ResponseReceiver bound to this fragment is registered on each start and
        // unregistered in onStop, so its broadcasts arrive only while the fragment is started.
        responseReceiver = new ResponseReceiver(getActivity(), this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(responseReceiver,
                intentFilter);
        // Runs on every start, so returning to this fragment reloads the provider's start page or
        // shows the provider dialog again.
        loadApropriateWebsite();
        // Unless "skipMessage" in "ShowAgainPref" is true, the info dialog is added on every
        // start, in place of one still showing from an earlier start.
        boolean skipDialog = getActivity().getSharedPreferences(DontShowAgainOkDialog.PREFS_NAME,
                Context.MODE_PRIVATE).getBoolean(DontShowAgainOkDialog.SKIP_DIALOG_SETTING, false);
        if (!skipDialog) {
            DontShowAgainOkDialog fragment = new DontShowAgainOkDialog();
            fragment.setOnlyOk(true);
            fragment.setTitle(getString(R.string.info));
            fragment.setMessage(getString(R.string.sorted_by_date_assurance));
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment shown = getFragmentManager().findFragmentByTag("info");
            if (shown != null) {
                ft.remove(shown);
            }
            ft.add(fragment, "info").commit();

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (responseReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(responseReceiver);
            // Clearing the field makes a second onStop without an onStart do nothing.
            responseReceiver = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_main, menu);
        // These items exist only once the options menu is created; the web view client and
        // colapseActionView use them.
        addAgentMenuItem = menu.findItem(R.id.menu_agent);
        reloadMenuItem = menu.findItem(R.id.menu_reload);
        cancelMenuItem = menu.findItem(R.id.menu_cancel);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_agent:
                if (connectivityHelper.isOnline()) {
                    String url = mWebView.getUrl();
                    if (url != null) {
                        Intent serviceIntent = getAgentServiceIntent(url);
                        // App-wide refreshing is switched off before the service is started.
                        AdsNotifierApplication.getInstance().setRefreshingEnabled(false);

                        // A white indeterminate spinner replaces the add-agent item while the
                        // agent is being added; colapseActionView removes it again.
                        ProgressBar bar = new ProgressBar(getActivity());
                        bar.getIndeterminateDrawable().setColorFilter(Color.WHITE,
                                PorterDuff.Mode.SRC_IN);
                        MenuItemCompat.setActionView(addAgentMenuItem, bar);
                        MenuItemCompat.expandActionView(addAgentMenuItem);

                        getActivity().startService(serviceIntent);
                    } else {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.url_not_valid), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.agent_err_lost_connection),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_reload:
                // With no URL yet, the provider site is loaded. While the error page is shown and
                // the device is online, the view goes back to the page before it, or loads the
                // provider site if there is no history; offline, nothing happens. Any other page
                // is reloaded.
                if (mWebView.getUrl() != null) {
                    if (mWebView.getUrl().equals(ERROR_HTML_PATH)) {
                        if (connectivityHelper.isOnline()) {
                            if (mWebView.canGoBack()) {
                                mWebView.goBack();
                            } else {
                                loadApropriateWebsite();
                            }
                        }
                    } else {
                        mWebView.reload();
                    }
                } else {
                    loadApropriateWebsite();
                }
                break;
            case R.id.menu_cancel:
                mWebView.stopLoading();
                break;
            case R.id.menu_home_page:
                loadApropriateWebsite();
                break;
        }
        // Handled items still reach the base call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * AgentService receives the page URL as the intent's data, with the "add_agent" extra set to
     * true.
     */
    public Intent getAgentServiceIntent(String url) {
        Intent serviceIntent = new Intent(getActivity(), AgentService.class);
        serviceIntent.putExtra("add_agent", true);
        serviceIntent.setData(Uri.parse(url));
        return serviceIntent;
    }

    @Override
    public void confirm() {
        // OK on the provider dialog asks the host to let the user pick a provider;
        // onActivityResult reloads once the SET_PROVIDER_REQUEST result comes back OK.
        listener.onSupplierChoiceRequested();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK for the provider request leaves the page unloaded and
        // only shows a toast.
        if (requestCode == SET_PROVIDER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                loadApropriateWebsite();
            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.you_have_to_select), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void canceled() {
        Toast.makeText(getActivity(),
                getResources().getString(R.string.you_have_to_select), Toast.LENGTH_SHORT).show();
        // Cancelling the provider dialog closes the host activity after the toast.
        getActivity().finish();
    }

    @Override
    public void colapseActionView() {
        // Null until onCreateOptionsMenu has run; collapsing and clearing the action view brings
        // back the plain menu item in place of the spinner.
        if (addAgentMenuItem != null) {
            MenuItemCompat.collapseActionView(addAgentMenuItem);
            MenuItemCompat.setActionView(addAgentMenuItem, null);
        }
    }

    @Override
    public void expandActionView() {

    }

    @Override
    public void confirm(String extras) {
    }

    public interface OnSupplierChooiceListener {
        void onSupplierChoiceRequested();
    }

    /**
     * Handles tel: and sms: links, keeps http(s) navigation inside the web view and ignores
     * other schemes.
     */
    private class ModifiedWebViewClient extends WebViewClient {
        private static final String TAG = "ModifiedWebViewClient";

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.INVISIBLE);
            setRefreshMenuItemVisible(true);
            Log.d(TAG, "Curent url: " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            setRefreshMenuItemVisible(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // An SSL handshake failure leaves the current page, progress bar and menu items as
            // they are, with no error page and no toast.
            if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
                return;
            }
            loadConnectionErrorHtml();
            progressBar.setVisibility(View.INVISIBLE);
            setRefreshMenuItemVisible(true);
            // The fragment may already be detached when this callback arrives, so the toast needs
            // a non-null activity.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Reload and cancel are never visible together: cancel shows while a page loads, reload
         * otherwise. Both items come from onCreateOptionsMenu, which must have run before a page
         * event calls this.
         */
        private void setRefreshMenuItemVisible(boolean visible) {
            reloadMenuItem.setVisible(visible);
            cancelMenuItem.setVisible(!visible);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL keeps WebView from navigating on its own. tel: opens
            // the dialer, and sms: opens a messaging app with the text after "sms:" as the
            // address, skipped if no such app exists. http(s) is loaded explicitly here, and any
            // other scheme is ignored.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("sms:")) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("address", url.replace("sms:", ""));
                sendIntent.setType("vnd.android-dir/mms-sms");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    // no messaging app; the link is dropped like other schemes
                }
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    private class ModifiedWebChromeClient extends WebChromeClient {

        public void onProgressChanged(WebView view, int progress) {
            // Receives values from 0 to 100; onPageFinished then forces 100.
            progressBar.setProgress(progress);
        }
    }
}
