package com.symeza.classifiednotifier.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * The web page of one item: BaseWebFragment loads the "link" argument, and the "title" argument
 * is shown in the action bar with the up button.
 */
public class ItemDetailWebFragment extends BaseWebFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        updateTitle(actionBar, getArguments().getString("title"));
    }
}
