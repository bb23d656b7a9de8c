/*
 * Picks a ContentParser for a source key, which is either read from the default shared preferences
 * or passed in. Both entry points end in getParser. It compares the key against each known
 * parser's key in turn and builds a new parser for the first match, using RSSParser for any key it
 * does not recognise.
 */
package com.symeza.classifiednotifier.parsers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.symeza.classifiednotifier.R;
import com.symeza.classifiednotifier.parsers.custom.EbayDeParser;
import com.symeza.classifiednotifier.parsers.custom.EbayKleinanzeigenParser;
import com.symeza.classifiednotifier.parsers.custom.GumtreeAustraliaParser;
import com.symeza.classifiednotifier.parsers.custom.GumtreePlParser;
import com.symeza.classifiednotifier.parsers.custom.GumtreeSouthAfricaParser;
import com.symeza.classifiednotifier.parsers.custom.KalaydoDeParser;
import com.symeza.classifiednotifier.parsers.custom.KapazaBeParser;
import com.symeza.classifiednotifier.parsers.custom.MobileDeParser;
import com.symeza.classifiednotifier.parsers.custom.OlxPlParser;
import com.symeza.classifiednotifier.parsers.custom.QuokaDeParser;
import com.symeza.classifiednotifier.parsers.rss.CraigslistRssParser;
import com.symeza.classifiednotifier.parsers.rss.RSSParser;
import com.symeza.classifiednotifier.parsers.rss.SprzedajemyRssParser;

public class ContentParserFactory {
	
	/**
	 * Reads the ads_provider_key preference. When that is unset, the no_ads_provider string
	 * resource is used, which falls through to RSSParser unless it equals one of the known keys.
	 */
	public ContentParser createParserByAdsProvider(Context context) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        String adsProvider = sharedPref.getString("ads_provider_key",
                context.getResources().getString(R.string.no_ads_provider));
        return getParser(context, adsProvider);
	}
	
	/**
	 * Identical to getParser; only the name differs, showing that the key comes from the caller
	 * rather than from preferences.
	 */
	public ContentParser createParserByContentKey(Context context, String contentKey) {
		return getParser(context, contentKey);
	}
	
	/**
	 * Each call returns a fresh parser. A null key throws NullPointerException because equals is
	 * called on it. Matching is exact and case-sensitive, so a key that differs only in case falls
	 * through to RSSParser.
	 */
	public ContentParser getParser(Context context, String adsProvider) {
		ContentParser parser = null;
        
        if (adsProvider.equals(GumtreeAustraliaParser.CONTENT_KEY)) {
            parser = new GumtreeAustraliaParser(context);
        } else if (adsProvider.equals(CraigslistRssParser.CONTENT_KEY)) {
			parser = new CraigslistRssParser(context);
		} else if (adsProvider.equals(OlxPlParser.CONTENT_KEY)) {
			parser = new OlxPlParser(context);
		} else if (adsProvider.equals(GumtreeSouthAfricaParser.CONTENT_KEY)) {
			parser = new GumtreeSouthAfricaParser(context);
		} else if (adsProvider.equals(EbayKleinanzeigenParser.NEW_CONTENT_KEY)) {
			parser = new EbayKleinanzeigenParser(context);
		} else if (adsProvider.equals(KapazaBeParser.CONTENT_KEY)) {
			parser = new KapazaBeParser(context);
		} else if (adsProvider.equals(EbayDeParser.CONTENT_KEY)) {
			parser = new EbayDeParser(context);
		} else if (adsProvider.equals(KalaydoDeParser.CONTENT_KEY)) {
			parser = new KalaydoDeParser(context);
		} else if (adsProvider.equals(MobileDeParser.CONTENT_KEY)) {
			parser = new MobileDeParser(context);
        } else if (adsProvider.equals(QuokaDeParser.CONTENT_KEY)) {
            parser = new QuokaDeParser(context);
		} else if (adsProvider.equals(GumtreePlParser.CONTENT_KEY)) {
			parser = new GumtreePlParser(context);
		} else if (adsProvider.equals(SprzedajemyRssParser.CONTENT_KEY)) {
			parser = new SprzedajemyRssParser(context);
		} else {
			parser = new RSSParser(context);
		}

		return parser;
	}
	
}
