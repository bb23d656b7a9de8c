/*
 * Lists the ads of one website, or every favourite ad, from the content provider, and opens the
 * detail screen when an ad is tapped. The mode comes from the arguments: a missing "_id" together
 * with a "favourite_item" equal to AgentsFragment.FAVOURITE_TASK_INDEX means favourites. Otherwise
 * mId is the website id used in every query. A CursorLoader with id URL_LOADER feeds a cursor
 * adapter wrapped in a fade-in adapter. The "unread_only" preference chooses the filter, and menu
 * items flip it and restart the loader. Marking items read or unread writes the new_item column
 * through the provider.
 */
package com.symeza.classifiednotifier.fragments;

import android.app.Fragment;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.classifiednotifier.ItemDetailActivity;
import com.symeza.classifiednotifier.R;
import com.symeza.classifiednotifier.adapters.ItemsListCursorAdapter;
import com.symeza.classifiednotifier.db.AdsDatabase;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

@SuppressWarnings("ALL")
public class ItemsListFragment extends Fragment implements
        OnItemClickListener, LoaderCallbacks<Cursor> {
    private ItemsListCursorAdapter mAdapter;
    /**
     * The columns loaded for each row. "_id" has to be among them because CursorAdapter needs that
     * column.
     */
    private final String[] PROJECTION = new String[]{
            "_id",
            "new_item",
            "title",
            "publication_date",
            "description",
            "favourite_item",
            "link"};

    private ListView mListView;
    private MenuItem mUnreadOnlyMenu;
    private MenuItem mReadAlsoMenu;

    private String mId;
    private int mTaskIndex;

    private TextView mTextView;

    /**
     * The only loader id that onCreateLoader builds; any other id gives a null loader.
     */
    final static private int URL_LOADER = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rss_item_list, container, false);

        mTextView = (TextView) view.findViewById(R.id.NoWebsiteItems);
        mTextView.setVisibility(View.INVISIBLE);

        mListView = (ListView) view.findViewById(R.id.listView1);
        mListView.setOnItemClickListener(this);

        Bundle args = getArguments();
        mId = args.getString("_id");
        // The task index is stored in the arguments under the key "favourite_item"; together with
        // a null mId it selects favourites mode.
        mTaskIndex = args.getInt("favourite_item");
        ActionBar actionBar = ((AppCompatActivity) (getActivity())).getSupportActionBar();

        updateTitle(actionBar);
        // The adapter starts without a cursor; onLoadFinished supplies one.
        mAdapter = getItemsListCursorAdapter(mId);

        // Add animation on entering of loaded items.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);

        mListView.setAdapter(animationAdapter);
        // restartLoader, rather than initLoader, throws away any earlier loader with this id on
        // the activity's manager, so the query runs again with the current mId and filter.
        getActivity().getLoaderManager().restartLoader(URL_LOADER, null, this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public ItemsListCursorAdapter getItemsListCursorAdapter(String id) {
        return new ItemsListCursorAdapter(getActivity(), 0, null,
                new String[]{}, new int[]{},
                0, id, getWebsiteItemsContentUri());
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        boolean showOnlyNew = preference.getBoolean("unread_only", false);

        // When unread_only is on, every row with visible_in_unread = 1 has both flags cleared. The
        // update has no website_id condition, so it touches rows of all websites.
        if (showOnlyNew) {
            ContentValues values = new ContentValues();
            values.put("new_item", 0);
            values.put("visible_in_unread", 0);
            getActivity()
                    .getContentResolver()
                    .update(getWebsiteItemsContentUri(),
                            values,
                            "visible_in_unread = ?", new String[]{"1"});
        }
    }

    public Uri getWebsiteItemsContentUri() {
        return AdsDatabase.WebsiteItems.CONTENT_URI;
    }

    public Uri getWebsitesContentUri() {
        return AdsDatabase.Websites.CONTENT_URI;
    }

    private void updateTitle(ActionBar actionBar) {
        String title = "";

        // Favourites use a fixed string as the plain title. A website gets its title from the
        // provider, looked up by mId, and shown in a custom white title view.
        if (isFavouritesList()) {
            title = getString(R.string.favourites);
            actionBar.setTitle(title);
        } else {
            Cursor cur = getActivity()
                    .getContentResolver()
                    .query(getWebsitesContentUri(),
                            new String[]{"title"},
                            "_id=?",
                            new String[]{mId}, null);

            // If the query returns null, the title stays empty.
            if (cur != null) {
                cur.moveToFirst();
                title = cur.getString(cur
                        .getColumnIndex("title"));
                cur.close();
            }

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflator = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.titleview, null);

            TextView tv = ((TextView) v.findViewById(R.id.title));
            // The stored title goes through Html.fromHtml, so HTML entities and tags in it show as
            // formatted text.
            tv.setText(Html.fromHtml(title));
            tv.setTextColor(Color.WHITE);

            actionBar.setCustomView(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.website_items_menu, menu);

        mUnreadOnlyMenu = menu.findItem(R.id.menu_unread_only);
        mReadAlsoMenu = menu.findItem(R.id.menu_read_also);
        MenuItem markAsReadItem = menu.findItem(R.id.menu_mark_as_read);
        MenuItem markAsUnreadItem = menu.findItem(R.id.menu_mark_as_unread);

        // Favourites mode hides all four read-state items. Otherwise exactly one of the two filter
        // items is visible: the menu_unread_only item shows when unread_only is true.
        if (isFavouritesList()) {
            mUnreadOnlyMenu.setVisible(false);
            mReadAlsoMenu.setVisible(false);
            markAsReadItem.setVisible(false);
            markAsUnreadItem.setVisible(false);
        } else {
            SharedPreferences preference = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            boolean showOnlyNew = preference.getBoolean("unread_only", false);
            mUnreadOnlyMenu.setVisible(showOnlyNew);
            mReadAlsoMenu.setVisible(!showOnlyNew);
        }
    }

    private boolean isFavouritesList() {
        return (mId == null && mTaskIndex == AgentsFragment.FAVOURITE_TASK_INDEX);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The value is written to new_item: 0 marks every item of this website read, and 1
            // marks them unread.
            case R.id.menu_mark_as_read:
                updateReadUnreadState(0);
                break;

            case R.id.menu_mark_as_unread:
                updateReadUnreadState(1);
                break;

            case R.id.menu_read_also:
                mUnreadOnlyMenu.setVisible(true);
                mReadAlsoMenu.setVisible(false);
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The preference is saved before restartLoader because onCreateLoader reads it to
                // choose the filter. Here, choosing "read also" sets unread_only to true.
                sharedPref.edit().putBoolean("unread_only", true).commit();
                getActivity().getLoaderManager().restartLoader(URL_LOADER,
                        null, ItemsListFragment.this);
                break;

            case R.id.menu_unread_only:
                mUnreadOnlyMenu.setVisible(false);
                mReadAlsoMenu.setVisible(true);
                SharedPreferences shared = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                // The opposite switch: it sets unread_only to false, swaps the visible item back
                // and reloads the unfiltered list.
                shared.edit().putBoolean("unread_only", false).commit();
                getActivity().getLoaderManager().restartLoader(URL_LOADER,
                        null, ItemsListFragment.this);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    private void updateReadUnreadState(final int read) {
        // The resolver is taken here, while the fragment is still attached.
        final ContentResolver resolver = getActivity().getContentResolver();
        // The update runs off the main thread and nothing waits for it to finish. It covers all
        // rows whose website_id equals mId.
        new Thread(new Runnable() {
            public void run() {
                ContentValues values = new ContentValues();
                values.put("new_item", read);

                resolver.update(getWebsiteItemsContentUri(),
                        values,
                        "website_id=?", new String[]{mId});
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent in = getItemDetailActivityIntent();
        // The detail activity gets the website id and the tapped row's position in the list, not
        // the item's own _id.
        in.putExtra("_id", mId);
        in.putExtra("position", position);
        startActivity(in);
    }

    public Intent getItemDetailActivityIntent() {
        return new Intent(getActivity(), ItemDetailActivity.class);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case URL_LOADER:
                // Favourites are loaded for all websites, using favourite_item = 1, with the
                // newest _id first.
                if (isFavouritesList()) {
                    cursorLoader = new CursorLoader(getActivity(),
                            getWebsiteItemsContentUri(), PROJECTION,
                            "favourite_item=?",
                            new String[]{"1"},
                            "_id DESC");
                } else {
                    SharedPreferences preference = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    boolean showOnlyNew = preference.getBoolean("unread_only",
                            false);

                    // For example, with unread_only on and mId "3", the query is website_id = 3
                    // AND new_item = 1. With it off, all rows of website 3 are loaded. Both are
                    // ordered by _id, highest first.
                    if (showOnlyNew) {
                        cursorLoader = new CursorLoader(getActivity(),
                                getWebsiteItemsContentUri(), PROJECTION,
                                "website_id=? AND new_item=?", new String[]{mId, "1"},
                                "_id DESC");
                    } else {
                        cursorLoader = new CursorLoader(getActivity(),
                                getWebsiteItemsContentUri(), PROJECTION,
                                "website_id=?",
                                new String[]{mId},
                                "_id DESC");
                    }
                }
                break;

            default:
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previous cursor, so the adapter owns only the newest one.
        mAdapter.changeCursor(cursor);

        // The empty-state text depends on the mode, and it is shown only when the new cursor has
        // no rows.
        if (mAdapter.getCount() > 0) {
            mTextView.setVisibility(View.INVISIBLE);
        } else {
            if (isFavouritesList()) {
                mTextView.setText(R.string.no_favourites);
            } else {
                mTextView.setText(R.string.no_ads);
            }

            mTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
