/*
 * Holds process-wide flags that the service and screens share: whether the website list screen is
 * open, whether refreshing may proceed, whether a refresh pass is running, and a fixed test-mode
 * switch. Callers reach the object through getInstance(), which lazily builds one shared instance
 * under a class lock.
 */
package com.symeza.classifiednotifier;

import android.app.Application;

public class AdsNotifierApplication extends Application {
    private final boolean TEST_MODE_ENABLED = false;

    /**
     * Synchronized so that concurrent first calls create only one instance and later calls get the
     * same object.
     */
    public static synchronized AdsNotifierApplication getInstance() {
        if (mInstance == null) {
            mInstance = new AdsNotifierApplication();
        }
        return mInstance;
    }

    private static AdsNotifierApplication mInstance = null;

    /**
     * Volatile, so a write from a screen is seen by the background service thread.
     */
    private volatile boolean mWebsiteListOpen;

    public boolean isWebsiteListActivityOpen() {
        return mWebsiteListOpen;
    }

    public void setWebsiteListActivityOpen(boolean websiteListActivityOpen) {
        mWebsiteListOpen = websiteListActivityOpen;
    }

    /**
     * Starts true. The service checks it before and during a refresh and stops the refresh early
     * when it is false.
     */
    private volatile boolean mRefreshingEnabled = true;

    public void setRefreshingEnabled(boolean enabled) {
        this.mRefreshingEnabled = enabled;
    }

    public boolean isRefreshingEnabled() {
        return mRefreshingEnabled;
    }

    private boolean mCurrentRefresh;

    public void setCurrentRefresh(boolean currentRefresh) {
        mCurrentRefresh = currentRefresh;
    }

    public boolean isCurrentRefresh() {
        return mCurrentRefresh;
    }

    public boolean isTestModeEnabled() {
        return TEST_MODE_ENABLED;
    }

    private boolean mSubscriptionValidity;

    public AdsNotifierApplication() {
    }
}
