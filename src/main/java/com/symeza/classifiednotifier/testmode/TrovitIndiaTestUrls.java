/*
 * Fixed Trovit India search-page addresses that serve as sample pages in test mode.
 * TestUrlGenerator returns one of them at random.
 */
package com.symeza.classifiednotifier.testmode;

public class TrovitIndiaTestUrls {
    /**
     * The spaces here are already encoded as %20.
     */
    final static String Site_1 = "http://property.trovit.co.in/index.php/cod.search_homes/type.1/what_d.sonipat%20residential/city.sonipat/";
    final static String Site_2 = "http://cars.trovit.co.in/used-cars/suzuki-wagon-pune";
    final static String Site_3 = "http://jobs.trovit.co.in/qa-lead-jobs-in-state-of-haryana";
    final static String Site_4 = "http://property.trovit.co.in/index.php/cod.search_homes/type.1/what_d.apartment%20alwar/city.bhiwadi/";

    final static String[] Sites = {Site_1, Site_2, Site_3, Site_4};
}
