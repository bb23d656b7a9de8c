/*
 * Fixed OLX Poland listing-page addresses that serve as sample pages in test mode.
 * TestUrlGenerator maps the OLX Poland site address to the Sites array and returns one entry at
 * random. Some entries carry search filters, sort order and view settings in their query strings.
 */
package com.symeza.classifiednotifier.testmode;

public class OlxPolandTestUrls {
    final static String Site_1 = "http://olx.pl/i2/motoryzacja/samochody/bmw/";
    /**
     * This query string is stored already percent-encoded, with %5B and %5D in place of brackets.
     * Any edit must keep that encoding, because the string is returned as it is.
     */
    final static String Site_2 = "http://olx.pl/i2/nieruchomosci/domy/wynajem/?search%5Bfilter_enum_furniture%5D%5B0%5D=yes&search%5Border%5D=created_at%3Adesc&q=&view=gallery";
    final static String Site_3 = "http://olx.pl/i2/praca/informatyka/?search%5Boffer_seek%5D=offer";
    final static String Site_4 = "http://olx.pl/i2/dom-ogrod/meble/biurka/";
    final static String Site_5 = "http://olx.pl/i2/elektronika/telefony-komorkowe/samsung/";
    final static String Site_6 = "http://olx.pl/i2/moda/bielizna/";
    final static String Site_7 = "http://olx.pl/i2/rolnictwo/ciagniki/?search%5Bfilter_float_power%3Ato%5D=150&search%5Border%5D=created_at%3Adesc&q=&view=gallery";
    final static String Site_8 = "http://olx.pl/i2/zwierzeta/akcesoria-dla-zwierzat/";
    final static String Site_9 = "http://olx.pl/i2/dla-dzieci/foteliki-nosidelka/";

    final static String Site_10 = "http://olx.pl/i2/sport-hobby/sporty-zimowe/?search%5Border%5D=created_at%3Adesc&q=&view=gallery";

    final static String Site_11 = "http://olx.pl/i2/muzyka-edukacja/ksiazki/ksiazki-naukowe/";

    final static String Site_12 = "http://olx.pl/i2/uslugi-firmy/budowa-remont/";

    final static String Site_13 = "http://olx.pl/i2/oddam-za-darmo/";

    final static String Site_14 = "http://olx.pl/i2/miedzyrzecz/?search%5Bregion_id%5D=9&search%5Bcity_id%5D=11605&search%5Bdist%5D=5&search%5Bfilter_enum_price%5D%5B0%5D=exchange&search%5Border%5D=created_at%3Adesc&q=&view=gallery";

    /**
     * With fourteen entries, getTestUrl draws nextInt(14), which gives an index from 0 to 13.
     */
    final static String[] Sites = {Site_1, Site_2, Site_3, Site_4, Site_5, Site_6, Site_7, Site_8, Site_9, Site_10, Site_11, Site_12, Site_13, Site_14};
}
