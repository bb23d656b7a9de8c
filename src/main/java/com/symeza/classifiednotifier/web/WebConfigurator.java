package com.symeza.classifiednotifier.web;

import android.webkit.WebSettings;

/**
 * Applies the common WebView settings: JavaScript on, and a mobile user agent only when asked
 * for, a desktop one otherwise.
 */
public class WebConfigurator {

    private static final String MOBILE_USER_AGENT = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Mobile Safari/537.36";
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36";
    private boolean mMobileUserAgent;

    public void setMobileUserAgent(boolean mobileUserAgent) {
        mMobileUserAgent = mobileUserAgent;
    }

    public void configureWebView(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(mMobileUserAgent ? MOBILE_USER_AGENT : DESKTOP_USER_AGENT);
    }
}
