/*
 * Reads the country code of the current mobile network through the telephony service and judges
 * whether such a code counts as detected.
 */
package com.symeza.classifiednotifier.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CountryDetector {
    
    private Context mContext;

    public CountryDetector(Context ctx) {
        mContext = ctx;
    }
    
    public boolean isCountryDetected(String detectedCountry) {
        // Null and empty both mean no country was detected.
        if(detectedCountry == null || detectedCountry.isEmpty()) return false;
        return true;
    }
    
    public String getAutoDetectedCountry() {
        TelephonyManager telManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getNetworkCountryIso();
    } 
}
