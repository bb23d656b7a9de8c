/*
 * Binds each website row through SimpleCursorAdapter's column mapping. Websites flagged with new
 * items then get a live count appended and a bold title. The count comes from a separate query on
 * the items URI, run for every such row bound.
 */
package com.symeza.classifiednotifier.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.symeza.classifiednotifier.R;

/**
 * Binds site_list_row. A website whose new_item is 1 gets a bold title followed by the count of
 * its new items, read through the items URI.
 */
public class MainListCursorAdapter extends BaseSimpleCursorAdapter {

    private final Uri mItemsUri;

    public MainListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, Uri itemsUri) {
        super(context, layout, c, from, to, flags);
        mItemsUri = itemsUri;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        TextView title = (TextView) view.findViewById(R.id.title);
        // The else branch resets the typeface because row views are recycled; otherwise a view
        // last bound to a new website would stay bold.
        if (cursor.getInt(cursor.getColumnIndex("new_item")) == 1) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            Cursor newItems = context.getContentResolver().query(mItemsUri, new String[] { "_id" },
                    "website_id=? AND new_item=?", new String[] { id, "1" }, null);
            int count = newItems.getCount();
            newItems.close();
            // For example, "cars" with 3 new items becomes "cars (3)". super.bindView has just set
            // the plain title, so a reused view does not get the suffix twice.
            title.setText(title.getText() + " (" + count + ")");
            title.setTypeface(null, Typeface.BOLD);
        } else {
            title.setTypeface(null, Typeface.NORMAL);
        }
    }
}
