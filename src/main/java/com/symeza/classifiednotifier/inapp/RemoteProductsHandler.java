/*
 * Wraps an in-app billing helper and turns its asynchronous callbacks into calls on one
 * OnProductsQueryListener. The caller sets the listener and then calls initInAppProductsCheck.
 * When setup completes, an inventory query runs for the given SKUs, and its result is stored and
 * passed on. Purchases and consumptions go through the same helper; their callbacks forward
 * successes to the listener and show an alert on failure. The optional progress bar is hidden on
 * setup and query failure paths, but not on success.
 */
package com.symeza.classifiednotifier.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.com.inapp.billing.util.IabHelper;
import com.com.inapp.billing.util.IabResult;
import com.com.inapp.billing.util.Inventory;
import com.com.inapp.billing.util.Purchase;
import com.symeza.classifiednotifier.R;

import java.util.List;

public class RemoteProductsHandler implements IabHelper.OnIabSetupFinishedListener,
		IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
		IabHelper.OnConsumeFinishedListener {

	private static final boolean DEBUG_LOG = false;
	private static final String TAG = RemoteProductsHandler.class.getSimpleName();
	private final List<String> productsSkus;
	private final Context context;
	private final String base64EncodedPublicKey;
	/**
	 * Stays null until initInAppProductsCheck runs; subscribe, buyProduct, consumeAsync and
	 * consumeProductsInTesting dereference it, so that call must come first.
	 */
	private IabHelper inAppBillingHelper;
	private OnProductsQueryListener queryListener;
	private final ProgressBar loadingBar;
	/**
	 * Set by the latest inventory query, even a failed one; null before any query has finished.
	 */
	private Inventory inventory;

	public RemoteProductsHandler(Context context, ProgressBar progress_products, List<String> skus,
			String base64EncodedPublicKey) {
		this.context = context;
		this.base64EncodedPublicKey = base64EncodedPublicKey;
		this.loadingBar = progress_products;
		this.productsSkus = skus;
	}

	/**
	 * Set this before initInAppProductsCheck: the setup-error, query-error, purchase and consume
	 * callbacks call the listener without a null check.
	 */
	public void setOnProductsQueryListener(OnProductsQueryListener listener) {
		this.queryListener = listener;
	}

	public void initInAppProductsCheck() {
		// Create the helper, passing it our context and the public key to verify
		// signatures with
		inAppBillingHelper = new IabHelper(context, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		inAppBillingHelper.enableDebugLogging(DEBUG_LOG);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		inAppBillingHelper.startSetup(this);
	}

	/**
	 * DEBUG_LOG is a compile-time false, so nothing is logged, though callers still build their
	 * message strings.
	 */
	public static void logDebug(String msg) {
		if (DEBUG_LOG)
			Log.d(TAG, msg);
	}

	/**
	 * Needs a context that can show dialogs; the OK button has no listener and simply dismisses
	 * the dialog.
	 */
	public static void alert(String title, String message, Context ctx) {
		AlertDialog.Builder bld = new AlertDialog.Builder(ctx);
		bld.setTitle(title);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		logDebug("Setup finished.");

		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			if (loadingBar != null) {
				loadingBar.setVisibility(View.INVISIBLE);
			}
			queryListener.onSetupError(result);
			return;
		}

		// Have we been disposed of in the meantime? If so,
		// quit.
		if (inAppBillingHelper == null) {
			if (loadingBar != null) {
				loadingBar.setVisibility(View.INVISIBLE);
			}
			return;
		}

		// IAB is fully set up. Now, let's get an inventory of
		// stuff we own.
		try {
			// The true argument asks for product details as well as owned purchases for
			// productsSkus. An IllegalStateException here is only logged, so the listener then
			// gets no callback at all.
			inAppBillingHelper.queryInventoryAsync(true, productsSkus, this);
			logDebug("Setup successful. Querying inventory.");
		} catch (IllegalStateException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		logDebug("Query inventory finished.");
		// Stored before any check, so a failed query also replaces the previous inventory.
		this.inventory = inv;

		// Have we been disposed of in the meantime? If so,
		// quit.
		if (inAppBillingHelper == null) {
			if (loadingBar != null) {
				loadingBar.setVisibility(View.INVISIBLE);
			}
			return;
		}
		// Is it a failure?
		if (result.isFailure()) {
			queryListener.onQueryError(result);
			if (loadingBar != null) {
				loadingBar.setVisibility(View.INVISIBLE);
			}
			return;
		}

		logDebug("Query inventory was successful.");

		if (queryListener != null) {
			queryListener.onProductsQueried(inv);
		}
	}

	/**
	 * context must be an Activity, or the cast fails; the outcome arrives in
	 * onIabPurchaseFinished.
	 */
	public void subscribe(String sku, int requestCode) {
		String payload = "";
		inAppBillingHelper.launchSubscriptionPurchaseFlow((Activity) context, sku, requestCode, this, payload);
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		logDebug("Purchase finished: " + result + ", purchase: " + purchase);
		if (inAppBillingHelper == null)
			return;

		// A failure is shown to the user instead of reaching the listener; only a success gets to
		// onProductPurchased.
		if (result.isFailure()) {
			alert(context.getString(R.string.error), context.getString(R.string.purchase_error) + "\n" + result, context);
			return;
		}
		logDebug("Purchase successful.");
		queryListener.onProductPurchased(purchase);
	}

	public IabHelper getInAppBillingHelper() {
		return this.inAppBillingHelper;
	}

	/**
	 * Has the same Activity requirement as subscribe; an IllegalStateException while launching is
	 * logged, and no purchase callback follows.
	 */
	public void buyProduct(String productSku, int requestCode) {
		try {
			inAppBillingHelper.launchPurchaseFlow((Activity) context, productSku, requestCode, this);
		} catch (IllegalStateException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public void consumeAsync(Purchase purchase) {
		inAppBillingHelper.consumeAsync(purchase, this);
	}

	/**
	 * Consumes every listed SKU that the last queried inventory holds as a purchase, so inventory
	 * must be non-null. Passing null instead of this keeps these consumptions from reaching
	 * onConsumeFinished and the listener.
	 */
	public void consumeProductsInTesting(List<String> productSkus) {
		for (String sku : productSkus) {
			if (inventory.hasPurchase(sku)) {
				inAppBillingHelper.consumeAsync(inventory.getPurchase(sku), null);
			}
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		logDebug("Consume finished: " + result + ", purchase: " + purchase);

		if (inAppBillingHelper == null)
			return;

		// As with purchases, a failure only shows an alert with the result text.
		if (result.isFailure()) {
			alert(context.getString(R.string.error), result.toString(), context);
			return;
		}
		logDebug("Consume successful.");
		queryListener.onProductConsumed(purchase);
	}

	/**
	 * Gets onProductsQueried after a successful inventory query, onSetupError or onQueryError on
	 * those failures, and onProductPurchased or onProductConsumed after a successful purchase or
	 * consume.
	 */
	public interface OnProductsQueryListener {
		public void onProductsQueried(Inventory inv);

		public void onSetupError(IabResult result);

		public void onQueryError(IabResult result);

		public void onProductPurchased(Purchase purchase);

		public void onProductConsumed(Purchase purchase);
	}

}
