/*
 * Builds its view in code: a vertical layout with the offer text above one button. It forwards
 * each button press to the host activity through OnUpgradeListener. The host is cast in onAttach,
 * so onClick relies on onAttach having run first.
 */
package com.symeza.classifiednotifier.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.classifiednotifier.R;

/**
 * Offers the upgrade that unlocks every supplier. The button hands over to the host, which must
 * implement OnUpgradeListener.
 */
public class UpgradeFragment extends Fragment implements OnClickListener {

    private OnUpgradeListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OnUpgradeListener fails here with ClassCastException as
        // soon as the fragment is attached.
        listener = (OnUpgradeListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView offer = new TextView(getActivity());
        offer.setText(R.string.upgrade_offer);
        Button button = new Button(getActivity());
        button.setText(R.string.upgrade_button);
        button.setOnClickListener(this);
        layout.addView(offer);
        layout.addView(button);
        return layout;
    }

    @Override
    public void onClick(View v) {
        // The fragment does not perform the upgrade itself; the host decides what happens.
        listener.onUpgradeClicked();
    }

    public interface OnUpgradeListener {
        void onUpgradeClicked();
    }
}
