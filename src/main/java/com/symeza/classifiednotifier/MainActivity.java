/*
 * Runs the main screen. The agents list sits in container_body, and the options menu, agent taps
 * and fragment callbacks either start ItemsListActivity or stack another fragment over the list.
 * showFragment puts every swapped-in screen on the back stack, and onBackPressed pops that stack
 * before it lets the activity finish. The supplier picker is started through the browser fragment
 * so that the picker's result goes back to that fragment.
 */
package com.symeza.classifiednotifier;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.symeza.classifiednotifier.fragments.AgentsFragment;
import com.symeza.classifiednotifier.fragments.BrowserFragment;
import com.symeza.classifiednotifier.fragments.ReportProblemWebFragment;
import com.symeza.classifiednotifier.fragments.SettingsFragment;

/**
 * The start: shows the agents list in container_body and swaps in the browser, the settings and
 * the problem report, each on the back stack so Back returns to the list.
 */
public class MainActivity extends AppCompatActivity implements AgentsFragment.OnAgentClickListener,
        BrowserFragment.OnSupplierChooiceListener, SettingsFragment.OnCountrySelectionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This runs only on a fresh start; after recreation the framework restores the fragment
        // already in container_body, and a second replace would discard it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container_body, new AgentsFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_favourites) {
            Intent intent = new Intent(this, ItemsListActivity.class);
            // No "_id" is set, so ItemsListActivity's fragment gets only this flag and lists the
            // favourites.
            intent.putExtra("favourite_item", AgentsFragment.FAVOURITE_TASK_INDEX);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_settings) {
            showFragment(new SettingsFragment());
            return true;
        } else if (id == R.id.menu_report_problem) {
            showFragment(new ReportProblemWebFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment) {
        // addToBackStack lets onBackPressed and onCountryPicked return to whatever was shown
        // before.
        getFragmentManager().beginTransaction().replace(R.id.container_body, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // The agents list and the screens over it are framework fragments: Back pops them first.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAgentClicked(String id) {
        Intent intent = new Intent(this, ItemsListActivity.class);
        // ItemsListActivity hands this id on to its fragment as the website to list.
        intent.putExtra("_id", id);
        startActivity(intent);
    }

    @Override
    public void onAddMonitoredItemClicked() {
        showFragment(new BrowserFragment());
    }

    @Override
    public void onSupplierChoiceRequested() {
        // Started through the browser, so its onActivityResult gets SET_PROVIDER_REQUEST back.
        Fragment browser = getFragmentManager().findFragmentById(R.id.container_body);
        // The fragment in container_body is the one showFragment shows last, which is the browser
        // opened by onAddMonitoredItemClicked.
        browser.startActivityForResult(new Intent(this, ClassifiedsSuppliersActivity.class),
                BrowserFragment.SET_PROVIDER_REQUEST);
    }

    @Override
    public void onCountryPicked() {
        // This pops the top back-stack entry, which is the settings screen pushed by showFragment,
        // so picking a country closes it.
        getFragmentManager().popBackStack();
    }
}
