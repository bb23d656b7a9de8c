/*
 * Robolectric tests of the repeating AgentService alarm, scheduled by launching MainActivity, by
 * system broadcasts, and by calling MyScheduleReceiver.onReceive directly with its own actions.
 * alarm() idles the main looper and then reads the next scheduled alarm from the AlarmManager
 * shadow, so null means none is set. AgentFixtures sets preferences and the Wi-Fi and mobile flags
 * before each step.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.symeza.classifiednotifier.receivers.MyScheduleReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The repeating alarm that starts AgentService. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Before
    public void setUp() {
        AgentFixtures.resetApp();
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager am = (AlarmManager) AgentFixtures.ctx().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).peekNextScheduledAlarm();
    }

    private static void local(String action) {
        new MyScheduleReceiver().onReceive(AgentFixtures.ctx(), new Intent(action));
    }

    @Test
    public void startSetsTheAgentAlarmAtTheMigratedWifiInterval() {
        AgentFixtures.net(true, false);
        AgentFixtures.pref("wifi_interval", "15000");
        AgentFixtures.pref("ads_provider_key", "http://kleinanzeigen.ebay.de/");
        Robolectric.buildActivity(MainActivity.class).setup();

        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(30000, alarm.getIntervalMs());
        assertEquals(AgentService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AgentFixtures.ctx());
        assertEquals("30000", prefs.getString("wifi_interval", null));
        assertEquals("http://www.ebay-kleinanzeigen.de/", prefs.getString("ads_provider_key", null));
    }

    @Test
    public void startMovesARunningAlarmToTheMigratedWifiInterval() {
        AgentFixtures.net(true, false);
        AgentFixtures.pref("wifi_interval", "15000");
        local(MyScheduleReceiver.ENABLE_AGENT_ACTION);
        assertEquals(15000, alarm().getIntervalMs());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(30000, alarm().getIntervalMs());
    }

    @Test
    public void connectionAndModeDecideTheInterval() {
        AgentFixtures.pref("wifi_interval", "20000");
        AgentFixtures.pref("mobile_data_interval", "90000");
        AgentFixtures.net(false, true);
        AgentFixtures.ctx().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(90000, alarm().getIntervalMs());

        AgentFixtures.net(false, false);
        AgentFixtures.ctx().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(alarm());

        AgentFixtures.pref("enabled", "2");
        AgentFixtures.net(false, true);
        local(MyScheduleReceiver.INTERVAL_CHANGE_ACTION);
        assertNull(alarm());
        AgentFixtures.net(true, true);
        local(MyScheduleReceiver.ENABLE_AGENT_ACTION);
        assertEquals(20000, alarm().getIntervalMs());

        AgentFixtures.pref("enabled", "1");
        AgentFixtures.net(false, false);
        local(MyScheduleReceiver.ENABLE_AGENT_ACTION);
        assertEquals(20000, alarm().getIntervalMs());
        local(MyScheduleReceiver.DISABLE_AGENT_ACTION);
        assertNull(alarm());
    }
}
