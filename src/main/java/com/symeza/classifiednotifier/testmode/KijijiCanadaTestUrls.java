/*
 * Fixed Kijiji Canada listing-page addresses that serve as sample pages in test mode.
 * TestUrlGenerator maps the Kijiji site address to the Sites array and picks one entry at random.
 * The constants are package-private static fields, so code outside the testmode package cannot
 * read them.
 */
package com.symeza.classifiednotifier.testmode;

public class KijijiCanadaTestUrls {
    final static String Site_1 = "http://www.kijiji.ca/b-electronics/alberta/c15l9003";
    final static String Site_2 = "http://www.kijiji.ca/b-cars-trucks/alberta/c174l9003";
    final static String Site_3 = "http://www.kijiji.ca/b-2-bedroom-apartments-condos/alberta/c214l9003";
    final static String Site_4 = "http://www.kijiji.ca/b-health-beauty/edmonton-area/c166l1700202";
    final static String Site_5 = "http://www.kijiji.ca/b-cats-kittens/alberta/c125l9003";
    final static String Site_6 = "http://www.kijiji.ca/b-programmer-computer-jobs/alberta/c54l9003";
    final static String Site_7 = "http://www.kijiji.ca/b-vacation-rentals-arkansas/c820l9003";
    final static String Site_8 = "http://www.kijiji.ca/b-friendship-networking/alberta/c634l9003";
    final static String Site_9 = "http://www.kijiji.ca/b-childcare-resumes/alberta/c225l9003";

    /**
     * Site_10 to Site_13 select listings by query parameters such as ad type or price type across
     * a whole area, not by a category path.
     */
    final static String Site_10 = "http://www.kijiji.ca/b-alberta/l9003?ad=wanted";

    final static String Site_11 = "http://www.kijiji.ca/b-edmonton-area/l1700202?ad=offering&price-type=free";

    final static String Site_12 = "http://www.kijiji.ca/b-alberta/l9003?ad=offering&price-type=free";

    final static String Site_13 = "http://www.kijiji.ca/b-alberta/l9003?price-type=swap-trade";

    /**
     * getTestUrl picks an index uniformly, so the order here has no effect. A new Site constant is
     * only picked if it is also listed in this array.
     */
    final static String[] Sites = {Site_1, Site_2, Site_3, Site_4, Site_5, Site_6, Site_7, Site_8, Site_9, Site_10, Site_11, Site_12, Site_13};
}
