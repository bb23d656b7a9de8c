/*
 * Robolectric tests of SettingsFragment opened from MainActivity's menu, covering preference
 * summaries, the enable mode with its intervals, and country detection from the network country.
 * openSettings starts MainActivity, sets the telephony network country, registers a local receiver
 * that records the enable, disable and interval-change actions in sent, remembers the latest
 * dialog, then selects the settings menu item and returns the fragment in container_body. choose()
 * sets a ListPreference value directly and idles, so the change is handled before the next
 * assertion.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;

import com.symeza.classifiednotifier.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final List<String> sent = new ArrayList<>();
    private MainActivity activity;
    /**
     * Lets a test tell whether opening settings showed a new dialog, by comparing it with the
     * latest dialog afterwards.
     */
    private Dialog shownBeforeSettings;

    @Before
    public void freshLocalBroadcastManager() {
        // its static instance would keep the application (and preferences) of an earlier test
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private SettingsFragment openSettings(String networkCountry) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set before the settings menu is chosen, so the fragment sees this country when it is
        // created.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso(networkCountry);
        IntentFilter filter = new IntentFilter("com.symeza.classifiedsagent.action.ENABLE");
        filter.addAction("com.symeza.classifiedsagent.action.DISABLE");
        filter.addAction("com.symeza.classifiedsagent.action.INTERVAL_CHANGE");
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { sent.add(intent.getAction()); }
        }, filter);
        shownBeforeSettings = ShadowDialog.getLatestDialog();
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_settings));
        activity.getFragmentManager().executePendingTransactions();
        idle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.container_body);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * String.valueOf turns a null summary into the text "null" instead of throwing.
     */
    private String summary(SettingsFragment f, String key) {
        return String.valueOf(f.findPreference(key).getSummary());
    }

    private void choose(SettingsFragment f, String key, String value) {
        ((ListPreference) f.findPreference(key)).setValue(value);
        idle();
    }

    @Test
    public void summariesShowStoredValuesAndChangesDriveTheSchedule() {
        prefs.edit().putString("country_detection", "Manual").putString("countries_list", "PL")
                .putString("enabled", "0").putString("wifi_interval", "60000")
                .putString("mobile_data_interval", "300000")
                .putString("ads_provider_key", "http://www.olx.pl/").commit();
        SettingsFragment f = openSettings("de");
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertEquals("Enabled", summary(f, "enabled"));
        assertEquals("Checks for new ads every 1 minute", summary(f, "wifi_interval"));
        assertEquals("Checks for new ads every 5 minutes", summary(f, "mobile_data_interval"));
        assertEquals("Poland", summary(f, "countries_list"));
        assertEquals("Manual", summary(f, "country_detection"));
        assertTrue(f.findPreference("countries_list").isEnabled());
        assertEquals("http://www.olx.pl/", summary(f, "ads_provider_key"));
        // Finds the adapter position of the provider preference and clicks it through the
        // preference screen, as a tap would; this is expected to start
        // ClassifiedsSuppliersActivity.
        ListAdapter rows = f.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == f.findPreference("ads_provider_key")) {
                f.getPreferenceScreen().onItemClick(null, null, i, 0);
            }
        }
        assertEquals(ClassifiedsSuppliersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // Each interval change is expected to send one INTERVAL_CHANGE, and 900000 ms shows as 15
        // minutes.
        choose(f, "mobile_data_interval", "900000");
        choose(f, "wifi_interval", "30000");
        assertEquals("Checks for new ads every 15 minutes", summary(f, "mobile_data_interval"));
        assertEquals("[com.symeza.classifiedsagent.action.INTERVAL_CHANGE, "
                + "com.symeza.classifiedsagent.action.INTERVAL_CHANGE]", sent.toString());
        // Robolectric's default network is mobile data, so the mobile interval is the one set
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(900000L, alarms.getScheduledAlarms().get(0).getIntervalMs());

        sent.clear();
        // Mode 1 sends DISABLE, reads Disabled, locks both intervals and removes every alarm.
        choose(f, "enabled", "1");
        assertEquals("[com.symeza.classifiedsagent.action.DISABLE]", sent.toString());
        assertEquals("Disabled", summary(f, "enabled"));
        assertFalse(f.findPreference("wifi_interval").isEnabled());
        assertFalse(f.findPreference("mobile_data_interval").isEnabled());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        sent.clear();
        // Mode 2 sends ENABLE, reads Wi-Fi only, and unlocks the Wi-Fi interval alone.
        choose(f, "enabled", "2");
        assertEquals("[com.symeza.classifiedsagent.action.ENABLE]", sent.toString());
        assertEquals("Wi-Fi only", summary(f, "enabled"));
        assertTrue(f.findPreference("wifi_interval").isEnabled());
        assertFalse(f.findPreference("mobile_data_interval").isEnabled());
    }

    @Test
    public void autoDetectionStoresTheNetworkCountryAndLocksTheList() {
        SettingsFragment f = openSettings("de");
        assertEquals("DE", prefs.getString("countries_list", null));
        assertEquals("Germany", summary(f, "countries_list"));
        assertEquals("Auto", summary(f, "country_detection"));
        assertFalse(f.findPreference("countries_list").isEnabled());
        assertEquals(shownBeforeSettings, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noDetectedCountryAlertSwitchesToManualAndOpensTheCountriesList() {
        SettingsFragment f = openSettings("");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert != shownBeforeSettings && alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Manual", prefs.getString("country_detection", null));
        assertFalse(f.findPreference("country_detection").isEnabled());
        ListPreference countries = (ListPreference) f.findPreference("countries_list");
        assertTrue(countries.getDialog() != null && countries.getDialog().isShowing());
        // the list offers the countries sorted by name, each with its own ISO code
        assertEquals("Argentina", countries.getEntries()[0]);
        assertEquals("AR", countries.getEntryValues()[0]);
        int pl = countries.findIndexOfValue("PL");
        assertEquals("Poland", countries.getEntries()[pl]);

        ((AlertDialog) countries.getDialog()).getListView().performItemClick(null, pl, pl);
        idle();
        assertEquals("PL", prefs.getString("countries_list", null));
        assertEquals("Poland", summary(f, "countries_list"));
        // opened from the menu, not to pick a country: the screen stays
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(f, activity.getFragmentManager().findFragmentById(R.id.container_body));
    }
}
