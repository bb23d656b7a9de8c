/*
 * Sets up the toolbar with an up arrow and puts a new ItemsListFragment into container_body,
 * handing it the launching intent's extras as its arguments; the up arrow returns to the parent
 * activity.
 */
package com.symeza.classifiednotifier;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.symeza.classifiednotifier.fragments.ItemsListFragment;

/**
 * Hosts the items list of one website ("_id"), or the favourites (no "_id", "favourite_item" 1),
 * passing the launching intent's extras straight through as the fragment's arguments.
 */
public class ItemsListActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_bar_detail_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new ItemsListFragment();
        // The extras decide what the fragment lists: MainActivity sends either "_id" for one
        // website or "favourite_item" for the favourites.
        fragment.setArguments(getIntent().getExtras());
        // There is no savedInstanceState check here, so after recreation a new fragment replaces
        // the one the framework restored.
        fragmentTransaction.replace(R.id.container_body, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // navigateUpFromSameTask finishes this activity and brings up the parent activity
            // declared for it in the manifest.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
