/*
 * Gives twenty-one listing-page addresses for test mode as package-private constants. They are
 * listed in numeric order in a single array that same-package code reads by index.
 */
package com.symeza.classifiednotifier.testmode;

public class GumtreeAustraliaTestUrls {

	final static String Site_1 = "http://www.gumtree.com.au/s-cars-vans-utes/c18320";
	final static String Site_2 = "http://www.gumtree.com.au/s-cars-vans-utes/carmake-audi/carmodel-audi_cabriolet/c18320";
	final static String Site_3 = "http://www.gumtree.com.au/s-furniture/c20073";
	final static String Site_4 = "http://www.gumtree.com.au/s-men-s-shoes/nt/c18573l3008840";
	/**
	 * Site_5, Site_16, Site_20 and Site_21 are the only entries ending in a query string; the rest
	 * end in a bare path.
	 */
	final static String Site_5 = "http://www.gumtree.com.au/s-it/c18344?ad=offering";
	final static String Site_6 = "http://www.gumtree.com.au/s-computers-software/c18309";
	final static String Site_7 = "http://www.gumtree.com.au/s-flatshare-houseshare/c18294";
	final static String Site_8 = "http://www.gumtree.com.au/s-baby-carriers/c18577";
	final static String Site_9 = "http://www.gumtree.com.au/s-computer-telecom-freelance/c18358";
	final static String Site_10 = "http://www.gumtree.com.au/s-board-games/condition-new/c18595";
	final static String Site_11 = "http://www.gumtree.com.au/s-antiques/c20038";
	final static String Site_12 = "http://www.gumtree.com.au/s-gym-fitness/c18565";
	final static String Site_13 = "http://www.gumtree.com.au/s-dogs-puppies/nsw/c18434l3008839";
	final static String Site_14 = "http://www.gumtree.com.au/s-activities-hobbies/c18324";
	final static String Site_15 = "http://www.gumtree.com.au/s-boats-jet-skis/c18420";
	final static String Site_16 = "http://www.gumtree.com.au/s-graphic-web-design/c18470?ad=wanted";
	final static String Site_17 = "http://www.gumtree.com.au/s-bus-train-plane/c20001";
	/**
	 * Site_18 is the only constant here with a different host. Code that groups or compares
	 * addresses by host will therefore see it apart from the rest.
	 */
	final static String Site_18 = "http://gumtree.rsvp.com.au/browse/Relationship+Sought/Friendship.jsp";
	final static String Site_19 = "http://www.gumtree.com.au/s-miscellaneous-goods/c18319";
	final static String Site_20 = "http://www.gumtree.com.au/s-freebies/?ad=offering&price-type=free";
	final static String Site_21 = "http://www.gumtree.com.au/s-wa/l3008845?price-type=swap-trade";
	
	/**
	 * There are twenty-one entries, so the last valid index is 20, which holds Site_21. Dropping a
	 * constant from this list removes it from the array while the field itself remains.
	 */
	final static String[] Sites = {Site_1, Site_2, Site_3, Site_4, Site_5, Site_6, Site_7, Site_8, Site_9,
		Site_10, Site_11, Site_12, Site_13, Site_14, Site_15, Site_16, Site_17, Site_18, Site_19, Site_20,
		Site_21};
}
