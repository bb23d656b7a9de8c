/*
 * Checks the scrapers that read the result list and then fetch each new ad's own page, using pages
 * from the base class's local server. Each test registers the ad pages and images first, serves
 * the result page, and adds an agent whose content key selects the parser. It then reads back the
 * stored website row, item columns and images through the base class helpers. The mobile.de test
 * also re-reads a changed result page to check that a refresh returns only the ads that come
 * before the first one already stored.
 */
package com.symeza.classifiednotifier.parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.symeza.classifiednotifier.AgentServiceTestBase;

import org.junit.Test;

import java.util.List;

/** Scrapers that also open each new ad's own page: OLX (description), Quoka (image), mobile.de (all three). */
public class AdPageScrapersTest extends AgentServiceTestBase {

    /**
     * Six bytes served as the image; the tests compare the stored image bytes with them exactly.
     */
    private static final byte[] IMAGE = {'G', 'I', 'F', '8', '9', 'a'};

    @Test
    public void olxSkipsPromotedAdsAndReadsTheDescriptionFromTheAdPage() {
        // The ad page is registered before the list links to it, so the parser can fetch its
        // textbox div as the description.
        server.serve("/oferta/1", "text/html", "<div class=textbox>like new</div>");
        // Only the second li should become an item, because the first carries the promoted class.
        String page = server.serve("/rowery", "text/html", "<title>OLX</title>"
                + "<li class=\"item page1 noslide promoted\"><a href=http://olx.test/p><b class=titlebox>Promo</b></a></li>"
                + "<li class=\"item page1 noslide\"><a href=" + server.url("/oferta/1") + "><b class=titlebox>Rower</b></a></li>");

        assertEquals(1, addAgent("http://olx.pl/i2", page));
        assertEquals(list("OLX|No Description|" + page + "|" + page + "|http://olx.pl/i2|1"), websites());
        assertEquals(list("Rower|" + server.url("/oferta/1") + "|like new"), items("title", "link", "description"));
    }

    @Test
    public void quokaTakesTheImageLinkFromTheAdPage() {
        server.serve("/img/1.gif", "image/gif", IMAGE);
        // The ad page has two images, and the stored bytes must come from the styled second one;
        // /logo.gif is never served.
        server.serve("/q/1", "text/html", "<img src=/logo.gif><img style=width:9px src=" + server.url("/img/1.gif") + ">");
        // The parser puts its own host in front of each link; as user info it keeps the request local.
        String link = "http://m.quoka.de" + server.url("/q/1").replace("http://", "@");
        // The href is the link with the quoka host cut off, so the parser's prefixing rebuilds
        // exactly the link that the stored item must match.
        String page = server.serve("/kleinanzeigen", "text/html", "<title>Quoka</title>"
                + "<li class=i><a href=" + link.substring("http://m.quoka.de".length()) + ">Stuhl</a></li>");

        assertEquals(1, addAgent("http://m.quoka.de", page));
        assertEquals(list("Quoka|No Description|" + page + "|" + page + "|http://m.quoka.de|1"), websites());
        assertEquals(list("Stuhl|" + link), items("title", "link"));
        assertArrayEquals(IMAGE, images().get(0));
    }

    /**
     * Builds a result page with one resultListEntry per name, in the given order, each linking to
     * /ad/name, after a Help link that is no result. Every call serves at the same /search path,
     * and the refresh check relies on a later call replacing the earlier content behind the same
     * URL.
     */
    private String mobileDePage(String... entries) {
        StringBuilder html = new StringBuilder("<title>mobile.de Golf</title><a href=/help>Help</a>");
        for (String entry : entries) {
            html.append("<div class=resultListEntry><a href=/ad/").append(entry).append('>').append(entry).append("</a></div>");
        }
        return server.serve("/search", "text/html", html.toString());
    }

    @Test
    public void mobileDeAddsEachResultWithPriceDescriptionAndImageFromItsPage() {
        server.serve("/car.gif", "image/gif", IMAGE);
        // Golf's page gives an image, technical data and two identical price paragraphs; the
        // expected title "9.500 EUR, Golf" shows the price is put in front only once.
        server.serve("/ad/Golf", "text/html", "<img class=currentImage src=" + server.url("/car.gif") + ">"
                + "<div class=mainTechnicalData>Diesel, 2010</div><p class=\"pricePrimaryCountryOfSale priceGross\">9.500 EUR</p>"
                + "<p class=\"pricePrimaryCountryOfSale priceGross\">9.500 EUR</p>");
        // Polo's page has none of those parts, so Polo is stored with an empty description, and
        // Golf, stored after it, holds the image at index 1.
        server.serve("/ad/Polo", "text/html", "<p>sold</p>");
        String page = mobileDePage("Golf", "Polo");

        assertEquals(1, addAgent("http://www.mobile.de/", page));
        // The mobile.de title is taken whole, and the description column is empty instead of No
        // Description.
        assertEquals(list("mobile.de Golf||" + page + "|" + page + "|http://www.mobile.de/|1"), websites());
        assertEquals(list("Polo|" + server.url("/ad/Polo") + "|", "9.500 EUR, Golf|" + server.url("/ad/Golf") + "|Diesel, 2010"),
                items("title", "link", "description"));
        assertArrayEquals(IMAGE, images().get(1));

        // A refresh reads the page again and stops at the first ad already stored.
        server.serve("/ad/Passat", "text/html", "<p>new</p>");
        mobileDePage("Passat", "Golf", "Polo");
        // Parsing the page again with true should yield only Passat, the entry before Golf, which
        // is the first ad already stored.
        List<ContentItem> fresh = new ContentParserFactory().createParserByContentKey(context, "http://www.mobile.de/")
                .getContentItems(page, true);
        assertEquals(1, fresh.size());
        assertEquals("Passat", fresh.get(0).getTitle());
    }
}
