/*
 * Checks the Gumtree scrapers for Australia, South Africa and Poland by serving result pages from
 * the base class's local server and adding an agent for each site's content key. The stored items
 * show which blocks are read, and that relative hrefs are resolved against the content key. Items
 * come back in the reverse of their page order.
 */
package com.symeza.classifiednotifier.parsers;

import static org.junit.Assert.assertEquals;

import com.symeza.classifiednotifier.AgentServiceTestBase;

import org.junit.Test;

/** The Gumtree scrapers: Australia, and South Africa with its Poland subclass. */
public class GumtreeAgentTest extends AgentServiceTestBase {

    @Test
    public void australiaSkipsPromotedTopAds() {
        String page = server.serve("/s-cars", "text/html", "<title>AU cars</title><meta name=description content=Cars>"
                + "<div class=rs-ad-information><a data-ref=searchTopAd href=top>Top</a></div>"
                + "<div class=rs-ad-information><h3 class=rs-ad-title><a href=ad/2>Ute</a></h3><p class=rs-ad-description>white</p></div>"
                + "<div class=rs-ad-information><h3 class=rs-ad-title><a href=ad/1>Van</a></h3><p class=rs-ad-description>blue</p></div>");

        assertEquals(1, addAgent("http://www.gumtree.com.au/", page));
        assertEquals(list("AU cars|Cars|" + page + "|" + page + "|http://www.gumtree.com.au/|1"), websites());
        assertEquals(list("Van|http://www.gumtree.com.au/ad/1|blue", "Ute|http://www.gumtree.com.au/ad/2|white"),
                items("title", "link", "description"));
    }

    /**
     * Two view blocks; only the last, which holds the href-link, should become an item, and the
     * first, Featured, has no link.
     */
    private String viewsPage(String path, String href) {
        return server.serve(path, "text/html", "<title>Results</title>"
                + "<div class=view><div class=container><div class=title>Featured</div></div></div>"
                + "<div class=view><div class=container><div class=title>Bed</div><a class=href-link href=" + href
                + "></a><div class=description>double</div></div></div>");
    }

    @Test
    public void southAfricaAndPolandTakeTheLastViewBlock() {
        // za uses a relative href and pl a rooted one; both must resolve to the site's /a/ path,
        // although the pl content key has no trailing slash.
        String za = viewsPage("/za", "a/7");
        assertEquals(1, addAgent("http://www.gumtree.co.za/", za));
        String pl = viewsPage("/pl", "/a/8");
        assertEquals(1, addAgent("http://www.gumtree.pl", pl));

        assertEquals(list("Results|No Description|" + za + "|" + za + "|http://www.gumtree.co.za/|1",
                "Results|No Description|" + pl + "|" + pl + "|http://www.gumtree.pl|1"), websites());
        assertEquals(list("Bed|http://www.gumtree.co.za/a/7|double", "Bed|http://www.gumtree.pl/a/8|double"),
                items("title", "link", "description"));
    }
}
