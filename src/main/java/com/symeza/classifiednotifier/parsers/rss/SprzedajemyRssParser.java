package com.symeza.classifiednotifier.parsers.rss;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Reads an Atom-style feed: items are entry elements under the first feed element, descriptions
 * come from summary, and each item's link comes from its id.
 */
public class SprzedajemyRssParser extends RSSParser {

    public SprzedajemyRssParser(Context ctx) {
        super(ctx);
    }

    public static final String CONTENT_KEY = "http://sprzedajemy.pl/";
    /**
     * This hides the base TAG_ITEM. Only the getTagItem override below makes entry take effect in
     * item lookup.
     */
    protected static final String TAG_ITEM = "entry";
    private final static String TAG_CHANNEL = "feed";
    private final static String TAG_LINK = "id";
    private final static String TAG_DESCRIPTION = "summary";

    @Override
    @NonNull
    protected String getTagChannel() {
        return TAG_CHANNEL;
    }

    @Override
    @NonNull
    protected String getTagDescription() {
        return TAG_DESCRIPTION;
    }

    @Override
    @NonNull
    public String getTagLink() {
        return TAG_LINK;
    }

    @Override
    public String getContentKey() {
        return CONTENT_KEY;
    }

    @Override
    @NonNull
    public String getTagItem() {
        return TAG_ITEM;
    }
}
