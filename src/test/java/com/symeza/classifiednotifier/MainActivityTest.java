/*
 * Robolectric tests of MainActivity navigation: which fragment sits in container_body at start and
 * after each menu action, button press and back press, and which activity is started for
 * favourites and for an agent. shown() idles the main looper and executes pending fragment
 * transactions before looking up the fragment, so replacements committed by the activity are in
 * place when the tests check them.
 */
package com.symeza.classifiednotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.symeza.classifiednotifier.fragments.AgentsFragment;
import com.symeza.classifiednotifier.fragments.BrowserFragment;
import com.symeza.classifiednotifier.fragments.ReportProblemWebFragment;
import com.symeza.classifiednotifier.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Object shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void startShowsTheEmptyAgentsListWithItsAddButton() {
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof AgentsFragment);
        assertEquals(activity.getString(R.string.agents), activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoWebsites).getVisibility());
        assertTrue(activity.findViewById(R.id.sendCv).isShown());
    }

    @Test
    public void menuAndAddButtonOpenTheirScreensAndBackReturnsToTheList() {
        MainActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favourites));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemsListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("favourite_item", 0));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        assertTrue(shown(activity) instanceof SettingsFragment);
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof AgentsFragment);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_report_problem));
        assertTrue(shown(activity) instanceof ReportProblemWebFragment);
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof AgentsFragment);

        activity.findViewById(R.id.sendCv).performClick();
        assertTrue(shown(activity) instanceof BrowserFragment);
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof AgentsFragment);

        activity.onAgentClicked("7");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemsListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("_id"));
    }
}
