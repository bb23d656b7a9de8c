/*
 * Lists eight listing-page addresses for test mode as package-private string constants. They are
 * collected in numeric order into one array for same-package code.
 */
package com.symeza.classifiednotifier.testmode;

public class GumtreeUnitedKingdom {

	final static String Site_1 = "http://www.gumtree.com/cars/london";
	/**
	 * Site_2 and Site_8 are full search queries with many parameters, several of them left empty.
	 * The other six entries are plain paths.
	 */
	final static String Site_2 = "http://www.gumtree.com/search?responsive=true&sort=date&page=1&search_location=london&search_category=computers-software&distance=0&q=&min_price=&max_price=&photos_filter=true&refine=";
	final static String Site_3 = "http://www.gumtree.com/babysitting-nannies-jobs/london";
	final static String Site_4 = "http://www.gumtree.com/flats-and-house-for-rent-wanted/london";
	final static String Site_5 = "http://www.gumtree.com/telecoms-computer-services/london";
	final static String Site_6 = "http://www.gumtree.com/events-gigs-nightlife/london";
	final static String Site_7 = "http://www.gumtree.com/pets-missing-lost-found/london";
	final static String Site_8 = "http://www.gumtree.com/search?responsive=true&sort=date&page=1&search_location=london&search_category=flats-and-houses-for-rent-offered&distance=0&q=&seller_type=private&property_type=&min_price=&max_price=&min_property_number_beds=&max_property_number_beds=&photos_filter=true&refine=";

	/**
	 * The length is 8, with Sites[7] holding Site_8.
	 */
	final static String[] Sites = {Site_1, Site_2, Site_3, Site_4, Site_5, Site_6, Site_7, Site_8};
}
