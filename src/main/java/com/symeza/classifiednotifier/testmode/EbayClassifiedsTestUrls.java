/*
 * Holds a fixed set of classified-listing page addresses for test mode. Each address is a
 * package-private string constant, and all of them are gathered in numeric order into one array
 * that code in the same package can loop over.
 */
package com.symeza.classifiednotifier.testmode;

public class EbayClassifiedsTestUrls {
	
	final static String Site_1 = "http://atlanta.ebayclassifieds.com/housing/?q=homes+for+rent&catId=100034&locId=2600089";
	final static String Site_2 = "http://dallas.ebayclassifieds.com/housing/?q=homes+for+rent&catId=100034&locId=2600078";
	final static String Site_3 = "http://dallas.ebayclassifieds.com/bicycles/?catId=100267&locId=2600078";
	final static String Site_4 = "http://dallas.ebayclassifieds.com/photo-video/?catId=100270&locId=2600078";
	final static String Site_5 = "http://dallas.ebayclassifieds.com/business-management/?catId=100273&locId=2600078";
	final static String Site_6 = "http://dallas.ebayclassifieds.com/animal-services/?catId=100240&locId=2600078";
	final static String Site_7 = "http://dallas.ebayclassifieds.com/arts-crafts/?catId=100268&locId=2600078";
	final static String Site_8 = "http://newyork.ebayclassifieds.com/furniture/?catId=100140&locId=2600176";
	final static String Site_9 = "http://newyork.ebayclassifieds.com/childcare-babysitting/?catId=100286&locId=2600176";
	final static String Site_10 = "http://newyork.ebayclassifieds.com/classic-cars/?catId=100123&locId=2600176";
	final static String Site_11 = "http://newyork.ebayclassifieds.com/computer/?catId=100131&locId=2600176";

	/**
	 * The array order matches the numbering, so Sites[0] is Site_1 and Sites[10] is Site_11,
	 * giving a length of 11. A new constant reaches users of this array only once it is also added
	 * here.
	 */
	final static String[] Sites = {Site_1, Site_2, Site_3, Site_4, Site_5, Site_6, Site_7, Site_8, Site_9, Site_10, Site_11};
	
}
