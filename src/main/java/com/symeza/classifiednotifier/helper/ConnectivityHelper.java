/*
 * Reports whether the device has a connected network over Wi-Fi or mobile data. Each call fetches
 * the ConnectivityManager service afresh from the stored Context, and isOnline reduces the typed
 * result to a yes/no answer.
 */
package com.symeza.classifiednotifier.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {

    private Context mContext;

    public ConnectivityHelper(Context ctx) {
        mContext = ctx;
    }
    
    /**
     * Check what kind of connectivity we have.
     * 
     * @return TYPE_MOBILE, TYPE_WIFI or -1 when there is no connection
     */
    public int isOnlineByType() {
        // Wi-Fi is probed before mobile, so when both are connected the result is TYPE_WIFI.
        // getNetworkInfo returns null for a network type the device lacks, hence the null checks.
        ConnectivityManager connMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected())
            return ConnectivityManager.TYPE_WIFI;

        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected())
            return ConnectivityManager.TYPE_MOBILE;

        return -1;
    }

    /**
     * Check if there is any connectivity
     * 
     * @return boolean
     */
    public boolean isOnline() {
        int type = isOnlineByType();
        if (type == ConnectivityManager.TYPE_WIFI)
            return true;
        if (type == ConnectivityManager.TYPE_MOBILE)
            return true;
        return false;
    }
}
