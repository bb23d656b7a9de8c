/*
 * Drives the generic RSS add through AgentService against a local HTTP server, checking the status
 * each add reports and the website and item rows it leaves behind. Each test serves a page, and
 * sometimes a feed, calls addAgent, then reads the tables back in _id order. The passing cases
 * find the feed either from a link tag in the page or from an rss.xml anchor. The failing cases
 * must leave the websites table empty.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.symeza.classifiednotifier.parsers.rss.RSSParser;

import org.junit.Test;

/** The generic RSS add path of AgentService (suppliers without their own parser). */
public class AgentServiceAddTest extends AgentServiceTestBase {

    /**
     * Saved as the supplier preference before every add in this class.
     */
    private static final String RSS_SUPPLIER = "http://www.gumtree.com/";
    /**
     * The feed lists New before Old, so the row order asserted below shows that items are stored
     * in reverse, oldest first.
     */
    private static final String FEED = "<rss><channel><title>Bikes</title><description>All bikes</description>"
            + "<item><title>New</title><link>http://ads.test/2</link><description>d2</description><pubDate>p2</pubDate></item>"
            + "<item><title>Old</title><link>http://ads.test/1</link><description>d1</description><pubDate>p1</pubDate></item>"
            + "</channel></rss>";

    @Test
    public void feedLinkedFromThePageIsAddedOnceWithItsItemsOldestFirst() {
        String feed = server.serve("/feed.xml", "application/rss+xml", FEED);
        String page = server.serve("/search", "text/html",
                "<link rel=alternate type=\"application/rss+xml\" href=\"/feed.xml\">");

        assertEquals(1, addAgent(RSS_SUPPLIER, page));
        // Rows read back as title, description, page link, feed link, content key and new flag;
        // the feed link is the absolute URL built from the page's relative href.
        assertEquals(list("Bikes|All bikes|" + page + "|" + feed + "||1"), websites());
        assertEquals(list("Old|http://ads.test/1|d1|p1|1", "New|http://ads.test/2|d2|p2|1"),
                items("title", "link", "description", "publication_date", "new_item"));

        // Adding the same page again reports status 2 and creates neither a second website row nor
        // duplicate items.
        assertEquals(2, addAgent(RSS_SUPPLIER, page));
        assertEquals(1, websites().size());
        assertEquals(2, items("_id").size());
    }

    @Test
    public void rssXmlAnchorIsTheFallbackWhenThePageNamesNoFeed() {
        server.serve("/rss.xml", "application/rss+xml", FEED);
        String page = server.serve("/list", "text/html", "<a href=\"/rss.xml?q=bikes\">feed</a>");

        assertEquals(1, addAgent(RSS_SUPPLIER, page));
        // The stored feed link keeps the anchor's query string, even though the server route was
        // registered without it.
        assertEquals(list("Bikes|All bikes|" + page + "|" + server.url("/rss.xml?q=bikes") + "||1"), websites());
        assertEquals(2, items("_id").size());

        // This anchor has no query, so it points at a different feed URL and adds a second website
        // row instead of counting as a repeat.
        String shop = server.serve("/shop3", "text/html", "<a href=\"/rss.xml\">feed</a>");
        assertEquals(1, addAgent(RSS_SUPPLIER, shop));
        assertEquals("Bikes|All bikes|" + shop + "|" + server.url("/rss.xml") + "||1", websites().get(1));
    }

    @Test
    public void badPagesAndFeedsAddNothing() throws Exception {
        // Opening and then closing a server yields a URL on a port that nothing listens on any
        // more.
        LocalHttpServer gone = new LocalHttpServer();
        String unreachable = gone.url("/search");
        gone.close();

        // Each call reports its own status; with a null URL the intent carries no data at all.
        assertEquals(3, addAgent(RSS_SUPPLIER, null));
        assertEquals(11, addAgent(RSS_SUPPLIER, unreachable));
        // For the unreachable URL the parser returns null rather than throwing.
        assertNull(new RSSParser(context).getContent(unreachable, null));
        // This page has neither a feed link tag nor an rss.xml anchor.
        assertEquals(6, addAgent(RSS_SUPPLIER, server.serve("/plain", "text/html", "<a href=/about>about</a>")));
        // The page names a feed that the server does not serve.
        assertEquals(4, addAgent(RSS_SUPPLIER, server.serve("/broken", "text/html",
                "<link type=\"application/rss+xml\" href=\"/missing.xml\">")));
        assertEquals(0, websites().size());
    }
}
