// Stand-in for AdMob's com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK), which cannot
// be had here. It carries nothing; the Builder only keeps the calls the app makes.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
