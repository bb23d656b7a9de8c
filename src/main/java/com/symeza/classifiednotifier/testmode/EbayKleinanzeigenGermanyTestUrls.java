/*
 * Lists fifteen listing-page addresses for test mode as package-private constants. They are packed
 * into one array in constant-number order, so package code can walk every address by index.
 */
package com.symeza.classifiednotifier.testmode;

public class EbayKleinanzeigenGermanyTestUrls {

	/**
	 * Each constant is a compile-time constant string, so a class that reads one directly gets the
	 * value copied in when it compiles. That class sees a change only after it is recompiled.
	 */
	final static String Site_1 = "http://kleinanzeigen.ebay.de/anzeigen/s-autos/c216+autos.typ_s:limousine";
	final static String Site_2 = "http://kleinanzeigen.ebay.de/anzeigen/s-wohnung-mieten/c203";
	final static String Site_3 = "http://kleinanzeigen.ebay.de/anzeigen/s-wohnung-mieten/anbieter:privat/anzeige:angebote/c203";
	final static String Site_4 = "http://kleinanzeigen.ebay.de/anzeigen/s-babysitter-kinderbetreuung/c290";
	final static String Site_5 = "http://kleinanzeigen.ebay.de/anzeigen/s-kinderwagen-buggys/c25";
	final static String Site_6 = "http://kleinanzeigen.ebay.de/anzeigen/s-sammeln/comics/c234+sammeln.art_s:comics";
	final static String Site_7 = "http://kleinanzeigen.ebay.de/anzeigen/s-wohnzimmer/c88";
	final static String Site_8 = "http://kleinanzeigen.ebay.de/anzeigen/s-katzen/c136";
	final static String Site_9 = "http://kleinanzeigen.ebay.de/anzeigen/s-gastronomie-tourismus/servicekraft/c110+gastronomie_tourismus.art_s:servicekraft";
	final static String Site_10 = "http://kleinanzeigen.ebay.de/anzeigen/s-kleidung-damen/jacken_maentel/c154+kleidung_damen.art_s:jacken_maentel";
	final static String Site_11 = "http://kleinanzeigen.ebay.de/anzeigen/s-handy-telekom/samsung_handy/c173+handy_telekom.art_s:samsung_handy";
	final static String Site_12 = "http://kleinanzeigen.ebay.de/anzeigen/s-buecher-zeitschriften/c76";
	final static String Site_13 = "http://kleinanzeigen.ebay.de/anzeigen/s-konzerte/c255";
	final static String Site_14 = "http://kleinanzeigen.ebay.de/anzeigen/s-nachhilfe/brandenburg/c268l7711";
	final static String Site_15 = "http://kleinanzeigen.ebay.de/anzeigen/s-tauschen/c273";

	/**
	 * The array is built when the class initializes, and Sites[14] is Site_15. Final fixes only
	 * the array reference, so any class in the package can still replace an entry.
	 */
	final static String[] Sites = {Site_1, Site_2, Site_3, Site_4, Site_5, Site_6, Site_7, Site_8, Site_9,
		Site_10, Site_11, Site_12, Site_13, Site_14, Site_15};
}
