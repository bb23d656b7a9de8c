/*
 * Shows the monitored websites from the content provider and keeps the periodic agent going while
 * the list is visible. onCreateView binds the list to a CursorLoader over the websites table and
 * records whether the agent alarm already exists. onResume registers two local receivers, applies
 * preference migrations, enables the agent if no alarm was found, clears notifications and starts
 * a background pass that recomputes each website's new_item flag. onPause undoes the registrations
 * and sets stopRequested so that pass ends early. Clicks and the add button go to the host through
 * OnAgentClickListener.
 */
package com.symeza.classifiednotifier.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.classifiednotifier.AdsNotifierApplication;
import com.symeza.classifiednotifier.AgentService;
import com.symeza.classifiednotifier.IActionViewHelper;
import com.symeza.classifiednotifier.ItemsListDeleteActivity;
import com.symeza.classifiednotifier.R;
import com.symeza.classifiednotifier.adapters.BaseSimpleCursorAdapter;
import com.symeza.classifiednotifier.adapters.MainListCursorAdapter;
import com.symeza.classifiednotifier.db.AdsDatabase;
import com.symeza.classifiednotifier.dialogs.IConfirmation;
import com.symeza.classifiednotifier.dialogs.WhatsNewDialog;
import com.symeza.classifiednotifier.parsers.custom.EbayKleinanzeigenParser;
import com.symeza.classifiednotifier.receivers.MyScheduleReceiver;
import com.symeza.classifiednotifier.receivers.ResponseReceiver;

public class AgentsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,AdapterView.OnItemClickListener,IActionViewHelper,IConfirmation{
	
	/**
	 * Implemented by the host; onAttach casts the host to this type, so a host without it fails
	 * with ClassCastException on attach.
	 */
	public interface OnAgentClickListener {
		public void onAgentClicked(String id);
		public void onAddMonitoredItemClicked();
	}
	
	final static public int FAVOURITE_TASK_INDEX = 1;
	


	private static final String TAG = "MainActivity";

	/**
	 * Separate private preferences file whose only entry records that the interval migration in
	 * updateNextVersionDefaultSettings has run.
	 */
	private static final String UPDATE_PREFS = "update_prefs";

	private static final String UPDATE_DEF_INTERVAL_SETTING =  "update_def_interval";

	private OnAgentClickListener listener;
	
	private final boolean DEBUG_LOG = false;


	/**
	 * The only loader id that onCreateLoader recognises; any other id yields no loader.
	 */
	private static final int URL_LOADER = 0;

	private ListView listView;
	private TextView textView;
	private BaseSimpleCursorAdapter adapter;
	private MyScheduleReceiver mScheduleReceiver;
	private MenuItem mDeleteMenuItem;
	/**
	 * flag to stop the read/unread update thread once the fragment is paused
	 */

	private volatile boolean stopRequested;
	/**
	 * Created and registered in onResume, then unregistered and nulled in onPause, so it exists
	 * only while the fragment is resumed.
	 */
	private ResponseReceiver mAgentStateReceiver;
	private IntentFilter mStatusIntentFilter;

	private MenuItem mRefreshMenuItem;

