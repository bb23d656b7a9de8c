/*
 * Drives ClassifiedsSuppliersActivity, which chooses the supplier key saved for later agent adds,
 * through its country lookup, its locked and unlocked supplier list and the upgrade purchase.
 * start seeds the saved country, the network country ISO and the upgrade flag before building the
 * activity. shown settles the main looper and pending fragment transactions before reading which
 * fragment fills the container. Tests then check supplier names and enabled flags in the adapter,
 * the saved supplier key, the result code and which fragment appears after a purchase or a country
 * pick.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.com.inapp.billing.util.Purchase;
import com.symeza.classifiednotifier.fragments.ClassifiedsSuppliersFragment;
import com.symeza.classifiednotifier.fragments.SettingsFragment;
import com.symeza.classifiednotifier.fragments.UpgradeFragment;
import com.symeza.classifiednotifier.helper.SuppliersInitializer.SuppliersContainer.Supplier;
import com.symeza.classifiednotifier.inapp.LocalProductsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassifiedsSuppliersActivityTest {

    /**
     * Preferences and system services are taken from the application context that the activity
     * also reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * A null savedCountry leaves countries_list unset, and an empty networkCountry gives no
     * detected country either. All three settings are applied before the activity is built, so its
     * first screen already reflects them.
     */
    private ClassifiedsSuppliersActivity start(String savedCountry, String networkCountry, boolean upgraded) {
        if (savedCountry != null) {
            prefs.edit().putString("countries_list", savedCountry).commit();
        }
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso(networkCountry);
        if (upgraded) {
            LocalProductsHandler.setUpgraded(context, true);
        }
        return Robolectric.buildActivity(ClassifiedsSuppliersActivity.class).setup().get();
    }

    private Fragment shown(Activity activity) {
        // Idling first lets posted fragment commits run; executePendingTransactions then applies
        // any that are still queued, so findFragmentById sees the current fragment.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are Supplier objects; any other item type would fail this cast.
            names.add(((Supplier) adapter.getItem(i)).getName());
        }
        return names;
    }

    private List<Boolean> enabled(ListAdapter adapter) {
        List<Boolean> enabled = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            enabled.add(adapter.isEnabled(i));
        }
        return enabled;
    }

    /**
     * The expected suppliers for the country DE, in list order, resolved from string resources.
     */
    private List<String> germanSuppliers() {
        return Arrays.asList(context.getString(R.string.craigslist), context.getString(R.string.ebay_kleinanzeigen),
                context.getString(R.string.ebay), context.getString(R.string.kalaydo),
                context.getString(R.string.mobile_de));
    }

    @Test
    public void upgradedUserPicksASupplierOfTheSavedCountry() {
        ClassifiedsSuppliersActivity activity = start("DE", "", true);
        assertTrue(shown(activity) instanceof ClassifiedsSuppliersFragment);
        ListView list = (ListView) activity.findViewById(R.id.suppliers_list);
        assertEquals(germanSuppliers(), names(list.getAdapter()));
        // An upgraded user gets all five rows enabled and no upgrade button.
        assertEquals(Arrays.asList(true, true, true, true, true), enabled(list.getAdapter()));
        assertEquals(View.GONE, activity.findViewById(R.id.button).getVisibility());

        // Clicking row 1, the second supplier, stores that supplier's site key, finishes the
        // activity and reports RESULT_OK.
        shadowOf(list).performItemClick(1);
        assertEquals("http://www.ebay-kleinanzeigen.de/", prefs.getString("ads_provider_key", null));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void notUpgradedUserCanPickOnlyCraigslistAndThePurchaseFails() {
        ClassifiedsSuppliersActivity activity = start("DE", "", false);
        assertTrue(shown(activity) instanceof ClassifiedsSuppliersFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.suppliers_list);
        assertEquals(germanSuppliers(), names(list.getAdapter()));
        // Without the upgrade only row 0 is enabled, and rows 1 to 4 are locked.
        assertEquals(Arrays.asList(true, false, false, false, false), enabled(list.getAdapter()));
        // A locked row is drawn disabled.
        View row = list.getAdapter().getView(1, null, list);
        // The lock also shows on the row view itself, whose title view is disabled.
        assertFalse(row.findViewById(android.R.id.title).isEnabled());

        activity.findViewById(R.id.button).performClick();
        Fragment upgrade = shown(activity);
        assertTrue(upgrade instanceof UpgradeFragment);
        ViewGroup offer = (ViewGroup) upgrade.getView();
        // The last child of the upgrade fragment's view is the control that starts the purchase.
        offer.getChildAt(offer.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The purchase ends in an error dialog, the upgrade flag stays false and the upgrade
        // fragment stays on screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.error), shadowOf(dialog).getTitle());
        assertFalse(LocalProductsHandler.isUpgraded(activity));
        assertTrue(shown(activity) instanceof UpgradeFragment);
    }

    @Test
    public void noCountryKnownOpensTheCountryPickThenItsSuppliers() {
        // With no saved country and an empty network ISO, the activity opens settings and shows
        // the detection-problem alert.
        ClassifiedsSuppliersActivity activity = start(null, "", false);
        Fragment settings = shown(activity);
        assertTrue(settings instanceof SettingsFragment);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.country_detection_problem_summary),
                shadowOf(alert).getMessage());

        // The positive button opens the countries list dialog, which must be a different dialog
        // from the alert.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListPreference countries = (ListPreference) ((SettingsFragment) settings).findPreference("countries_list");
        AlertDialog countryList = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(countryList != alert && countryList.isShowing());
        // Clicking the index that holds the value DE picks that country, and the activity then
        // switches to its supplier list.
        shadowOf(countryList).clickOnItem(countries.findIndexOfValue("DE"));

        assertTrue(shown(activity) instanceof ClassifiedsSuppliersFragment);
        ListView list = (ListView) activity.findViewById(R.id.suppliers_list);
        assertEquals(germanSuppliers(), names(list.getAdapter()));
    }

    @Test
    public void detectedNetworkCountryIsLookedUpInUpperCase() {
        // Only the lower-case ISO code is available, yet the DE suppliers are listed, so the code
        // is upper-cased before the lookup.
        ClassifiedsSuppliersActivity activity = start(null, "de", true);
        assertTrue(shown(activity) instanceof ClassifiedsSuppliersFragment);
        ListView list = (ListView) activity.findViewById(R.id.suppliers_list);
        assertEquals(germanSuppliers(), names(list.getAdapter()));
    }

    /** A completed purchase, as the billing service would report it (the stand-in makes none). */
    private static Purchase purchase(final String sku) {
        return new Purchase() {
            @Override
            public String getSku() {
                return sku;
            }
        };
    }

    @Test
    public void onlyTheUpgradePurchaseUnlocksAllSuppliers() {
        ClassifiedsSuppliersActivity activity = start("DE", "", false);
        shown(activity);
        activity.findViewById(R.id.button).performClick();
        assertTrue(shown(activity) instanceof UpgradeFragment);

        // Called directly, bypassing the billing flow; a purchase with any other SKU leaves the
        // upgrade off and the upgrade fragment on screen.
        activity.onProductPurchased(purchase("pl_olx"));
        assertFalse(LocalProductsHandler.isUpgraded(activity));
        assertTrue(shown(activity) instanceof UpgradeFragment);

        // The upgrade SKU sets the flag and returns to the supplier list, with every row enabled
        // and the button hidden.
        activity.onProductPurchased(purchase("upgrade_pro"));
        assertTrue(LocalProductsHandler.isUpgraded(activity));
        assertTrue(shown(activity) instanceof ClassifiedsSuppliersFragment);
        ListView list = (ListView) activity.findViewById(R.id.suppliers_list);
        assertEquals(Arrays.asList(true, true, true, true, true), enabled(list.getAdapter()));
        assertEquals(View.GONE, activity.findViewById(R.id.button).getVisibility());
    }
}
