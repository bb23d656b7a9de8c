/*
 * Shows one web page in a WebView, taking its URL from the "link" fragment argument, with a
 * progress bar and a bundled error page. onCreateView wires the view, its settings and both
 * clients, then loads the page. The two client classes drive the progress bar and route links by
 * scheme. While the fragment is started, a local broadcast receiver watches agent status updates
 * and records a flag. The Up action passes that flag to the parent activity as
 * "should_reload_key".
 */
package com.symeza.classifiednotifier.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.classifiednotifier.R;
import com.symeza.classifiednotifier.helper.ConnectivityHelper;
import com.symeza.classifiednotifier.parsers.ContentParser;
import com.symeza.classifiednotifier.parsers.ContentParserFactory;
import com.symeza.classifiednotifier.receivers.ResponseReceiver;
import com.symeza.classifiednotifier.web.IWebViewHelper;
import com.symeza.classifiednotifier.web.WebConfigurator;

public class BaseWebFragment extends Fragment implements IWebViewHelper{

    /**
     * Bundled raw resource loaded in place of a page that failed to load.
     */
    private static final String ERROR_HTML_PATH = "file:///android_res/raw/error.html";
    protected ProgressBar mProgressBar;
    protected WebView mWebView;
    protected ConnectivityHelper mInternetHelper;
    protected String mPageUrl;
    private AgentStateReceiver mAgentStateReceiver;
    /**
     * Set to true by AgentStateReceiver when a status of 10 arrives; no shown code resets it, so
     * once set it stays true for this fragment instance.
     */
    private boolean mShouldReloadAfterBack;

    @Override
    public void loadConnectionErrorHtml() {
        mWebView.loadUrl(ERROR_HTML_PATH);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_activity_layout_no_ads, container, false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.INVISIBLE);
        mWebView = (WebView) view.findViewById(R.id.mainWebView);
        // Both this call and configureWeb use mWebView, so they must run after the lookup above.
        setRequestKeyboardAfterUserInputText();
        configureWeb();
        mInternetHelper = new ConnectivityHelper(getActivity());
        mWebView.setWebViewClient(new ModifiedWebViewClient());
        mWebView.setWebChromeClient(new ModifiedWebChromeClient());
        // Without arguments mPageUrl keeps its current value, which is null for a new fragment.
        Bundle args = getArguments();
        if (args != null) {
            mPageUrl = args.getString("link");
        }

        loadUrl(mPageUrl);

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
        // A new receiver is made on each start and unregistered in onStop, so status broadcasts
        // only reach the flag between onStart and onStop.
        mAgentStateReceiver = new AgentStateReceiver();
        IntentFilter intentFilter = new IntentFilter(
                ResponseReceiver.Constants.BROADCAST_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAgentStateReceiver,
                intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAgentStateReceiver);
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = NavUtils.getParentActivityIntent(getActivity());
                // The parent activity reached through navigateUpTo receives the flag under
                // "should_reload_key".
                intent.putExtra("should_reload_key", mShouldReloadAfterBack);
                NavUtils.navigateUpTo(getActivity(), intent);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * On a touch down or up, gives focus back to the web view if it lacks it, so fields in the
     * page can take keyboard input; returning false lets the WebView still handle the touch
     * itself.
     */
    protected void setRequestKeyboardAfterUserInputText() {
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
    }

    protected void loadUrl(String pageUrl) {
        mWebView.loadUrl(pageUrl);
    }

    /**
     * The parser for the ads provider chosen for this activity decides whether the web view
     * presents a mobile user agent; the result is then applied to mWebView's WebSettings.
     */
    protected void configureWeb() {
        WebConfigurator config = new WebConfigurator();
        ContentParser contentParser = getContentParserFactory().createParserByAdsProvider(getActivity());
        config.setMobileUserAgent(contentParser.getIsMobileUserAgent());
        config.configureWebView(mWebView.getSettings());
    }

    /**
     * Returns a new factory on each call; as a public non-final method it can be overridden to
     * supply a different factory.
     */
    public ContentParserFactory getContentParserFactory() {
        return new ContentParserFactory();
    }

    /**
     * Updates the title that is set in the action bar.
     *
     * @param actionBar to update.
     * @param title to set.
     */
    protected void updateTitle(ActionBar actionBar, String title) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent; the action bar takes it as its custom view below.
        View v = inflater.inflate(R.layout.titleview, null);
        v.requestFocus();
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setTextColor(Color.WHITE);
        // The title is parsed as HTML, so markup such as <b>name</b> shows as bold white text.
        tv.setText(Html.fromHtml(title));
        actionBar.setCustomView(v);
    }

    protected WebView getWebView() {
        return mWebView;
    }

    /**
     * Handles tel: and sms: links, keeps http(s) navigation inside the web view and ignores
     * other schemes.
     */
    protected class ModifiedWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Sets the bar to 100 in case the last progress callback reported less, then hides it
            // until the next onPageStarted.
            mProgressBar.setProgress(100);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // The error page replaces the failed one before the base handler runs; the toast then
            // shows WebView's own description of the failure.
            loadConnectionErrorHtml();
            super.onReceivedError(view, errorCode, description, failingUrl);
            mProgressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means the WebView never navigates on its own: tel:
            // opens the dialer, sms: opens a messaging app, http(s) is loaded explicitly in the
            // same view, and any other scheme is ignored.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("sms:")) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // Every "sms:" in the URL is removed, so "sms:12345" yields the address "12345".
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

    protected class ModifiedWebChromeClient extends WebChromeClient {

        public void onProgressChanged(WebView view, int progress) {
            // Mirrors WebView's 0 to 100 progress onto the bar; onPageFinished later sets it to
            // 100.
            mProgressBar.setProgress(progress);
        }
    }

    private class AgentStateReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // A missing status extra reads as 5; only a status of 10 changes state, and it sets
            // the reload flag.
            int status = intent.getIntExtra(ResponseReceiver.Constants.EXTENDED_DATA_STATUS, 5);
            switch (status) {
                case 10:
                    mShouldReloadAfterBack = true;
            }
        }
    }
}
