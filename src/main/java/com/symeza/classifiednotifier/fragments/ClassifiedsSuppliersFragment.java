/*
 * Shows the ad suppliers for one country and passes the user's choices on to the host activity.
 * When the view is built, it creates a SuppliersInitializer and reads its map keyed by country
 * code. It picks the container for the country stored in preferences or, if none is stored, the
 * auto-detected one, and that container's supplier list fills the adapter. Tapping a supplier
 * stores its content key and then tells the listener. The unlock button, the request menu entry
 * and confirm() are also forwarded through OnSupplierRequestListener, so onAttach must set the
 * listener before onCreateView runs.
 */
package com.symeza.classifiednotifier.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.symeza.classifiednotifier.R;
import com.symeza.classifiednotifier.adapters.CustomListViewAdapter;
import com.symeza.classifiednotifier.dialogs.IConfirmation;
import com.symeza.classifiednotifier.helper.CountryDetector;
import com.symeza.classifiednotifier.helper.SuppliersInitializer;
import com.symeza.classifiednotifier.helper.SuppliersInitializer.SuppliersContainer;
import com.symeza.classifiednotifier.inapp.LocalProductsHandler;

import java.util.Locale;
import java.util.Map;

public class ClassifiedsSuppliersFragment extends Fragment implements OnItemClickListener, IConfirmation , OnClickListener{

  protected ListView listView;
  protected CustomListViewAdapter suppliersAdapter;

  private OnSupplierRequestListener listener;
  private SuppliersInitializer initializer;
  private Map<String, SuppliersContainer> suppliersMap;
  /**
   * The container chosen for the current country. It stays null when the country is not found or
   * not detected, and then no adapter is set.
   */
  private SuppliersContainer supplierContainer;

  private Button unlockButton;

  /**
   * Both overloads assign the same listener, so the field is set whichever one the platform calls.
   * The cast throws ClassCastException when the host activity does not implement
   * OnSupplierRequestListener.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    listener = (OnSupplierRequestListener) activity;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    listener = (OnSupplierRequestListener) context;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.classifieds_suppliers_list, container, false);
    listView = (ListView) view.findViewById(R.id.suppliers_list);
    listView.setOnItemClickListener(this);
    // init() must run before the map is read, and the map must be in place before initList, which
    // looks the country up in it.
    initializer = getSuppliersInitializer();
    initializer.init();
    suppliersMap = initializer.getIsoSuppliersMap();
    unlockButton = (Button) view.findViewById(R.id.button);
    unlockButton.setOnClickListener(this);
    // The purchase state both hides the unlock button and goes to the adapter, so the list rows
    // can reflect it.
    boolean purchased = LocalProductsHandler.isUpgraded(getActivity());
    if (purchased) {
      unlockButton.setVisibility(View.GONE);
    }
    initList(purchased);
    return view;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Only the unlock button is handled here; clicks from any other view id are ignored.
      case R.id.button:
        listener.onUnlockAllClicked();
        break;
    }
  }

  @NonNull
  protected SuppliersInitializer getSuppliersInitializer() {
    return new SuppliersInitializer(getActivity());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
    // called.
    setHasOptionsMenu(true);
  }

  @Override
  public void onStart() {
    super.onStart();
    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.ads_provider));
  }

  private void initList(boolean purchased) {
    supplierContainer = listClassifiedsSuppliersDependOnCountry();
    // A null container means a failed lookup: the user gets a toast, and the list gets no adapter.
    if (supplierContainer != null) {
      suppliersAdapter = getCustomListViewAdapter(purchased);
      listView.setVisibility(View.VISIBLE);
      listView.setAdapter(suppliersAdapter);
    } else {
      Toast.makeText(getActivity(), "Error loading suppliers", Toast.LENGTH_SHORT).show();
    }
  }

  protected SuppliersContainer getSupplierContainer() {
    return supplierContainer;
  }

  @NonNull
  protected CustomListViewAdapter getCustomListViewAdapter(boolean purchased) {
    return new CustomListViewAdapter(getActivity(), R.layout.preference_child_holo,
            supplierContainer.getSuppliersList(), purchased);
  }

  /**
   * A stored "countries_list" value is used as the map key exactly as saved, for example "DE".
   * When nothing is stored, the detected code is upper-cased first, so "de" also becomes "DE". If
   * no country is detected, the listener is told and the method returns null.
   */
  protected SuppliersContainer listClassifiedsSuppliersDependOnCountry() {
    final String countryIso = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("countries_list", "");
    SuppliersContainer suppliersContainer = null;

    if (countryIso == null || countryIso.isEmpty()) {
      CountryDetector countryDetector = getCountryDetector();
      String detectCountry = countryDetector.getAutoDetectedCountry();

      if (countryDetector.isCountryDetected(detectCountry)) {
        // Locale.ENGLISH keeps upper-casing independent of the device locale, so the key matches
        // the map. A country missing from the map gives null.
        suppliersContainer = suppliersMap.get(detectCountry.toUpperCase(Locale.ENGLISH));
      } else {
        listener.onCountryNotDetected();
      }
    } else {
      suppliersContainer = suppliersMap.get(countryIso);
    }

    return suppliersContainer;
  }

  public CountryDetector getCountryDetector() {
    return new CountryDetector(getActivity());
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The adapter's items are SuppliersContainer.Supplier objects, which is why this cast is made.
    SuppliersContainer.Supplier supplier = (SuppliersContainer.Supplier) parent.getItemAtPosition(position);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // apply() updates the in-memory preferences at once and writes to disk later, so the listener
    // called next already sees the new key.
    prefs.edit().putString("ads_provider_key", supplier.getContentKey()).apply();
    listener.onSupplierClicked();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.classifieds_suppliers_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_supplier_request:
        startRequestSupplierFragment();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Confirmations that carry extras are ignored; only the plain confirm() opens a supplier
   * request.
   */
  @Override
  public void confirm(String extras) {

  }

  @Override
  public void confirm() {
    startRequestSupplierFragment();
  }

  private void startRequestSupplierFragment() {
    listener.onSupplierRequested();
  }

  @Override
  public void canceled() {

  }

  protected void setSupplierContainer(SuppliersContainer supplierContainer) {
    this.supplierContainer = supplierContainer;
  }

  protected OnSupplierRequestListener getSupplierRequestListener() {
    return listener;
  }

  public interface OnSupplierRequestListener {
    public void onSupplierRequested();

    public void onCountryNotDetected();

    public void onSupplierClicked();

    public void onUnlockAllClicked();
  }
}
