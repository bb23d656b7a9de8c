/*
 * Shows the list of classified suppliers, checking first whether the pro upgrade is owned. If the
 * local flag says it is not, the screen shows a loading bar and asks the remote billing handler
 * about two products. When the inventory arrives, it stores the upgraded flag and then shows the
 * suppliers fragment. Fragment callbacks swap the container between the supplier list, a supplier
 * request page, a country picker and an upgrade screen. A purchase result comes back through
 * onActivityResult to the billing helper, which then calls onProductPurchased.
 */
package com.symeza.classifiednotifier;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.com.inapp.billing.util.IabResult;
import com.com.inapp.billing.util.Inventory;
import com.com.inapp.billing.util.Purchase;
import com.symeza.classifiednotifier.fragments.ClassifiedsSuppliersFragment;
import com.symeza.classifiednotifier.fragments.SettingsFragment;
import com.symeza.classifiednotifier.fragments.SupplierRequestWebFragment;
import com.symeza.classifiednotifier.fragments.UpgradeFragment;
import com.symeza.classifiednotifier.inapp.LocalProductsHandler;
import com.symeza.classifiednotifier.inapp.RemoteProductsHandler;

import java.util.ArrayList;
import java.util.List;

public class ClassifiedsSuppliersActivity extends AppCompatActivity implements
        ClassifiedsSuppliersFragment.OnSupplierRequestListener,
        SettingsFragment.OnCountrySelectionListener,
        RemoteProductsHandler.OnProductsQueryListener, UpgradeFragment.OnUpgradeListener {

    /**
     * Request code for the purchase flow. It goes to buyProduct and is matched again by the
     * billing helper in onActivityResult.
     */
    private static final int RC_REQUEST = 1001;
    private RemoteProductsHandler productsHandler;
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_suppliers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //check if pro edition or not?
        boolean isUpgraded = LocalProductsHandler.isUpgraded(this);
        // The remote query runs only when the stored flag is false. Otherwise, the list is shown
        // at once with no billing handler created.
        if (!isUpgraded){
            loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
            loadingBar.setVisibility(View.VISIBLE);
            List<String> skus = new ArrayList<>();
            skus.add("upgrade_pro");
            skus.add("pl_olx");
            productsHandler = new RemoteProductsHandler(this, null, skus, getBaseKey());
            productsHandler.setOnProductsQueryListener(this);
            productsHandler.initInAppProductsCheck();
        }else {
            displaySuppliersFragment();
        }
    }

    @NonNull
    protected String getBaseKey() {
        // Passed to the products handler as its key. It is protected so a subclass can return a
        // different value.
        return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }

    private void displaySuppliersFragment() {
        Fragment fragment = getClassifiedsSuppliersFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @NonNull
    protected ClassifiedsSuppliersFragment getClassifiedsSuppliersFragment() {
        return new ClassifiedsSuppliersFragment();
    }

    @Override
    public void onSupplierRequested() {
        Fragment fragment = getSupplierRequestWebFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Added to the back stack so that Back returns to the supplier list.
        fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
        fragmentTransaction.commit();
    }

    @NonNull
    protected SupplierRequestWebFragment getSupplierRequestWebFragment() {
        return new SupplierRequestWebFragment();
    }

    @Override
    public void onSupplierClicked() {
        // Finishes with RESULT_OK, which returns control to the activity that started this one.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCountryNotDetected() {
        Fragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        // This argument makes the settings fragment open on country picking. onCountryPicked then
        // pops it off the back stack.
        args.putString("countries_list","pick_country_action");
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onUnlockAllClicked() {
        Fragment fragment = getUpgradeToProFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    protected Fragment getUpgradeToProFragment() {
        return new UpgradeFragment();
    }

    @Override
    public void onCountryPicked() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onUpgradeClicked() {
        productsHandler.buyProduct("upgrade_pro",RC_REQUEST);
    }

    @Override
    public void onProductsQueried(Inventory inventory) {
        // Either product counts as upgraded. For example, owning only "pl_olx" still stores true.
        LocalProductsHandler.setUpgraded(this, inventory.hasPurchase("upgrade_pro") || inventory.hasPurchase("pl_olx"));
        loadingBar.setVisibility(View.GONE);
        displaySuppliersFragment();
    }

    @Override
    public void onProductPurchased(Purchase purchase) {
        // Only the "upgrade_pro" purchase sets the flag and pops the upgrade screen off the back
        // stack.
        if (purchase.getSku().equals("upgrade_pro")){
            LocalProductsHandler.setUpgraded(this,true);
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onProductConsumed(Purchase purchase) {
        //do nothing
    }

    @Override
    public void onSetupError(IabResult result) {
        //do nothing
    }

    @Override
    public void onQueryError(IabResult result) {
        //do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for parsing
        if (productsHandler != null){
            // The helper returns false for results that are not its own, and those go to the
            // default handling.
            if (!productsHandler.getInAppBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                RemoteProductsHandler.logDebug("onActivityResult handled by IABUtil.");
            }
        }
    }
}
