/*
 * Keeps eleven listing-page addresses for test mode as package-private constants. They are
 * collected in numeric order into one array that same-package code walks by index.
 */
package com.symeza.classifiednotifier.testmode;

public class GumtreeSingaporeTestUrls {
	
	/**
	 * These addresses put their parameters inside the path itself and contain no '?' at all, so
	 * code that splits on '?' finds nothing to split here.
	 */
	final static String Site_1 = "http://singapore.gumtree.sg/f-Stuff-for-Sale-Toys-Games-W0QQCatIdZ86";
	final static String Site_2 = "http://singapore.gumtree.sg/f-Property-Property-for-Rent-W0QQCatIdZ12";
	final static String Site_3 = "http://singapore.gumtree.sg/f-Jobs-Information-Technology-Jobs-City-South-West-D01-08-W0QQCatIdZ32QQLocationZ2800002";
	final static String Site_4 = "http://singapore.gumtree.sg/f-Stuff-for-Sale-Home-Furnishing-Home-Appliances-W0QQCatIdZ127";
	final static String Site_5 = "http://singapore.gumtree.sg/f-Cars-Vehicles-Vans-Campervans-W0QQCatIdZ84";
	final static String Site_6 = "http://singapore.gumtree.sg/f-Stuff-for-Sale-Clothes-Accessories-Womens-Bags-Accessories-W0QQCatIdZ200";
	final static String Site_7 = "http://singapore.gumtree.sg/f-Community-Classes-Courses-W0QQCatIdZ22";
	final static String Site_8 = "http://singapore.gumtree.sg/f-Stuff-for-Sale-Mobile-Phones-W0QQCatIdZ46";
	final static String Site_9 = "http://singapore.gumtree.sg/f-Business-Services-Computer-Telecom-Freelance-W0QQCatIdZ34";
	final static String Site_10 = "http://singapore.gumtree.sg/f-Classifieds-W0QQAdTypeZ1";
	final static String Site_11 = "http://singapore.gumtree.sg/f-Stuff-for-Sale-Miscellaneous-Goods-W0QQAdTypeZ2QQCatIdZ50QQPriceAlternativeZ3";
	
	/**
	 * Sites[0] is Site_1 and Sites[10] is Site_11, for a length of 11.
	 */
	final static String[] Sites = {Site_1, Site_2, Site_3, Site_4, Site_5, Site_6, Site_7, Site_8, Site_9, Site_10, Site_11};
	
}
