/*
 * Hosts one web detail fragment under a toolbar. The launching intent's extras, such as the link
 * and title sent by ItemDetailActivity, become the fragment's arguments.
 */
package com.symeza.classifiednotifier;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.symeza.classifiednotifier.fragments.ItemDetailWebFragment;

public class ItemDetailWebActivity  extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_bar_detail_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = getItemDetailWebFragment();
        fragment.setArguments(getIntent().getExtras());
        // replace rather than add, so when onCreate runs again after recreation the container
        // still ends up holding a single fragment.
        fragmentTransaction.replace(R.id.container_body, fragment).commit();
    }

    @NonNull
    protected ItemDetailWebFragment getItemDetailWebFragment() {
        return new ItemDetailWebFragment();
    }
}
