package com.symeza.classifiednotifier.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.symeza.classifiednotifier.R;

/**
 * Binds each item row itself from the cursor of ItemsListFragment's loader: the title (bold while
 * the item is new), the publication date and a star on favourite items. The layout, columns and
 * views passed to the constructor are not used; every row is rss_item_row.
 */
public class ItemsListCursorAdapter extends SimpleCursorAdapter {

    public ItemsListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                                  int flags, String websiteId, Uri itemsUri) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.rss_item_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.title);
        String text = cursor.getString(cursor.getColumnIndex("title"));
        title.setText(text == null ? "" : Html.fromHtml(text));
        boolean isNew = cursor.getInt(cursor.getColumnIndex("new_item")) == 1;
        title.setTypeface(null, isNew ? Typeface.BOLD : Typeface.NORMAL);

        TextView date = (TextView) view.findViewById(R.id.publication_date);
        date.setText(cursor.getString(cursor.getColumnIndex("publication_date")));

        boolean isFavourite = cursor.getInt(cursor.getColumnIndex("favourite_item")) == 1;
        view.findViewById(R.id.favourite).setVisibility(isFavourite ? View.VISIBLE : View.GONE);
    }
}
