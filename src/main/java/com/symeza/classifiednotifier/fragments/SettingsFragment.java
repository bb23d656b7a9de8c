/*
 * Builds the settings screen from R.xml.settings and keeps each preference's summary and enabled
 * state in step with the default shared preferences. onResume refreshes every summary, re-sorts
 * the country list and settles country detection, then registers this fragment as the preference
 * listener and a MyScheduleReceiver for the agent broadcasts; onPause undoes both registrations.
 * Changes to the agent mode or the intervals are re-broadcast locally as enable, disable or
 * interval-change intents. The host activity is told through OnCountrySelectionListener when a
 * country is chosen, but only when the fragment arguments carry PICK_COUNTRY_ACTION.
 */
package com.symeza.classifiednotifier.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.symeza.classifiednotifier.R;
import com.symeza.classifiednotifier.helper.CountryDetector;
import com.symeza.classifiednotifier.receivers.MyScheduleReceiver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String NOTIFICATIONS_ENABLED_KEY = "notifications_enabled_key";
	public static final String NOTIFICATIONS_RINGTONE_KEY = "notifications_ringtone_key";
	public static final String NOTIFICATIONS_VIBRATE_KEY = "notifications_vibrate_key";
	public static final String ENABLED_KEY = "enabled";
	/**
	 * Values stored under ENABLED_KEY. Any value other than ENABLED_TYPE or WIFI_ONLY_TYPE is
	 * treated as disabled by the change handler.
	 */
	public static final String DISABLED_TYPE = "1";
	public static final String ENABLED_TYPE = "0";
	public static final String WIFI_ONLY_TYPE = "2";
	public static final String WIFI_INTERVAL_KEY = "wifi_interval";
	public static final String MOBILE_DATA_INTERVAL_KEY = "mobile_data_interval";
	public static final String COUNTRY_DETECTION_KEY = "country_detection";
	public static final String COUNTRIES_LIST_KEY = "countries_list";
	public static final String UNREAD_ONLY = "unread_only";
	public static final String ADS_SUPPLIER_KEY = "ads_provider_key";
	/**
	 * Defaults used when no interval is stored; they are looked up among
	 * R.array.refresh_intervals_values to build the summary.
	 */
	public static final String WIFI_DEFAULT_INTERVAL = "30000";
	public static final String MOBILE_DATA_DEFAULT_INTERVAL = "60000";
	public static final String ADMOB_PREF_KEY = "admob_pref";

	public static final String PICK_COUNTRY_ACTION = "pick_country_action";

	public static final String AUTO_COUNTRY_DETECTION = "Auto";
	public static final String MANUAL_COUNTRY_DETECTION = "Manual";

	public static final String POSITIVE_BUTTON_TEXT = "OK";

	public static final String DEFAULT_RINGTONE = "content://settings/system/notification_sound";

	protected static final int PAID_INDEX = 1;
	protected static final int FREE_INDEX = 2;
	
	/**
	 * Created anew in each onResume and unregistered in onPause, so a registration never outlives
	 * the visible period.
	 */
	private MyScheduleReceiver scheduleReceiver;
	
	private OnCountrySelectionListener listener;
	
	/**
	 * One-shot flag: set by the alert's OK button and cleared by the next COUNTRY_DETECTION_KEY
	 * change, so that change does not re-run updateCountrySettings and reopen the alert.
	 */
	private boolean skipPreferenceChangedAction;
	
	public interface OnCountrySelectionListener {
		void onCountryPicked();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host must implement OnCountrySelectionListener, or this cast throws
		// ClassCastException. Both onAttach overloads assign the listener so it is set whichever
		// one the platform calls.
		this.listener = (OnCountrySelectionListener) activity;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		listener = (OnCountrySelectionListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferenceFileFromResource();
	}

	protected void addPreferenceFileFromResource() {
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	public void onStart() {
		super.onStart();
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.settings));
	}

	@Override
	public void onPause() {
		super.onPause();

		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(scheduleReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// The preference writes made inside these updates happen before the listener below is
		// registered, so they do not call onSharedPreferenceChanged.
		updateClassifiedsSupplierSummary(sharedPref);
		initCountriesInAlphabeticalOrder();
		updateCountrySettings(sharedPref);
		updateCountrySummary(sharedPref);
		updateEnabledSummaryAndEnabledments(sharedPref);
		updateWifiIntervalSummary(sharedPref);
		updateMobilDataIntervalSummary(sharedPref);

		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		
		scheduleReceiver = getScheduleReceiver();
		
		IntentFilter intentFilter = new IntentFilter(MyScheduleReceiver.ENABLE_AGENT_ACTION);
		intentFilter.addAction(MyScheduleReceiver.DISABLE_AGENT_ACTION);
		intentFilter.addAction(MyScheduleReceiver.INTERVAL_CHANGE_ACTION);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(scheduleReceiver, intentFilter);
	}

	public MyScheduleReceiver getScheduleReceiver() {
		return new MyScheduleReceiver();
	}

	/**
	 * Chooses among four cases. If the arguments ask for a country pick, the alert is shown
	 * whatever the mode is. In Auto mode with a detected country, its upper-cased code is stored
	 * and the manual list is disabled. In Auto mode with no country detected, the alert is shown.
	 * In Manual mode with a detected country, the list stays enabled. In Manual mode with no
	 * country detected, Manual is forced and the detection preference is disabled.
	 */
	private void updateCountrySettings(final SharedPreferences sharedPref) {
		CountryDetector detector = getCountryDetector();
		String detectedCountry = detector.getAutoDetectedCountry();

		final Preference pref = findPreference(SettingsFragment.COUNTRY_DETECTION_KEY);

        Bundle args = getArguments();
		
		if (args != null && PICK_COUNTRY_ACTION.equals(args.getString(COUNTRIES_LIST_KEY))) {
			displayAlert(sharedPref, pref);
		} else {
			if (isAutoSet(sharedPref)) {
				if (detector.isCountryDetected(detectedCountry)) {
					pref.setSummary(getResources().getString(R.string.auto_detection));
					// The stored code is upper-cased because getCountrySummary compares it against
					// R.array.supported_countries_isos with an exact equals.
					sharedPref.edit().putString(COUNTRIES_LIST_KEY, detectedCountry.toUpperCase()).apply();

					Preference country = findPreference(COUNTRIES_LIST_KEY);
					country.setEnabled(false);
				} else {
					displayAlert(sharedPref, pref);
				}
			} else {
				if (detector.isCountryDetected(detectedCountry)) {
					Preference detPref = findPreference(SettingsFragment.COUNTRY_DETECTION_KEY);
					detPref.setSummary(getResources().getString(R.string.manual_detection));

					Preference listpref = findPreference(COUNTRIES_LIST_KEY);
					listpref.setEnabled(true);
				} else {
					Preference detPref = findPreference(SettingsFragment.COUNTRY_DETECTION_KEY);
					detPref.setSummary(getResources().getString(R.string.only_manual_detection));
					sharedPref.edit().putString(SettingsFragment.COUNTRY_DETECTION_KEY, MANUAL_COUNTRY_DETECTION).apply();

					pref.setEnabled(false);
				}
			}
		}
	}

	public CountryDetector getCountryDetector() {
		return new CountryDetector(getActivity());
	}

	/**
	 * Tells the user that detection failed. On OK it switches to manual mode and opens the country
	 * list directly. Cancelling does nothing, so the previous setting stays.
	 */
	private void displayAlert(final SharedPreferences sharedPref, final Preference pref) {
		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.country_detection))
				.setMessage(getResources().getString(R.string.country_detection_problem_summary))
				.setPositiveButton(POSITIVE_BUTTON_TEXT, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The switch to manual detection below must not re-run the country settings update
						skipPreferenceChangedAction = true;
						
						sharedPref.edit().putString(SettingsFragment.COUNTRY_DETECTION_KEY, MANUAL_COUNTRY_DETECTION).apply();

						pref.setSummary(getResources().getString(R.string.only_manual_detection));

						pref.setEnabled(false);

						showCountriesList();

						dialog.dismiss();
					}
					
					private void showCountriesList() {
						Preference listpref = findPreference(COUNTRIES_LIST_KEY);
						int order = listpref.getOrder();
						
						// Simulates a tap on the country list row so its picker dialog opens. The
						// row position comes from getListItemClickIndex.
						getPreferenceScreen().onItemClick(null, null, getListItemClickIndex(order), 0L);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
	
					}
				}).create().show();
	}

	/**
	 * Maps a preference's order to the screen's row position by adding one, so order 3 gives
	 * position 4. It is public so that a subclass can change the offset.
	 */
	public int getListItemClickIndex(int order) {
		return order + 1;
	}

	private boolean isAutoSet(SharedPreferences sharedPref) {
		// A missing value counts as Auto, so a fresh install starts in automatic detection.
		return sharedPref.getString(SettingsFragment.COUNTRY_DETECTION_KEY, AUTO_COUNTRY_DETECTION).equals(AUTO_COUNTRY_DETECTION);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A new mode is sent as a local broadcast. For example, "1" sends DISABLE_AGENT_ACTION,
		// while "0" or "2" sends ENABLE_AGENT_ACTION. The interval preferences are then enabled or
		// disabled to match.
		if (key.equals(ENABLED_KEY)) {
			String enabledType = sharedPreferences.getString(key, ENABLED_TYPE);
			Preference pref = findPreference(key);
			String summary = getEnabledSummary(enabledType);
			pref.setSummary(summary);
			
			boolean enabled = enabledType.equals(ENABLED_TYPE);
			boolean wifiOnly = enabledType.equals(WIFI_ONLY_TYPE);
			if (!enabled && !wifiOnly) {
				Intent intent = new Intent();
				intent.setAction(MyScheduleReceiver.DISABLE_AGENT_ACTION);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			} else {
				Intent intent = new Intent();
				intent.setAction(MyScheduleReceiver.ENABLE_AGENT_ACTION);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			}
			updateEnablement(enabled, wifiOnly);
		} else if (key.equals(WIFI_INTERVAL_KEY)) {
			String interval = sharedPreferences.getString(WIFI_INTERVAL_KEY, WIFI_DEFAULT_INTERVAL);
			Preference pref = findPreference(key);
			String summary = getIntervalSummary(interval);
			pref.setSummary(summary);
			Intent intent = new Intent();
			intent.setAction(MyScheduleReceiver.INTERVAL_CHANGE_ACTION);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		} else if (key.equals(MOBILE_DATA_INTERVAL_KEY)) {
			String interval = sharedPreferences.getString(MOBILE_DATA_INTERVAL_KEY, MOBILE_DATA_DEFAULT_INTERVAL);
			Preference pref = findPreference(key);
			String summary = getIntervalSummary(interval);
			pref.setSummary(summary);
			Intent intent = new Intent();
			intent.setAction(MyScheduleReceiver.INTERVAL_CHANGE_ACTION);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		} else if (key.equals(COUNTRY_DETECTION_KEY)) {
			// Consumes the flag set by the alert's OK button. Only that one change is skipped, and
			// later changes run updateCountrySettings again.
			if (!skipPreferenceChangedAction) {
				updateCountrySettings(sharedPreferences);
			} else {
				skipPreferenceChangedAction = false;
			}
		}  else if (key.equals(COUNTRIES_LIST_KEY)) {
			updateCountrySummary(sharedPreferences);
			
			Bundle args = getArguments();
			// The host is notified only when the screen was opened to pick a country. When the
			// user browses settings normally, a change just refreshes the summary.
			if (args != null && PICK_COUNTRY_ACTION.equals(args.getString(COUNTRIES_LIST_KEY))) {
				listener.onCountryPicked();
			}
		}
	}

	private void updateClassifiedsSupplierSummary(SharedPreferences sharedPref) {
		// The stored provider name becomes the summary. A missing value, or one equal to the
		// no_ads_provider text, shows that text instead.
		PreferenceScreen screen = (PreferenceScreen) findPreference(ADS_SUPPLIER_KEY);
		
		String setting = sharedPref.getString(ADS_SUPPLIER_KEY, getResources().getString(R.string.no_ads_provider));
		if (setting != null && !setting.equals(getResources().getString(R.string.no_ads_provider))) {
			screen.setSummary(setting);
		} else {
			screen.setSummary(getResources().getString(R.string.no_ads_provider));
		}
	}

	/**
	 * Sorts the display names alphabetically while keeping each name paired with its ISO value.
	 * The pairs go through a map keyed by name. For example, names [Spain, France] with values
	 * [ES, FR] become [France, Spain] and [FR, ES].
	 */
	private void initCountriesInAlphabeticalOrder() {
		ListPreference listPrefs = (ListPreference) getPreferenceManager().findPreference(SettingsFragment.COUNTRIES_LIST_KEY);

        String[] entries = getResources().getStringArray(R.array.supported_countries);
		String[] entryValues = getResources().getStringArray(R.array.supported_countries_isos);
        Map<String, String> entryValMap = new HashMap<String, String>();
        for (int i = 0; i < entries.length; i++) {
        	entryValMap.put(entries[i], entryValues[i]);
        }
        
        Arrays.sort(entries);
        
        for (int i = 0; i < entries.length; i++) {
        	entryValues[i] = entryValMap.get(entries[i]);
        }

        listPrefs.setEntries(entries);
        listPrefs.setEntryValues(entryValues);
	}

	private void updateCountrySummary(SharedPreferences sharedPref) {
		Preference country = findPreference(COUNTRIES_LIST_KEY);
		// An empty default matches no ISO value, so getCountrySummary returns "" and the summary
		// is blank until a country is stored.
		String countrySum = sharedPref.getString(COUNTRIES_LIST_KEY, "");
		country.setSummary(getCountrySummary(countrySum));
	}

	private void updateEnabledSummaryAndEnabledments(SharedPreferences sharedPref) {
		String enabledType = sharedPref.getString(ENABLED_KEY, ENABLED_TYPE);

		boolean enabled = enabledType.equals(ENABLED_TYPE);
		boolean wifiOnly = enabledType.equals(WIFI_ONLY_TYPE);
		String summary = getEnabledSummary(enabledType);
		Preference enabledPref = findPreference(ENABLED_KEY);
		enabledPref.setSummary(summary);

		updateEnablement(enabled, wifiOnly);
	}

	private void updateWifiIntervalSummary(SharedPreferences sharedPref) {
		Preference wifiInterval = findPreference(WIFI_INTERVAL_KEY);
		String interval = sharedPref.getString(WIFI_INTERVAL_KEY, WIFI_DEFAULT_INTERVAL);
		wifiInterval.setSummary(getIntervalSummary(interval));
	}

	private void updateMobilDataIntervalSummary(SharedPreferences sharedPref) {
		Preference mobileDataInterval = findPreference(MOBILE_DATA_INTERVAL_KEY);
		String intervalMobile = sharedPref.getString(MOBILE_DATA_INTERVAL_KEY, MOBILE_DATA_DEFAULT_INTERVAL);
		mobileDataInterval.setSummary(getIntervalSummary(intervalMobile));
	}

	/**
	 * Enabled mode turns on both interval preferences. Wi-Fi-only mode first turns both off, then
	 * turns the Wi-Fi one back on. Disabled mode leaves both off.
	 */
	private void updateEnablement(boolean enabled, boolean wifiOnly) {
		Preference wifiPref = findPreference(WIFI_INTERVAL_KEY);
		Preference mobileDataPref = findPreference(MOBILE_DATA_INTERVAL_KEY);
		wifiPref.setEnabled(enabled);
		mobileDataPref.setEnabled(enabled);
		
		if (wifiOnly) {
			wifiPref.setEnabled(true);
		}
	}

	/**
	 * Finds the index of enabledType in R.array.enabled_values and returns the description at the
	 * same index in R.array.agent_enabled_options. The two arrays are assumed to be parallel.
	 */
	private String getEnabledSummary(String enabledType) {
		String [] values = getResources().getStringArray(R.array.enabled_values);
		String [] descriptions = getResources().getStringArray(R.array.agent_enabled_options);
		
		int i;
		for (i = 0; i < values.length; i++) {
			if (enabledType.equals(values[i])) {
				break;
			}
		}
		
		return descriptions[i];
	}
	
	/**
	 * Returns the refresh_interval_summary prefix, a space, and the description paired with the
	 * stored value. For example, if "30000" sits at index 2 of the values array, the summary ends
	 * with descriptions[2].
	 */
	private String getIntervalSummary(String interval) {
		String [] values = getResources().getStringArray(R.array.refresh_intervals_values);
		String [] descriptions = getResources().getStringArray(R.array.refresh_intervals);
		
		int i;
		for (i = 0; i < values.length; i++) {
			if (interval.equals(values[i])) {
				break;
			}
		}
		
		return getResources().getString(R.string.refresh_interval_summary) + " " + descriptions[i];
	}

	private String getCountrySummary(String country) {
		String [] entries = getResources().getStringArray(R.array.supported_countries);
		String [] entriesValues = getResources().getStringArray(R.array.supported_countries_isos);
		
		int i;
		for (i = 0; i < entriesValues.length; i++) {
			if (country.equals(entriesValues[i])) {
				break;
			}
		}
		
		// When nothing matches, i equals the array length, and an empty summary is returned
		// instead of indexing past the end.
		return i < entries.length ? entries[i] : "";
	}
}
