/*
 * Lets the user pick websites from a list and delete them. A CursorLoader fills the list from the
 * websites content URI. Tapping a row toggles its checkbox, and the confirm menu item and the
 * select-all box follow the checked state. Confirming opens a DeleteAlertDialog whose confirm()
 * callback starts a background task. That task deletes each checked website by _id while
 * refreshing is disabled and a progress dialog is shown, and then finishes the activity.
 */
package com.symeza.classifiednotifier;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.symeza.classifiednotifier.adapters.BaseSimpleCursorAdapter;
import com.symeza.classifiednotifier.adapters.ItemsDeleteCursorAdapter;
import com.symeza.classifiednotifier.db.AdsDatabase;
import com.symeza.classifiednotifier.dialogs.DeleteAlertDialog;
import com.symeza.classifiednotifier.dialogs.IConfirmation;

import java.util.ArrayList;

public class ItemsListDeleteActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, IConfirmation
{
    /**
     * Loader id; onCreateLoader returns a null loader for any other id.
     */
    private static final int URL_LOADER = 0;

    private BaseSimpleCursorAdapter mAdapter;
    private ListView mListView;
    private MenuItem mConfirmMenuItem;
    private ProgressDialog mProgressDialog;
    private CheckBox mSelectAllBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_delete);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Maps the _id, title and link columns to row views; the cursor is null until
        // onLoadFinished supplies one.
        mAdapter = new ItemsDeleteCursorAdapter(this,
                this,
                R.layout.site_list_row_delete,
                null,
                new String[] { "_id", "title", "link" },
                new int[] { R.id.sqlite_id, R.id.title, R.id.link },
                0);

        mListView = (ListView) findViewById(R.id.deleteList);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        getSupportLoaderManager().initLoader(URL_LOADER, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox chBox = (CheckBox) view.findViewById(R.id.list_item_checkbox);
        chBox.setChecked(!chBox.isChecked());

        // results[0] is true when at least one row is checked and drives the confirm item;
        // results[1] is true when all rows are checked and drives the select-all box. Both menu
        // fields must already be set by onCreateOptionsMenu.
        boolean[] results = isAtLeastOneItemChecked();
        mConfirmMenuItem.setVisible(results[0]);
        mSelectAllBox.setChecked(results[1]);
    }

    /**
     * Each position is read from a freshly built adapter view (convertView null), so the answer
     * reflects the state the adapter binds into new rows, not recycled on-screen views. An empty
     * list returns {false, true}.
     */
    private boolean[] isAtLeastOneItemChecked()
    {
        int count = mListView.getCount();
        boolean atLeastOneCheck = false;
        boolean allCheck = true;

        for (int i = 0; i < count; i++) {
            CheckBox chBox = (CheckBox) mAdapter.getView(i, null, mListView).findViewById(R.id.list_item_checkbox);
            if (chBox.isChecked()) {
                atLeastOneCheck = true;
            } else {
                allCheck = false;
            }
        }
        return new boolean[] { atLeastOneCheck, allCheck };
    }

    /**
     * Applies the state to freshly built rows, then notifies the adapter so visible rows rebind.
     * The confirm item becomes visible exactly when everything is checked.
     */
    private void setAllItemsChecked(boolean check) {
        int count = mListView.getCount();

        for (int i = 0; i < count; i++) {
            CheckBox chBox = (CheckBox) mAdapter.getView(i, null, mListView).findViewById(R.id.list_item_checkbox);
            chBox.setChecked(check);
        }
        mAdapter.notifyDataSetChanged();
        mConfirmMenuItem.setVisible(check);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
    {
        Uri baseUri;
        CursorLoader loader = null;
        switch (i) {
            case URL_LOADER:
                baseUri = getWebsitesContentUri();
                loader = new CursorLoader(this,
                        baseUri, null, null, null, null
                );
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor also closes the previous cursor.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.websites_list_del, menu);
        mConfirmMenuItem = menu.findItem(R.id.menu_accept);


        // The select-all item's action view is a CheckBox. A click applies its new checked state
        // to every row.
        mSelectAllBox = (CheckBox) MenuItemCompat.getActionView(menu.findItem(R.id.menu_select_all));
        mSelectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemsListDeleteActivity.this.setAllItemsChecked(mSelectAllBox.isChecked());
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the confirm item starts hidden until a row is
        // checked.
        mConfirmMenuItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if ( id == R.id.menu_accept ) {
            DeleteAlertDialog dialog = new DeleteAlertDialog();
            // The dialog reports back through IConfirmation, and only confirm() without arguments
            // starts the deletion.
            dialog.setConfirmaton(this);
            dialog.show(getSupportFragmentManager(), "delete");
        }
        else if ( id == android.R.id.home ) {
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A deletion still running must not leave its dialog on a destroyed window.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    public Uri getWebsitesContentUri() {
        return AdsDatabase.Websites.CONTENT_URI;
    }

    @Override
    public void confirm() {
        new DeleteCheckedSites().execute();
    }

    @Override
    public void confirm(String extras) {    }

    @Override
    public void canceled() {  }

    private class DeleteCheckedSites extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Each pair holds a row's _id and its checked flag; only pairs flagged true are
            // deleted, one delete call per id.
            ArrayList<Pair<String, Boolean>> checkedPositions = mAdapter.getCheckedPositions();

            ContentResolver resolver = getContentResolver();
            for ( Pair<String, Boolean> idAndState : checkedPositions) {
                if (idAndState.second) {
                    resolver.delete(getWebsitesContentUri(), "_id=?", new String[] { idAndState.first });
                }
            }
            // Refreshing is turned back on here and again in onPostExecute on the main thread.
            AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
            mProgressDialog.dismiss();
            ItemsListDeleteActivity.this.setContentView(R.layout.site_list);
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Refreshing stays disabled from here until the background deletion ends.
            AdsNotifierApplication.getInstance().setRefreshingEnabled(false);
            String message = ItemsListDeleteActivity.this.getResources().getString(R.string.deleting_items);
            mProgressDialog = new ProgressDialog(ItemsListDeleteActivity.this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so it stays up until onPostExecute or onDestroy
            // dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }
}
