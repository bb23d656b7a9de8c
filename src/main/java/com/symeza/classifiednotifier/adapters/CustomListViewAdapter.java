package com.symeza.classifiednotifier.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symeza.classifiednotifier.helper.SuppliersInitializer.SuppliersContainer;

import java.util.List;

/**
 * Supplier rows with the supplier's name as title and its URL as summary. Without the upgrade only
 * the first supplier of the country (craigslist) can be picked; the other rows are locked, shown
 * disabled and not clickable.
 */
public class CustomListViewAdapter extends ArrayAdapter<SuppliersContainer.Supplier> {

    private final int mLayout;
    private final boolean mPurchased;

    public CustomListViewAdapter(Context context, int layout, List<SuppliersContainer.Supplier> suppliers,
                                 boolean purchased) {
        super(context, layout, suppliers);
        mLayout = layout;
        mPurchased = purchased;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mPurchased;
    }

    @Override
    public boolean isEnabled(int position) {
        return mPurchased || position == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        SuppliersContainer.Supplier supplier = getItem(position);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        title.setText(supplier.getName());
        summary.setText(supplier.getContentKey());
        boolean enabled = isEnabled(position);
        title.setEnabled(enabled);
        summary.setEnabled(enabled);
        return view;
    }
}