	/**
	 * Set in onCreateView by probing for the agent service PendingIntent; when false, onResume
	 * broadcasts ENABLE_AGENT_ACTION.
	 */
	private boolean isAlarmAlreadyActive;

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    listener=(OnAgentClickListener)activity;
	   
	}
	
	
	/**
	 * Both attach overloads are kept because older platforms call only the Activity form and newer
	 * ones the Context form; either way the listener is set before the view and its click handlers
	 * exist.
	 */
	@Override
	public void onAttach(Context context) {
	       super.onAttach(context);
	       listener=(OnAgentClickListener)context;
	   
	}
	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Id 0 is the single delete entry that onCreateContextMenu adds to the list's context
		// menu.
		int menuItemId = item.getItemId();
		if (menuItemId == 0) {
			// Cursor rows follow list positions, so moving to info.position yields the
			// long-pressed website's _id.
			adapter.getCursor().moveToPosition(info.position);
			String id = adapter.getCursor().getString(
					adapter.getCursor().getColumnIndex("_id"));
			ContentResolver cr = getActivity().getContentResolver();

			
			int count = cr.delete(getWebsitesContentUri(),
					"_id=?", new String[] { id });
			// Cancels the notification whose id equals the deleted row's _id, and only when a row
			// was actually removed; e.g. deleting _id "7" cancels notification 7.
			if (count > 0) {
				NotificationManager notManager = (NotificationManager) getActivity()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notManager.cancel(Integer.valueOf(id));
			}

		}
		// Returns true for every item, so the selection is treated as consumed here.
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.site_list, container, false);
		// Stays hidden until onLoadFinished knows whether there are rows.
		textView = (TextView) view.findViewById(R.id.NoWebsites);
		textView.setVisibility(View.INVISIBLE);
		FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.sendCv);
	        fab.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                
	            	listener.onAddMonitoredItemClicked();
	            }
	        });
		
		
		/* ad listView data provider */
		listView = (ListView) view.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		adapter = getMainListCursorAdapter();

		listView.setAdapter(adapter);
		listView.setOnCreateContextMenuListener(this);
		/* start a new loader */
		getActivity().getLoaderManager().restartLoader(URL_LOADER, null, this);

		Intent intent = getAgentServiceIntent();
		// With FLAG_NO_CREATE, getService returns null instead of creating a PendingIntent, so
		// this only tests whether a matching service PendingIntent with request code 0 already
		// exists.
		isAlarmAlreadyActive = (PendingIntent.getService(getActivity(), 0, intent,
				PendingIntent.FLAG_NO_CREATE) != null);
		
		makeInitialWork();
		return view;
	}





	/**
	 * Maps the _id, title and link columns to the row views; it starts with no cursor, which
	 * onLoadFinished supplies.
	 */
	public MainListCursorAdapter getMainListCursorAdapter() {
		return new MainListCursorAdapter(getActivity(), R.layout.site_list_row,
				null, new String[] { "_id",
						"title", "link" },
				new int[] { R.id.sqlite_id, R.id.title, R.id.link }, 0,
				getWebsiteItemsContentUri());
	}

	public void makeInitialWork() {
		WhatsNewDialog dialog = new WhatsNewDialog(getActivity());
		dialog.showIfNewVersion();
	}


	/**
	 * Applies preference migrations on each resume; the interval step is guarded by a flag in
	 * UPDATE_PREFS that is committed before the step, so the step runs at most once.
	 */
	private void updateNextVersionDefaultSettings() {

		PackageInfo pInfo;
		try {
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			final int versionCode = pInfo.versionCode;

			SharedPreferences settings = getActivity().getSharedPreferences(UPDATE_PREFS, Context.MODE_PRIVATE);

			boolean updateDefInterval = settings.getBoolean(UPDATE_DEF_INTERVAL_SETTING, false);

			if (versionCode > 10 && (!updateDefInterval)) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(UPDATE_DEF_INTERVAL_SETTING, true);
				editor.commit();

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String wifiInterval = prefs.getString("wifi_interval", "15000");
				// An absent value also reads as "15000", so an unset interval and one left at
				// 15000 are both replaced; any other stored choice is kept.
				if (wifiInterval.equals("15000")) {
					editor = prefs.edit();
					editor.putString("wifi_interval", SettingsFragment.WIFI_DEFAULT_INTERVAL);
					
					
					editor.commit();
					
					// This broadcast reaches the schedule receiver because onResume registers it
					// before calling this method.
					Intent intent = new Intent();
					intent.setAction(MyScheduleReceiver.ENABLE_AGENT_ACTION);
					LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
					manager.sendBroadcast(intent);
				}
			}
			SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			// Rewrites a stored provider key equal to EbayKleinanzeigenParser.CONTENT_KEY to
			// NEW_CONTENT_KEY; other values and the no-provider default stay unchanged.
			if (defPrefs.getString("ads_provider_key", getString(R.string.no_ads_provider)).equals(EbayKleinanzeigenParser.CONTENT_KEY)) {
				SharedPreferences.Editor editor = defPrefs.edit();
				editor.putString("ads_provider_key", EbayKleinanzeigenParser.NEW_CONTENT_KEY);
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.agents));
		
	}
	

	
	
	@Override
	public void onStop(){
		super.onStop();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		

		mScheduleReceiver = getScheduleReceiver();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		// Registered before the migration and the enable broadcast below, so broadcasts sent
		// during this method reach it.
		manager.registerReceiver(mScheduleReceiver, new IntentFilter(
				MyScheduleReceiver.ENABLE_AGENT_ACTION));
		updateNextVersionDefaultSettings();
		// isAlarmAlreadyActive is recomputed only in onCreateView, so each resume of a view that
		// found no alarm sends this broadcast.
		if (!isAlarmAlreadyActive) {
			Intent intent = new Intent();
			intent.setAction(MyScheduleReceiver.ENABLE_AGENT_ACTION);
			
		
			// Initiates the broadcast
			manager.sendBroadcast(intent);
			
		}

		// Cleared before updateReadUnreadState starts its thread, so the new pass is not stopped
		// at once; onPause sets it again.
		stopRequested = false;
		AdsNotifierApplication.getInstance().setWebsiteListActivityOpen(true);
		
		updateReadUnreadState();

		// clear the notifications
		NotificationManager nm = (NotificationManager) getActivity().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Clears all of this app's notifications while the list is shown.
		nm.cancelAll();

		// Create the intent filter to listen for state changes
		mStatusIntentFilter = new IntentFilter(ResponseReceiver.Constants.BROADCAST_ACTION);
		// Set the category of the filter
		mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Instantiate a new activity state receiver
		mAgentStateReceiver = new ResponseReceiver(getActivity(),this);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAgentStateReceiver,
				mStatusIntentFilter);
		
	}
	
	public MyScheduleReceiver getScheduleReceiver(){
		return new MyScheduleReceiver();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Each pause undoes the matching onResume registrations, so neither receiver stays
		// registered in the background.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mScheduleReceiver);
		stopRequested = true;

		AdsNotifierApplication.getInstance().setWebsiteListActivityOpen(false);
		if (mAgentStateReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					mAgentStateReceiver);
			mAgentStateReceiver = null;
		}


		// Drops any spinner left on the refresh item, since the status receiver has just been
		// unregistered.
		colapseActionView();

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.websites_list_menu, menu);
		mRefreshMenuItem = menu.findItem(R.id.menu_refresh_ads);
		mDeleteMenuItem = menu.findItem(R.id.menu_delete);
		// The menu may be built before or after the first load, so visibility is set here from the
		// current rows and set again in onLoadFinished.
		if(adapter != null){
		mDeleteMenuItem.setVisible(adapter.getCount()>0);
		} else {
			mDeleteMenuItem.setVisible(false);
		}
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.menu_delete ) {
			Intent intent = getItemsListDeleteActivityIntent();
			startActivity(intent);
		} else if (itemId == R.id.menu_refresh_ads 
				&& AdsNotifierApplication.getInstance()
				.isRefreshingEnabled()) {
			
			// Refresh starts AgentService directly, and only while the application reports
			// refreshing as enabled; otherwise the press does nothing here.
			Intent service = getAgentServiceIntent();
			getActivity().startService(service);
		} 
		// Returns the superclass result even for the two items handled above.
		return super.onOptionsItemSelected(item);
	}

	public Intent getItemsListDeleteActivityIntent(){
		return new Intent(getActivity(), ItemsListDeleteActivity.class);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listView1) {

			menu.setHeaderTitle(getResources().getString(R.string.delete));
			// Group 0, item id 0, order 0; the id is the value onContextItemSelected checks before
			// deleting.
			menu.add(0, 0, 0, getResources().getString(R.string.delete_site));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Takes the id from the row's sqlite_id text rather than the id argument, so it is the _id
		// string bound by the adapter.
		String websiteId = ((TextView) view.findViewById(R.id.sqlite_id))
				.getText().toString();
		listener.onAgentClicked(websiteId);
	
	}


	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {

		CursorLoader cursorLoader;
		switch (loaderID) {
		// Null projection, selection and sort order select every column of every website row.
		case URL_LOADER:
			/* return a cursor that holds the result of query */
			cursorLoader = new CursorLoader(getActivity(),
					getWebsitesContentUri(), null, null, null, null);
			break;
		default:
			cursorLoader = null;
			break;
		}

		return cursorLoader;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.changeCursor(cursor);
		// A load with no rows shows the NoWebsites text and hides the delete item; any row
		// reverses both.
		if (adapter.getCount() > 0) {
			textView.setVisibility(View.INVISIBLE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}

		
		// The menu item exists only after onCreateOptionsMenu, which may not have run yet.
		if(mDeleteMenuItem != null){
			mDeleteMenuItem.setVisible(adapter.getCount()>0);
		}

	}

	/**
	 * loads the state of each website
	 */
	private void updateReadUnreadState() {

		// Recomputes each website's new_item on a worker thread: 1 if any of its items has
		// new_item 1, else 0; e.g. a website with two new items gets 1, one with none gets 0.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// getActivity() is checked once here; after that the loop ends only at the last
				// row or through stopRequested.
				if (getActivity() != null) {

					Cursor cursor = getActivity().getContentResolver()
							.query(getWebsitesContentUri(),
									new String[] { "_id" },
									null, null, null);
					/* on Item per line */
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Checked once per website, so a pause ends the pass before the next row,
						// never partway through one row's update.
						if (stopRequested) {
							break;
						}
						String id = cursor.getString(cursor
								.getColumnIndex("_id"));

						Cursor newItemsCursor = getActivity()
								.getContentResolver()
								.query(getWebsiteItemsContentUri(), null,
										"website_id=? AND new_item=?",
										new String[] { id, "1" }, null);
						/* on Item per line */
						boolean isNewItemFound = newItemsCursor.getCount() > 0;
						ContentValues newVal = new ContentValues();
						newVal.put("new_item",
								isNewItemFound ? 1 : 0);
						getActivity()
								.getContentResolver()
								.update(getWebsitesContentUri(), newVal,
										"_id=?",
										new String[] { id });
						// Each per-website cursor is closed before the next website's query.
						newItemsCursor.close();
						cursor.moveToNext();
					}
					cursor.close();

				}
			}

		});
		thread.start();

	}

	public Uri getWebsiteItemsContentUri() {
		return AdsDatabase.WebsiteItems.CONTENT_URI;
	}

	public Uri getWebsitesContentUri() {
		return AdsDatabase.Websites.CONTENT_URI;
	}

	/**
	 * Removes the spinner from the refresh item; does nothing until the menu has been created.
	 */
	@Override
	public void colapseActionView() {
		/* remove the progress spinner from the ActionBar */
		

		if (mRefreshMenuItem != null) {
			MenuItemCompat.collapseActionView(mRefreshMenuItem);
			// Remove the progress spinner from the ActionBar.
			MenuItemCompat.setActionView(mRefreshMenuItem, null);
		}
	}

	@Override
	public void expandActionView() {
		/* Put the progress spinner in the ActionBar and expand it. */
	
		if (mRefreshMenuItem != null) {
			// Builds a new spinner each time, with SRC_IN tinting its indeterminate drawable white
			// while keeping its shape.
			ProgressBar progressBar = new ProgressBar(getActivity());
			progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE,
					PorterDuff.Mode.SRC_IN);
			MenuItemCompat.setActionView(mRefreshMenuItem, progressBar);
			MenuItemCompat.expandActionView(mRefreshMenuItem);
		}
	}




	@Override
	public void confirm() {
		
	}


	@Override
	public void confirm(String extras) {
		// extras is parsed as a URI and opened with ACTION_VIEW by whichever activity handles it;
		// null extras do nothing.
		if (extras != null) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(extras));
			startActivity(browserIntent);
		}
		
	}


	@Override
	public void canceled() {
		
	}


	/**
	 * The same intent serves the alarm probe in onCreateView and the manual refresh, so both refer
	 * to the one AgentService component.
	 */
	public Intent getAgentServiceIntent(){
		return new Intent(getActivity(), AgentService.class);
	}
	void logDebug(String log) {
	}


	
}
