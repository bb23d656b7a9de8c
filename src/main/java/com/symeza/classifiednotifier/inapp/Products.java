/*
 * Provides one shared list of the six product IDs defined in Ids, in declaration order. The list
 * is built on the first getInstance call and the same instance is reused by every later call.
 */
package com.symeza.classifiednotifier.inapp;

import java.util.ArrayList;
import java.util.List;

public class Products {

	private static Products INSTANCE;

	public class Ids {
		public static final String _10_NOTIFICATIONS = "ten_notifications";
		public static final String _50_NOTIFICATIONS = "fifty_notifications";
		public static final String _100_NOTIFICATIONS = "hundred_notifications";
		public static final String _200_NOTIFICATIONS = "two_hundred_notifications";
		public static final String _500_NOTIFICATIONS = "five_hundred_notifications";
		public static final String SUBSCRIBE_NOTIFICATIONS = "notification_subscription";
	}

	private final List<String> productIds;

	private Products() {
		productIds = new ArrayList<String>();
		productIds.add(Ids._10_NOTIFICATIONS);
		productIds.add(Ids._50_NOTIFICATIONS);
		productIds.add(Ids._100_NOTIFICATIONS);
		productIds.add(Ids._200_NOTIFICATIONS);
		productIds.add(Ids._500_NOTIFICATIONS);
		productIds.add(Ids.SUBSCRIBE_NOTIFICATIONS);
	}

	public static Products getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Products();
		}
		return INSTANCE;
	}

	/**
	 * Returns the internal list rather than a copy, so edits by any caller change it for all
	 * callers.
	 */
	public List<String> getSkus() {
		return productIds;
	}
}
