/*
 * Fetches an RSS feed over HTTP, parses it into a DOM and turns the channel header and its items
 * into Content and ContentItem objects. The feed URL is either passed in or found on a web page
 * with jsoup selectors. getContent fetches that feed and caches the raw XML in rss_feed_xml, and
 * getContentItems then reuses it instead of fetching its own URL. Tag names and item lookup go
 * through protected hooks that subclasses override for other feed layouts. When asked to, item
 * collection stops at the first link already stored in the website items content provider.
 */
package com.symeza.classifiednotifier.parsers.rss;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.symeza.classifiednotifier.db.AdsDatabase;
import com.symeza.classifiednotifier.parsers.Content;
import com.symeza.classifiednotifier.parsers.ContentItem;
import com.symeza.classifiednotifier.parsers.ContentParser;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RSSParser extends ContentParser {

    public static final String RSS_KEY ="";
    /**
     * Protected so subclasses can use it in their own item lookup; the base lookup goes through
     * getTagItem() instead.
     */
    protected static final String TAG_ITEM = "item";
    private final static String TAG_DESRIPTION = "description";
    private final static String TAG_CHANNEL = "channel";
    private final static String TAG_PUB_DATE = "pubDate";
    private final static String TAG_LANGUAGE = "language";
    private final static String TAG_TITLE = "title";
    private final static String TAG_GUID = "guid";
    private final static String TAG_LINK = "link";
    private final static String TAG_CONT_ENCODED = "content:encoded";
    private static final String TAG = RSSParser.class.getSimpleName();
    /**
     * Used only to reach the content resolver for the old-entry check in getContentItems.
     */
    private Context mContext;
    /**
     * Tried in this order on the page; the first query with any match wins, and only the href of
     * its first element is used.
     */
    public static final String[] STANDARD_QUERIES = {
        "link[type=application/rss+xml]", "link[type=application/atom+xml]", "a[class=rss]", "a[class=rss-link]"};

    /**
     * Broad fallbacks scanned by getAlternativeContentLinkFromURL, whose href values are then
     * filtered by an rss.xml pattern.
     */
    public static final String[] ALTERNATIVE_QUERIES = {
            "link[href]", "a[href]"};


    /**
     * Sentinel returned by getContentLinkFromURL when the page fetch throws; getContent treats it
     * like a missing link.
     */
    public static final String ERROR_FETCHING_DATA = "Error fetching data";

    /**
     * Raw XML shared between getContent and getContentItems. Nothing here clears it once set, so
     * later getContentItems calls on the same instance parse this cached text rather than
     * refetching.
     */
    private String rss_feed_xml;

    public RSSParser(Context ctx){
        mContext = ctx;
    }


    /**
     * Parses the XML text into a DOM and returns null if the builder cannot be created or the text
     * is not well-formed; callers then fail on the null document inside their own catch blocks.
     */
    private Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Both features are set in one try, so if the first throws the second is never attempted,
        // and parsing still goes ahead.
        try {
            // do not resolve external entities of remote feeds
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // features not supported by this parser
        }
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            return doc;
        } catch (SAXException e) {
            return doc;
        } catch (IOException e) {
            return doc;
        }
        return doc;
    }

    /**
     * Joins only the direct text and CDATA children and skips nested elements, so
     * <title>A<b>x</b>B</title> gives "AB". A null node or a node without children gives an empty
     * string, which lets callers call trim() without null checks.
     */
    private final String getElementValue(Node elem) {
        Node child;
        if (elem != null) {
            if (elem.hasChildNodes()) {
                StringBuilder stringBuilder = new StringBuilder();
                for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE
                            || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                        stringBuilder.append(child.getNodeValue());
                    }
                }
                return stringBuilder.toString();
            }
        }
        return "";
    }

    /**
     * Builds the feed header from the first channel element. A non-null guessedRssLink skips page
     * discovery. Returns null when no feed link is found or the fetch fails; it also returns null
     * when parsing throws, including on a null document, because every exception is caught here.
     */
    @Override
    public Content getContent(String rss_url, String guessedRssLink) {
        Content rssFeed = null;
        String contentLink;
        if (guessedRssLink == null) {
            contentLink = getContentLinkFromURL(rss_url);
        } else {
            contentLink = guessedRssLink;
        }

        // A null link (no selector matched) and the error sentinel both end here with a null
        // result.
        if (contentLink != null && !contentLink.equals(ERROR_FETCHING_DATA)) {
            // Overwrites the shared cache, so a following getContentItems call reads this feed
            // even if it is given another URL.
            rss_feed_xml = getXmlFromUrl(contentLink);
            if(rss_feed_xml != null) {
                try {
                    Document doc = getDomElement(rss_feed_xml);
                    // Null if the document has no channel element; the next getValue call then
                    // throws and is caught below.
                    Element e = (Element) doc.getElementsByTagName(getTagChannel()).item(0);
                    // getValue takes the first matching descendant in document order, so a channel
                    // without its own title would take the first item's title.
                    String title = getValue(e, TAG_TITLE).trim();
                    String desc = getValue(e, getTagDescription()).trim();
                    String lang = getValue(e, TAG_LANGUAGE).trim();
                    String pubDate = getValue(e, TAG_PUB_DATE).trim();
                    rssFeed = new Content(title, desc, rss_url, contentLink, lang, pubDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rssFeed;
    }

    @NonNull
    protected String getTagDescription() {
        return TAG_DESRIPTION;
    }

    @NonNull
    protected String getTagChannel() {
        return TAG_CHANNEL;
    }

    /**
     * Parses every item into a ContentItem in document order. If checkOldEntries is true, each
     * item link is looked up in the website items provider, and the first one already stored ends
     * the scan: with items A, B, C where only B is stored, the result is [A]. Any exception is
     * logged, and the items gathered up to that point are returned.
     */
    @Override
    public List<ContentItem> getContentItems(String rss_url, boolean checkOldEntries) {
        List<ContentItem> itemsList = new ArrayList<ContentItem>();
        String xml = null;

        // Fetches rss_url only when no XML is cached, for example when getContent was not called
        // first.
        if (rss_feed_xml == null) {
             rss_feed_xml = getXmlFromUrl(rss_url);
        }

        xml = rss_feed_xml;
        try {
            if (xml != null) {
                Document doc = getDomElement(xml);
                NodeList nodeList = getNodeListItems(doc) ;
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element e = (Element) nodeList.item(i);
                    String title = getValue(e, TAG_TITLE).trim();
                    String link = getValue(e, getTagLink()).trim();
                    String desc = getValue(e, getTagDescription()).trim();
                    String pubDate = getValue(e, getDateTag()).trim();
                    String guid = getValue(e, TAG_GUID).trim();
                    String cont = getValue(e, TAG_CONT_ENCODED).trim();
                    // When content:encoded has text, it replaces the description.
                    if (!cont.isEmpty()) {
                        desc = cont;
                    }
                    ContentItem rssItem = new ContentItem(title, link, desc, pubDate, guid, null);

                    if (checkOldEntries) {
                        // With a null context and checkOldEntries set, no item is added, so the
                        // result is empty.
                        if (mContext != null) {
                            ContentResolver cr = mContext.getContentResolver();
                            Cursor itemRSSCursor = cr.query(
                                    getWebsiteItemsContentUri()
                                    , new String[]{"link"}
                                    , "link=?"
                                    , new String[]{rssItem.getLink()}
                                    , null);
                            if (itemRSSCursor.getCount() > 0) {
                                // Closed here as well because this return skips the close further
                                // down.
                                itemRSSCursor.close();
                                return itemsList;
                            } else {
                                itemsList.add(rssItem);
                            }
                           itemRSSCursor.close();
                        }
                    } else {
                        itemsList.add(rssItem);
                    }

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Problem getting content items: " + e.getMessage());
        }
        return itemsList;
    }

    @NonNull
    protected String getTagLink() {
        return TAG_LINK;
    }

    /**
     * Table holding items seen before, used by the old-entry check; overriding this points that
     * check at another table.
     */
    @Override
    public Uri getWebsiteItemsContentUri() {
        return AdsDatabase.WebsiteItems.CONTENT_URI;
    }

    /**
     * Tag read for each item's date; the Craigslist parser overrides it with dc:date.
     */
    protected String getDateTag() {
        return TAG_PUB_DATE;
    }

    /**
     * Looks for items only inside the first channel element; a document without one throws here,
     * and getContentItems catches that and returns an empty list.
     */
    protected NodeList getNodeListItems(Document doc) {
        Element e = (Element) doc.getElementsByTagName(getTagChannel()).item(0);
        return e.getElementsByTagName(getTagItem());
    }

    @NonNull
    protected String getTagItem() {
        return TAG_ITEM;
    }

    @Override
    public String getContentLinkFromURL(String rss_url) {

        org.jsoup.nodes.Document doc;
        String link = null;

        try {
            // Downloads the page with jsoup under the inherited timeout and a desktop browser user
            // agent.
            Connection connection = Jsoup.connect(rss_url).timeout(FETCHING_TIMEOUT);
            connection.userAgent("Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36");
            doc = connection.get();
            if (doc != null) {
                for(int q = 0; q < STANDARD_QUERIES.length; q++) {
                    Elements elements = doc.select(STANDARD_QUERIES[q]);
                    if (elements != null && elements.size() > 0) {
                        link = elements.get(0).attr("abs:href");
                        return link;
                    }
                }
            }
        } catch (IOException e) {
            return ERROR_FETCHING_DATA;
        }

        // Null here means the page loaded but no standard selector matched anything.
        return link;

    }

    /**
     * @return first link containing rss.xml found in a <link> or <a> tag, or null
     *
     * used as an alternative to the standard selectors
     */
    @Override
    public String getAlternativeContentLinkFromURL(String rss_url) {

        org.jsoup.nodes.Document doc;

        String link;
        Elements elements;
        Connection connection;
        Matcher matcher;

        // Only an IOException from the fetch is caught; it is printed and the method falls through
        // to null.
        try {
            connection = Jsoup.connect(rss_url).timeout(FETCHING_TIMEOUT);
            connection.userAgent("Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36");
            doc = connection.get();
            if (doc != null) {
                for(int q = 0; q < ALTERNATIVE_QUERIES.length; q++) {
                    elements = doc.select(ALTERNATIVE_QUERIES[q]);
                    for (org.jsoup.nodes.Element element : elements) {
                        link = element.attr("abs:href");
                        // Case-insensitive, and the unescaped "." matches any character, so both
                        // .../feeds/RSS.xml and .../rss_xml match. At least one non-space
                        // character must come before "rss", so a bare "rss.xml" does not.
                        Pattern pattern = Pattern.compile("\\S+rss.xml\\S*", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(link);
                        // Returns on the first match. Elements are checked in document order, and
                        // all link[href] results are checked before any a[href] result.
                        while (matcher.find()) {
                            return link;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }


    /**
     * Getting element value
     *
     * @param item
     *            element
     * @return value of element
     */
    private String getValue(Element item, String str) {
        // n.item(0) is null when the tag is absent, and getElementValue turns that into an empty
        // string.
        NodeList n = item.getElementsByTagName(str);
        return getElementValue(n.item(0));
    }

    /**
     * Performs a plain GET with a new client on each call and returns the body as text whatever
     * the HTTP status; it returns null only when the request or the body read throws.
     */
    private String getXmlFromUrl(String url) {
        String xml = null;

        try {
            // defaultHttpClient
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            xml = EntityUtils.toString(httpEntity);
            // Shuts down this call's connections once the body has been read.
            httpClient.getConnectionManager().shutdown();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // return XML
        return xml;
    }

    @Override
    public String getContentKey() {
        return RSS_KEY;
    }
}
