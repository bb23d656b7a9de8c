/*
 * Swaps a real site address for a random sample page from that site's test list. The constructor
 * fills a static map from string-resource site addresses to the test arrays. getTestUrl then looks
 * up the given address and picks a random element.
 */
package com.symeza.classifiednotifier.testmode;

import android.content.Context;

import com.symeza.classifiednotifier.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TestUrlGenerator {
    /**
     * The map is static and shared by all instances. Each constructor call puts the same keys
     * again and overwrites them, so the map stays empty until the first instance is built.
     */
    static final Map<String, String[]> mAgentSites = new HashMap<String, String[]>();
    private Context mContext;

    public TestUrlGenerator(Context ctx) {
        mContext = ctx;

        mAgentSites.put(mContext.getString(R.string.gumtree_africa_url), GumtreeAfricaTestUrls.Sites);
        mAgentSites.put(mContext.getString(R.string.gumtree_aus_url), GumtreeAustraliaTestUrls.Sites);
        mAgentSites.put(mContext.getString(R.string.kijiji_ca_url), KijijiCanadaTestUrls.Sites);
        mAgentSites.put(mContext.getString(R.string.ebay_kleinanzeigen_de_url), EbayKleinanzeigenGermanyTestUrls.Sites);
        mAgentSites.put(mContext.getString(R.string.trovit_in_url), TrovitIndiaTestUrls.Sites);
        mAgentSites.put(mContext.getString(R.string.gumtree_pl_url), GumtreePolandTestUrls.Sites);
        mAgentSites.put(mContext.getString(R.string.olx_pl_url), OlxPolandTestUrls.Sites);
        mAgentSites.put(mContext.getString(R.string.gumtree_sg_url), GumtreeSingaporeTestUrls.Sites);
        mAgentSites.put(mContext.getString(R.string.gumtree_uk_url), GumtreeUnitedKingdom.Sites);
        mAgentSites.put(mContext.getString(R.string.ebay_classifieds_us_url), EbayClassifiedsTestUrls.Sites);
    }
    public String getTestUrl(String url)
    {
        String[] sites = mAgentSites.get(url);
        // An unmapped address, or one mapped to an empty array, is returned unchanged. This keeps
        // the lookup exact-match on the resource string.
        if (sites == null || sites.length <= 0)
            return url;
        // Example: the Kijiji array has 13 entries, so nextInt(13) returns an index from 0 to 12.
        return sites[new Random().nextInt(sites.length)];
    }
}
