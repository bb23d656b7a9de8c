// Stand-in for AdMob's com.google.android.gms.ads.AdView (Google Mobile Ads SDK), which cannot be
// had here. It is a plain, empty View: loadAd fetches and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
