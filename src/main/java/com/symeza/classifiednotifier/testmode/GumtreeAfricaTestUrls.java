/*
 * Supplies eighteen listing-page addresses for test mode, kept as package-private string
 * constants. They are collected in numeric order into one array for code in the same package to
 * iterate.
 */
package com.symeza.classifiednotifier.testmode;

public class GumtreeAfricaTestUrls {

	final static String Site_1 = "http://www.gumtree.co.za/s-automotive-vehicles/v1c5p1";
	final static String Site_2 = "http://www.gumtree.co.za/s-flat-share-house-share/v1c9075p1";
	final static String Site_3 = "http://www.gumtree.co.za/s-computing-it-jobs/v1c9050p1";
	/**
	 * Site_4 and Site_5 carry one more path segment before the final code than Site_1 does, so the
	 * entries are not all the same shape.
	 */
	final static String Site_4 = "http://www.gumtree.co.za/s-advertising-marketing-cvs/gauteng/v1c9391l3100003p1";
	final static String Site_5 = "http://www.gumtree.co.za/s-chauffeur-airport-transfer/gauteng/v1c9121l3100003p1";
	final static String Site_6 = "http://www.gumtree.co.za/s-furniture-sets/v1c9281p1";
	final static String Site_7 = "http://www.gumtree.co.za/s-mobile-phones-telephones/v1c9198p1";
	final static String Site_8 = "http://www.gumtree.co.za/s-maternity-pregnancy/v1c9191p1";
	final static String Site_9 = "http://www.gumtree.co.za/s-boats-watercraft/v1c9101p1";
	final static String Site_10 = "http://www.gumtree.co.za/s-business+to+business/v1c9171p1";
	final static String Site_11 = "http://www.gumtree.co.za/s-shoes/v1c9194p1";
	final static String Site_12 = "http://www.gumtree.co.za/s-birds/v1c9222p1";
	final static String Site_13 = "http://www.gumtree.co.za/s-sports-bicycles-fitness/v1c9204p1";
	final static String Site_14 = "http://www.gumtree.co.za/s-charity-donations/v1c4p1";
	final static String Site_15 = "http://www.gumtree.co.za/s-activities-hobbies/western-cape/v1c9030l3100001p1";
	final static String Site_16 = "http://www.gumtree.co.za/s-events/western-cape/v1c9067l3100001p1";
	final static String Site_17 = "http://www.gumtree.co.za/s-swap-trade/v1p1?priceType=barter_swap";
	/**
	 * Site_17 and Site_18 are the only entries that end in a query string rather than a bare path.
	 */
	final static String Site_18 = "http://www.gumtree.co.za/s-freebies/v1p1?priceType=free";

	/**
	 * The leading comma on the continuation line still places Site_10 right after Site_9. So
	 * Sites[9] is Site_10, and the length is 18.
	 */
	final static String[] Sites = {Site_1, Site_2, Site_3, Site_4, Site_5, Site_6, Site_7, Site_8, Site_9
			, Site_10, Site_11, Site_12, Site_13, Site_14, Site_15, Site_16, Site_17, Site_18};
}
