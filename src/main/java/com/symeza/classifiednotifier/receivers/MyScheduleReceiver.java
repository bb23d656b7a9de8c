/*
 * Keeps the repeating alarm that starts AgentService in step with the user's settings and the
 * current connection. On boot, on an explicit enable, on an interval change or on a connectivity
 * change, it rereads the preferences and either schedules the alarm with the interval for the
 * current network type or cancels it; the disable action always cancels. enableAgent and
 * disableAgent build the same PendingIntent (request code 0, same service Intent), so a new
 * schedule replaces the old one and cancel finds it.
 */
package com.symeza.classifiednotifier.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.symeza.classifiednotifier.AgentService;
import com.symeza.classifiednotifier.fragments.SettingsFragment;
import com.symeza.classifiednotifier.helper.ConnectivityHelper;

public class MyScheduleReceiver extends BroadcastReceiver {

    public static final String ENABLE_AGENT_ACTION = "com.symeza.classifiedsagent.action.ENABLE";
    public static final String DISABLE_AGENT_ACTION = "com.symeza.classifiedsagent.action.DISABLE";
    public static final String INTERVAL_CHANGE_ACTION = "com.symeza.classifiedsagent.action.INTERVAL_CHANGE";

    public MyScheduleReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityHelper connectivityHelper = new ConnectivityHelper(context);
        // Settings are read on every broadcast, so a changed interval or mode takes effect at the
        // next event.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        final String enableType = sharedPref.getString("enabled", SettingsFragment.ENABLED_TYPE);
        final String wifiInterval = sharedPref.getString("wifi_interval",
                SettingsFragment.WIFI_DEFAULT_INTERVAL);
        final String mobileDataInterval = sharedPref.getString("mobile_data_interval",
                SettingsFragment.MOBILE_DATA_DEFAULT_INTERVAL);
        // getAction() must be non-null here; an intent without an action would throw on the equals
        // calls below.
        final String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            enableAction(context, connectivityHelper, enableType, wifiInterval, mobileDataInterval);
        }
        else if (action.equals(ENABLE_AGENT_ACTION)) {
            enableAction(context, connectivityHelper, enableType, wifiInterval, mobileDataInterval);
        }
        else if (action.equals(DISABLE_AGENT_ACTION)) {
            disableAgent(context);
        }
        else if (action.equals(INTERVAL_CHANGE_ACTION)) {
            enableAction(context, connectivityHelper, enableType, wifiInterval, mobileDataInterval);
        }
        else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            enableAction(context, connectivityHelper, enableType, wifiInterval, mobileDataInterval);
        }
    }

    /**
     * With ENABLED_TYPE the alarm follows the active network: Wi-Fi uses wifiInterval, mobile uses
     * mobileDataInterval, and any other result cancels it. WIFI_ONLY_TYPE schedules only on Wi-Fi.
     * Any other enableType leaves the current alarm as it is. The interval strings must parse as
     * longs, or Long.valueOf throws NumberFormatException.
     */
    private void enableAction(final Context context, final ConnectivityHelper connectivityHelper, final String enableType, final String wifiInterval, final String mobileDataInterval) {
        if (enableType.equals(SettingsFragment.ENABLED_TYPE)) {
            if (connectivityHelper.isOnlineByType() == ConnectivityManager.TYPE_WIFI) {
                enableAgent(context, Long.valueOf(wifiInterval));
            }
            else if (connectivityHelper.isOnlineByType() == ConnectivityManager.TYPE_MOBILE) {
                enableAgent(context, Long.valueOf(mobileDataInterval));
            }
            else {
                disableAgent(context);
            }
        }
        else if (enableType.equals(SettingsFragment.WIFI_ONLY_TYPE)) {
            if (connectivityHelper.isOnlineByType() == ConnectivityManager.TYPE_WIFI) {
                enableAgent(context, Long.valueOf(wifiInterval));
            }
            else {
                disableAgent(context);
            }
        }
    }

    private void disableAgent(Context context) {
        final AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent serviceIntent = getAgentServiceIntent(context);
        // Because the Intent and request code equal those used when scheduling, this returns the
        // matching PendingIntent, so alarmService.cancel removes the alarm without a handle from
        // enableAgent.
        PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Also invalidates the token itself, so it can no longer be sent by anyone holding it.
        pi.cancel();
        alarmService.cancel(pi);
    }

    private void enableAgent(final Context context , long intervalTime) {
        final AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent serviceIntent = getAgentServiceIntent(context);
        PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A trigger time of 0 on the elapsed-realtime clock is already past, so the first run
        // comes at once and then roughly every intervalTime milliseconds. An equal PendingIntent
        // replaces any earlier alarm, so repeated enable events do not stack.
        alarmService.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, intervalTime, pi);
    }

    /**
     * Enable and disable must build identical Intents for their PendingIntents to match.
     */
    public Intent getAgentServiceIntent(Context ctx) {
        return new Intent(ctx, AgentService.class);
    }
}
