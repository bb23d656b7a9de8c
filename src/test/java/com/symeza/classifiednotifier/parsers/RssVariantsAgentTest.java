/*
 * Checks two sites whose result pages only link to a feed: the agent follows the link element's
 * href to the served feed and stores the feed URL next to the page URL. Craigslist's items sit
 * outside channel in an RDF document and carry dc:date, which is stored as the publication date.
 * Sprzedajemy's Atom entries supply the link from id and the description from summary.
 */
package com.symeza.classifiednotifier.parsers;

import static org.junit.Assert.assertEquals;

import com.symeza.classifiednotifier.AgentServiceTestBase;
import com.symeza.classifiednotifier.db.AdsDatabase;

import org.junit.Test;

/** The feed parsers with their own shape: Craigslist (RDF, dc:date) and Sprzedajemy (Atom). */
public class RssVariantsAgentTest extends AgentServiceTestBase {

    @Test
    public void craigslistReadsItemsOutsideTheChannelWithTheirDcDate() {
        String feed = server.serve("/search.rss", "application/rss+xml", "<rdf:RDF><channel><title>CL bikes</title></channel>"
                + "<item><title>Fixie</title><link>http://cl.test/2</link><dc:date>2024-05-02</dc:date></item>"
                + "<item><title>BMX</title><link>http://cl.test/1</link><dc:date>2024-05-01</dc:date></item></rdf:RDF>");
        // The page holds only a link element of type application/rss+xml, and its rooted href must
        // be resolved against the server to reach the feed.
        String page = server.serve("/search", "text/html", "<link type=\"application/rss+xml\" href=\"/search.rss\">");

        assertEquals(1, addAgent("http://www.craigslist.org/about/sites", page));
        // Unlike the scraped sites, the fourth column holds the feed URL instead of the page URL,
        // and the description column is empty.
        assertEquals(list("CL bikes||" + page + "|" + feed + "|http://www.craigslist.org/about/sites|1"), websites());
        // Items come back in reverse feed order, with the dc:date text stored unchanged.
        assertEquals(list("BMX|http://cl.test/1|2024-05-01", "Fixie|http://cl.test/2|2024-05-02"),
                items("title", "link", "publication_date"));
    }

    @Test
    public void sprzedajemyReadsAtomEntriesWithIdAsLinkAndSummary() {
        String feed = server.serve("/atom.xml", "application/atom+xml", "<feed><title>SP</title>"
                + "<entry><title>Sofa</title><id>http://sp.test/2</id><summary>grey</summary></entry>"
                + "<entry><title>Desk</title><id>http://sp.test/1</id><summary>oak</summary></entry></feed>");
        String page = server.serve("/szukaj", "text/html", "<link type=\"application/atom+xml\" href=\"/atom.xml\">");

        assertEquals(1, addAgent("http://sprzedajemy.pl/", page));
        // Uses rows instead of websites to select five columns with no description column.
        assertEquals(list("SP|" + page + "|" + feed + "|http://sprzedajemy.pl/|1"),
                rows(AdsDatabase.Websites.CONTENT_URI, "title", "link", "rss_link", "content_key", "new_item"));
        assertEquals(list("Desk|http://sp.test/1|oak", "Sofa|http://sp.test/2|grey"),
                items("title", "link", "description"));
    }
}
