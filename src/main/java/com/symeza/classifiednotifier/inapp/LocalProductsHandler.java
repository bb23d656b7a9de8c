/*
 * Stores and reads one boolean flag in a private preferences file so that it survives restarts;
 * isUpgraded reports false until setUpgraded has stored true.
 */
package com.symeza.classifiednotifier.inapp;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalProductsHandler {

	public static final String PRODUCTS_PREFS = "product_prefs";
	public static final String UPGRADED_KEY = "upgraded";

	public static boolean isUpgraded(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PRODUCTS_PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(UPGRADED_KEY, false);
	}

	public static void setUpgraded(Context ctx, boolean upgraded) {
		SharedPreferences prefs = ctx.getSharedPreferences(PRODUCTS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(UPGRADED_KEY, upgraded);
		// apply writes to disk asynchronously but updates the in-memory preferences at once, so an
		// immediate isUpgraded call already sees the new value.
		edit.apply();
	}
}
