package com.symeza.classifiednotifier.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.symeza.classifiednotifier.fragments.ItemDetailFragment;

/**
 * Pages over the rows that ItemsListFragment's loader shows (same selection, "_id DESC"), so a list
 * position is the pager position. A null website id means the favourites of all websites.
 */
public class ItemsPagerAdapter extends FragmentStatePagerAdapter {

    private static final String[] PROJECTION = new String[]{
            "_id",
            "title",
            "link",
            "description",
            "image",
            "website_id",
            "favourite_item"};

    private final Context mContext;
    private final String mWebId;
    private final boolean mUnreadOnly;
    private final Uri mItemsUri;
    private Cursor mCursor;

    public ItemsPagerAdapter(FragmentManager fm, Context context, String webId, boolean unreadOnly, Uri itemsUri) {
        super(fm);
        mContext = context;
        mWebId = webId;
        mUnreadOnly = unreadOnly;
        mItemsUri = itemsUri;
        mCursor = query();
    }

    private Cursor query() {
        if (mWebId == null) {
            return mContext.getContentResolver().query(mItemsUri, PROJECTION,
                    "favourite_item=?", new String[]{"1"}, "_id DESC");
        } else if (mUnreadOnly) {
            return mContext.getContentResolver().query(mItemsUri, PROJECTION,
                    "website_id=? AND new_item=?", new String[]{mWebId, "1"}, "_id DESC");
        } else {
            return mContext.getContentResolver().query(mItemsUri, PROJECTION,
                    "website_id=?", new String[]{mWebId}, "_id DESC");
        }
    }

    /**
     * Runs the query again; the previous cursor is closed.
     */
    public void changeCursor() {
        Cursor old = mCursor;
        mCursor = query();
        if (old != null) {
            old.close();
        }
    }

    public String getWebsiteId() {
        return mWebId;
    }

    /**
     * Builds a new page for the row at position. Flags are passed as the strings "1" / "0".
     */
    @Override
    public Fragment getItem(int position) {
        mCursor.moveToPosition(position);
        Bundle args = new Bundle();
        args.putString("title", mCursor.getString(mCursor.getColumnIndex("title")));
        args.putString("link", mCursor.getString(mCursor.getColumnIndex("link")));
        args.putString("description", mCursor.getString(mCursor.getColumnIndex("description")));
        args.putByteArray("image", mCursor.getBlob(mCursor.getColumnIndex("image")));
        args.putString("website_id", mCursor.getString(mCursor.getColumnIndex("website_id")));
        args.putString("favourite_item", mCursor.getString(mCursor.getColumnIndex("favourite_item")));
        Fragment fragment = new ItemDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Every page is rebuilt after notifyDataSetChanged, since rows may have moved.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
