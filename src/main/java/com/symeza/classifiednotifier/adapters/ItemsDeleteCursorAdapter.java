package com.symeza.classifiednotifier.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.symeza.classifiednotifier.R;

/**
 * Website rows with a checkbox. The checked state is kept per row _id, so a row view built
 * afresh shows the stored state and every change of a checkbox is stored.
 */
public class ItemsDeleteCursorAdapter extends BaseSimpleCursorAdapter {

    public ItemsDeleteCursorAdapter(Context context, Activity activity, int layout, Cursor c,
                                    String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        CheckBox box = (CheckBox) view.findViewById(R.id.list_item_checkbox);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckedStates.put((String) buttonView.getTag(), isChecked);
            }
        });
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        Boolean checked = mCheckedStates.get(id);
        if (checked == null) {
            checked = false;
            mCheckedStates.put(id, checked);
        }
        CheckBox box = (CheckBox) view.findViewById(R.id.list_item_checkbox);
        // The tag is set first, so the listener stores the state under this row's _id.
        box.setTag(id);
        box.setChecked(checked);
    }
}
