/*
 * Defines fifteen listing-page addresses for test mode as package-private string constants. They
 * are gathered in numeric order into one array for same-package code to loop over.
 */
package com.symeza.classifiednotifier.testmode;

public class GumtreePolandTestUrls {

	final static String Site_1 = "http://www.gumtree.pl/fp-mieszkania-i-domy-do-wynajecia/kujawsko-pomorskie/c9008l3200075";
	final static String Site_2 = "http://www.gumtree.pl/fp-produkty-zywnosciowe/c9407";
	final static String Site_3 = "http://www.gumtree.pl/fp-finanse-i-ksiegowosc/lodzkie/c9050l3200004";
	final static String Site_4 = "http://www.gumtree.pl/fp-zespoly-i-muzycy/lodzkie/c9033l3200004";
	final static String Site_5 = "http://www.gumtree.pl/fp-narzedzia-i-materialy-budowlane/lodzkie/c9384l3200004";
	final static String Site_6 = "http://www.gumtree.pl/fp-samochody-dostawcze/lodzkie/c9027l3200004";
	final static String Site_7 = "http://www.gumtree.pl/fp-bizuteria-i-zegarki/lodzkie/c9563l3200004";
	final static String Site_8 = "http://www.gumtree.pl/fp-specjalisci-i-technicy/lodzkie/c9294l3200004";
	final static String Site_9 = "http://www.gumtree.pl/fp-lodzie-i-pojazdy-wodne/lodzkie/c9218l3200004";
	final static String Site_10 = "http://www.gumtree.pl/fp-uslugi-kurierskie/lodzkie/c9337l3200004";
	/**
	 * Site_11 holds exactly the same string as Site_10, so the array contains that address at two
	 * indexes, 9 and 10.
	 */
	final static String Site_11 = "http://www.gumtree.pl/fp-uslugi-kurierskie/lodzkie/c9337l3200004";
	final static String Site_12 = "http://www.gumtree.pl/fp-bezpieczenstwo-i-zdrowie-dziecka/lodzkie/c9460l3200004";
	final static String Site_13 = "http://www.gumtree.pl/fp-instrumenty-i-akcesoria-muzyczne/lodzkie/c9496l3200004";
	/**
	 * Site_14 and Site_15 share one path and differ only in their query parameters. They are also
	 * the only entries here with a query string.
	 */
	final static String Site_14 = "http://www.gumtree.pl/fp-lodzkie/l3200004?PriceAlternative=5";
	final static String Site_15 = "http://www.gumtree.pl/fp-lodzkie/l3200004?AdType=2&PriceAlternative=3";
	
	/**
	 * The length is 15, so Sites[14] is Site_15. Because Site_10 and Site_11 are equal, the array
	 * holds only 14 distinct addresses.
	 */
	final static String[] Sites = {Site_1, Site_2, Site_3, Site_4, Site_5, Site_6, Site_7, Site_8, Site_9,
		Site_10, Site_11, Site_12, Site_13, Site_14, Site_15};
}
