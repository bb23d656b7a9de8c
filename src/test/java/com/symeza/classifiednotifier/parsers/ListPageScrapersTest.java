/*
 * Checks the scrapers that take every ad straight from the result page and fetch nothing more per
 * ad, except Kapaza's full images. Each test serves one page from the base class's local server,
 * adds an agent for the site's content key, and compares the stored website row and item columns.
 * Items come back in reverse page order, and relative links are resolved against the content key.
 */
package com.symeza.classifiednotifier.parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.symeza.classifiednotifier.AgentServiceTestBase;

import org.junit.Test;

/** Scrapers that read every ad from the result page itself: eBay DE, eBay Kleinanzeigen, Kalaydo, Kapaza. */
public class ListPageScrapersTest extends AgentServiceTestBase {

    @Test
    public void ebayDeTakesEverySearchLink() {
        // Only anchors with class srchLnk count, so the Help link between them must be ignored.
        String page = server.serve("/sch", "text/html", "<title>eBay bikes</title>"
                + "<a class=srchLnk href=http://eb.test/2>Road bike</a><a href=/help>Help</a><a class=srchLnk href=http://eb.test/1>MTB</a>");

        assertEquals(1, addAgent("http://m.ebay.de/", page));
        assertEquals(list("eBay bikes|No Description|" + page + "|" + page + "|http://m.ebay.de/|1"), websites());
        assertEquals(list("MTB|http://eb.test/1", "Road bike|http://eb.test/2"), items("title", "link"));
    }

    @Test
    public void kleinanzeigenReadsTheResultTableOnly() {
        // The last li lies outside the srchrslt-adtable list and must not be stored; an
        // ad-listitem class on its own is not enough.
        String page = server.serve("/s-sofa", "text/html", "<title>Sofas</title><meta name=description content=Moebel>"
                + "<ul id=srchrslt-adtable><li class=ad-listitem><section class=aditem-main><a href=s-anzeige/2>Sofa</a><p>blue</p></section></li>"
                + "<li class=ad-listitem><section class=aditem-main><a href=s-anzeige/1>Couch</a><p>red</p></section></li></ul>"
                + "<li class=ad-listitem><section class=aditem-main><a href=s-anzeige/9>Outside</a></section></li>");

        assertEquals(1, addAgent("http://www.ebay-kleinanzeigen.de/", page));
        assertEquals(list("Sofas|Moebel|" + page + "|" + page + "|http://www.ebay-kleinanzeigen.de/|1"), websites());
        assertEquals(list("Couch|http://www.ebay-kleinanzeigen.de/s-anzeige/1|red",
                "Sofa|http://www.ebay-kleinanzeigen.de/s-anzeige/2|blue"), items("title", "link", "description"));
    }

    @Test
    public void kalaydoSkipsTopOffers() {
        // The Topangebot title on the first container's image marks a top offer, which must be
        // skipped; each item's title comes from its img alt text.
        String page = server.serve("/immo", "text/html", "<title>Kalaydo</title>"
                + "<div class=resultListItemContainer><a href=ad/9><img alt=Villa title=Topangebot></a></div>"
                + "<div class=resultListItemContainer><a href=ad/2><img alt=Flat></a><div class=resultDescription>2 rooms</div></div>"
                + "<div class=resultListItemContainer><a href=ad/1><img alt=House></a><div class=resultDescription>garden</div></div>");

        assertEquals(1, addAgent("http://www.kalaydo.de/", page));
        assertEquals(list("Kalaydo|No Description|" + page + "|" + page + "|http://www.kalaydo.de/|1"), websites());
        assertEquals(list("House|http://www.kalaydo.de/ad/1|garden", "Flat|http://www.kalaydo.de/ad/2|2 rooms"),
                items("title", "link", "description"));
    }

    @Test
    public void kapazaStoresTheFullImageOfEachThumb() {
        // Bytes served as the full image. The page links only to a thumbs path, which is never
        // served, so a stored match shows that the thumb URL was rewritten to the images path.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2};
        server.serve("/images/1.png", "image/png", png);
        // li_3 has no link and top lacks the li_ id prefix, so only li_1 and li_2 become items,
        // titled from their title attribute; li_2 has no thumb.
        String page = server.serve("/zoeken", "text/html", "<title>Kapaza</title><meta name=description content=Fietsen>"
                + "<li id=li_3 title=Advert><span>ad</span></li><li id=li_2 title=Racefiets><a href=http://kp.test/2>x</a></li>"
                + "<li id=li_1 title=Stadsfiets><a href=http://kp.test/1><img src=" + server.url("/thumbs/1.png") + "></a></li>"
                + "<li id=top title=Other><a href=http://kp.test/0>x</a></li>");

        assertEquals(1, addAgent("http://www.kapaza.be/", page));
        assertEquals(list("Kapaza|Fietsen|" + page + "|" + page + "|http://www.kapaza.be/|1"), websites());
        assertEquals(list("Stadsfiets|http://kp.test/1", "Racefiets|http://kp.test/2"), items("title", "link"));
        assertArrayEquals(png, images().get(0));
        // The second stored item, Racefiets, had no thumbnail, so its image slot stays null.
        assertNull(images().get(1));
    }
}
