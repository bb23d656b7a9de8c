/*
 * Holds one shared list of twelve product IDs built from the constants in the nested Ids class.
 * The list is created once, on the first getInstance call. Every later call returns the same
 * object, and so the same list, in the order the constructor adds the IDs.
 */
package com.symeza.classifiednotifier.inapp;

import java.util.ArrayList;
import java.util.List;

public class DeprecatedProducts {

	private static DeprecatedProducts INSTANCE;

	public class Ids {
		public static final String ZA_GUMTREE = "za_gumtree";
		public static final String DE_EBAY = "de_ebay";
		public static final String US_EBAY_CLASSIFIEDS = "us_ebay_classifieds";
		public static final String PL_GUMTREE = "pl_gumtree";
		public static final String SG_GUMTREE = "sg_gumtree";
		public static final String DE_KALAYDO = "de_kalaydo";
		public static final String DE_EBAY_KLEINANZEIGEN = "de_ebay_kleinanzeigen";
		public static final String CA_KIJIJI = "ca_kijiji";
		public static final String DE_MOBILE_DE = "de_mobile.de";
		public static final String PL_OLX = "pl_olx";
		public static final String AU_GUMTREE = "au_gumtree";
		public static final String BE_KAPAZA_BE = "be_kapaza.be";
	}

	private final List<String> productIds;

	/**
	 * Adds each of the twelve Ids constants exactly once; list order follows these calls, not the
	 * declaration order above.
	 */
	private DeprecatedProducts() {
		productIds = new ArrayList<String>();
		productIds.add(Ids.ZA_GUMTREE);
		productIds.add(Ids.DE_EBAY);
		productIds.add(Ids.US_EBAY_CLASSIFIEDS);
		productIds.add(Ids.DE_EBAY_KLEINANZEIGEN);
		productIds.add(Ids.PL_GUMTREE);
		productIds.add(Ids.SG_GUMTREE);
		productIds.add(Ids.DE_KALAYDO);
		productIds.add(Ids.CA_KIJIJI);
		productIds.add(Ids.DE_MOBILE_DE);
		productIds.add(Ids.PL_OLX);
		productIds.add(Ids.AU_GUMTREE);
		productIds.add(Ids.BE_KAPAZA_BE);
	}

	public static DeprecatedProducts getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DeprecatedProducts();
		}
		return INSTANCE;
	}

	/**
	 * Returns the internal list itself rather than a copy, so a change made by one caller is seen
	 * by every later caller.
	 */
	public List<String> getSkus() {
		return productIds;
	}

}
