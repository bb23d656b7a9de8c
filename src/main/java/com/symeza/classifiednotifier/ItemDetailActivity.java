/*
 * Shows website items one per page in a swipeable pager, with a custom title view in the action
 * bar, a bottom bar, a favourite toggle and a share action. onCreate builds the pager adapter over
 * the website items content URI and opens it at the position passed in the launching intent. The
 * start page and every later selected page then refresh the title, the read state in the content
 * provider, the favourite icon and the share intent, all read from that page fragment's argument
 * bundle. Favourite toggles are written back to the provider and the pager is reloaded. A local
 * broadcast receiver, registered from onStart to onStop, and a new intent carrying the reload flag
 * also reload the pager. When the adapter has no website id the list counts as the favourites
 * list, and provider updates then match rows by link alone.
 */
package com.symeza.classifiednotifier;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.symeza.classifiednotifier.adapters.ItemsPagerAdapter;
import com.symeza.classifiednotifier.db.AdsDatabase;
import com.symeza.classifiednotifier.inapp.LocalProductsHandler;
import com.symeza.classifiednotifier.receivers.ResponseReceiver;

public class ItemDetailActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Intent extra key for the page index to open on; if it is absent, getInt falls back to 0.
     */
    public static final String POSITION = "position";
    /**
     * Boolean extra read in onNewIntent; only a true value reloads the pager.
     */
    public static final String SHOULD_RELOAD = "should_reload_key";

    /**
     * The two string values of the "favourite_item" argument and column; any other value leaves
     * the icon as it is and makes the favourite toggle write back the unchanged value.
     */
    private static final String FAVORITE = "1", NOT_FAVORITE = "0";
    private ItemsPagerAdapter itemsPagerAdapter;
    private RelativeLayout bottomBar;
    private ImageView favoriteView;
    private FloatingActionButton sendCvButton;
    private TextView titleTextView;
    private LayoutInflater layoutInflator;
    private ShareActionProvider mShareActionProvider;
    private AgentStateReceiver mAgentStateReceiver;

    /**
     * Read once in onCreate from the "unread_only" preference. It is passed to the adapter and
     * also decides which column updateReadState writes.
     */
    private boolean unreadOnly;

    private ViewPager viewPager;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_bar_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        favoriteView = (ImageView) findViewById(R.id.favourite);
        sendCvButton = (FloatingActionButton) findViewById(R.id.sendCv);

        layoutInflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflated without a parent and set as the action bar's custom view; the built-in title is
        // turned off, so this TextView is where every page title appears.
        View v = layoutInflator.inflate(R.layout.titleview, null);
        v.requestFocus();
        titleTextView = (TextView) v.findViewById(R.id.title);
        titleTextView.setTextColor(Color.WHITE);
        actionBar.setCustomView(v);

        String webId = getIntent().getStringExtra("_id");
        // getExtras() must return a bundle here, since getInt is called on it directly.
        int startPos = getIntent().getExtras().getInt(POSITION);
        unreadOnly = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("unread_only", false);
        itemsPagerAdapter = getItemsPagerAdapter(webId, unreadOnly);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(itemsPagerAdapter);
        // Registering the listener is what makes swipes call onPageSelected; the start page is
        // refreshed explicitly just below.
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(startPos);
        setBarsVisibility(View.VISIBLE);

        // The first page gets the same refresh sequence as onPageSelected, apart from the share
        // intent, which onCreateOptionsMenu sets once the menu exists.
        Fragment currentFrag = itemsPagerAdapter.getItem(startPos);
        updateTitle(currentFrag);
        updateReadState(currentFrag);
        updateFavoriteIcon(currentFrag);

        updateCurrentEmailAddress(currentFrag);
        loadInterstitialAd();
        showAd();
    }

    /**
     * Upgraded users get the banner removed from the layout with GONE; everyone else gets a banner
     * ad request loaded into it.
     */
    protected void showAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        boolean upgraded = LocalProductsHandler.isUpgraded(this);
        if (upgraded) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("4d000f08beadc041")
                    .build();
            adView.loadAd(adRequest);
        }
    }

    public void onSendCvButtonClicked(View view) {

    }

    public void loadInterstitialAd() {
        if (!AdsNotifierApplication.getInstance().isTestModeEnabled()) {
        }
    }

    public void showInterstitialAdIfLoaded() {
        if (!AdsNotifierApplication.getInstance().isTestModeEnabled()) {
        }
    }

    /**
     * Passes the unread flag and the same content URI that updateReadState and
     * updateFavouriteState write to, so the pages and the updates refer to the same table.
     */
    public ItemsPagerAdapter getItemsPagerAdapter(String webId, boolean unreadOnly) {
        return new ItemsPagerAdapter(getSupportFragmentManager(), this, webId, unreadOnly, getWebsiteItemsContentUri());
    }

    private void updateTitle(Fragment item) {
        Bundle args = item.getArguments();
        String title = args.getString("title");
        titleTextView.setText(title);
    }

    /**
     * Marks the shown item as seen. In unread-only mode it sets visible_in_unread to 1; otherwise
     * it sets new_item to 0. In a website's list the row is matched by link and website id. In the
     * favourites list it is matched by link alone, so every row with that link is updated.
     */
    private void updateReadState(Fragment item) {
        Bundle args = item.getArguments();
        String link = args.getString("link");
        String websiteId = args.getString("website_id");

        ContentValues values = new ContentValues();
        if (unreadOnly) {
            values.put("visible_in_unread", 1);
        } else {
            values.put("new_item", 0);
        }

        if (!isFavouritesList()) {
            getContentResolver().update(getWebsiteItemsContentUri(), values, "link = ? AND website_id=?", new String[] { link, websiteId});
        } else {
            getContentResolver().update(getWebsiteItemsContentUri(), values, "link = ?", new String[] { link});
        }
    }

    @NonNull
    public Uri getWebsiteItemsContentUri() {
        return AdsDatabase.WebsiteItems.CONTENT_URI;
    }

    /**
     * The "favourite_item" argument must be present, because equals is called on it. "1" selects
     * the filled icon and "0" the outline icon.
     */
    private void updateFavoriteIcon(Fragment item) {
        Bundle args = item.getArguments();
        String isFavorite = args.getString("favourite_item");
        if (isFavorite.equals(FAVORITE)) {
            getFavoriteView().setImageDrawable(getResources().getDrawable(R.drawable.ic_action_important_dark));
        } else if (isFavorite.equals(NOT_FAVORITE)) {
            getFavoriteView().setImageDrawable(getResources().getDrawable(R.drawable.ic_action_not_important_dark));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The intent is not stored with setIntent, so getIntent() still returns the original
        // launch intent.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            boolean refresh = bundle.getBoolean(SHOULD_RELOAD);
            if (refresh) {
                reloadViewPager();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_detail_menu, menu);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        // Kept in a field so onPageSelected can update the share text; it stays null until the
        // menu is created, which is why that method checks it.
        mShareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

        // The share intent is built here from the current page, and again on every page change.
        mShareActionProvider.setShareIntent(getDefaultIntent());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back press and Up both call the interstitial hook before leaving.
                showInterstitialAdIfLoaded();
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Builds the share intent for the current item
     */
    private Intent getDefaultIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        int currentItemIndex = viewPager.getCurrentItem();
        intent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.share_text) + " " + itemsPagerAdapter.getItem(currentItemIndex).getArguments().getString("link"));
        intent.setType("text/plain");
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is created on every start, and onStop unregisters exactly this instance,
        // so the two calls must stay paired.
        mAgentStateReceiver = new AgentStateReceiver();
        IntentFilter intentFilter = new IntentFilter(ResponseReceiver.Constants.BROADCAST_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mAgentStateReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAgentStateReceiver);
    }

    /**
     * Called after a favourite toggle in the favourites list. The reload drops the item that was
     * just unfavourited. If pages remain, the title is reset from the now-current page, parsed as
     * HTML unlike in updateTitle. If none remain, the activity closes.
     */
    private void updateFavouritesViewPager() {
        reloadViewPager();
        if (itemsPagerAdapter.getCount() > 0) {
            int currentItemIndex = viewPager.getCurrentItem();
            Fragment fragment = itemsPagerAdapter.getItem(currentItemIndex);
            String title = fragment.getArguments().getString("title");
            if (title != null) {
                titleTextView.setText(Html.fromHtml(title));
            }
        }
        else {
            finish();
        }
    }

    private boolean isFavouritesList() {
        return itemsPagerAdapter.getWebsiteId() == null;
    }

    /**
     * Only clicks on an ImageView are handled. The current page's "favourite_item" flips between
     * "0" and "1" in its bundle and is then persisted.
     */
    public void onClickFavouriteBtn(View btn)
    {
        if (btn instanceof ImageView) {
            int currentItemIndex = viewPager.getCurrentItem();
            Fragment fragment = itemsPagerAdapter.getItem(currentItemIndex);
            Bundle arguments = fragment.getArguments();
            String isFavourite = arguments.getString("favourite_item");
            if (isFavourite.equals(NOT_FAVORITE)) {
                arguments.putString("favourite_item", FAVORITE);
            } else if (isFavourite.equals(FAVORITE)) {
                arguments.putString("favourite_item", NOT_FAVORITE);
            }
            fragment.setArguments(arguments);

            updateFavouriteState(fragment);
            // In the favourites list the toggled item drops out, so the whole pager is reloaded.
            // Elsewhere the item stays, so only the icon and the adapter's cursor are refreshed.
            if (isFavouritesList()) {
                updateFavouritesViewPager();
            } else {
                updateFavoriteIcon(fragment);
                // The cursor is swapped first so that notifyDataSetChanged counts and builds pages
                // from the new data.
                itemsPagerAdapter.changeCursor();
                itemsPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onClickPreviousBtn(View btn)
    {
        int itemIndex = viewPager.getCurrentItem();
        // Nothing happens on the first page.
        if (itemIndex > 0) {
            viewPager.setCurrentItem(itemIndex - 1);
        }
    }

    public void onClickViewDetails(View btn) {
        Intent intent = getItemDetailWebActivityIntent();
        int currentItemIndex = viewPager.getCurrentItem();
        // The link and title go as extras to ItemDetailWebActivity, which hands all its extras to
        // its fragment as arguments.
        String link = itemsPagerAdapter.getItem(currentItemIndex).getArguments().getString("link");
        String title = itemsPagerAdapter.getItem(currentItemIndex).getArguments().getString("title");
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @NonNull
    protected Intent getItemDetailWebActivityIntent() {
        return new Intent(getApplicationContext(), ItemDetailWebActivity.class);
    }

    public void onClickNextBtn(View btn) {
        int itemIndex = viewPager.getCurrentItem();
        int lastIndex = itemsPagerAdapter.getCount();
        if (itemIndex < lastIndex) {
            viewPager.setCurrentItem(itemIndex + 1);
        }
    }

    /**
     * Uses the same row-matching rule as updateReadState and writes the "0" or "1" string as it
     * is.
     */
    private void updateFavouriteState(Fragment item) {
        Bundle args = item.getArguments();
        String link = args.getString("link");
        String isFavorite = args.getString("favourite_item");
        String websiteId = args.getString("website_id");

        ContentValues values = new ContentValues();
        values.put("favourite_item", isFavorite);

        if (!isFavouritesList()) {
            getContentResolver().update(getWebsiteItemsContentUri(), values, "link=? AND website_id=?", new String[] { link, websiteId} );
        }
        else {
            getContentResolver().update(getWebsiteItemsContentUri(), values, "link=?", new String[] { link} );
        }
    }

    /**
     * Re-queries, re-attaches the adapter so the pager rebuilds its pages, and shifts the index by
     * the change in count. For example, 10 items at index 3 that become 12 leave index 5 selected,
     * which keeps the same item only when the new rows come before it. A negative result, such as
     * index 0 after one item is removed, is clamped to 0 by ViewPager.
     */
    private void reloadViewPager() {
        int beforeCount = itemsPagerAdapter.getCount();
        int beforeItem = viewPager.getCurrentItem();
        itemsPagerAdapter.changeCursor();
        itemsPagerAdapter.notifyDataSetChanged();
        int afterCount = itemsPagerAdapter.getCount();
        viewPager.setAdapter(itemsPagerAdapter);
        viewPager.setCurrentItem(beforeItem + (afterCount - beforeCount));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The bars are hidden while the pager is being dragged or is settling, and shown again
        // when it stops.
        if (state == ViewPager.SCROLL_STATE_IDLE) { // state = what viewPager doing
            setBarsVisibility(View.VISIBLE);
        } else {
            setBarsVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the bottom bar and the favourite icon change visibility; the send CV button is left
     * alone.
     */
    protected void setBarsVisibility(int visibility) {
        getBottomBar().setVisibility(visibility);
        getFavoriteView().setVisibility(visibility);
    }

    protected FloatingActionButton getCvButton() {
        return sendCvButton;
    }

    protected ImageView getFavoriteView() {
        return favoriteView;
    }

    protected RelativeLayout getBottomBar() {
        return bottomBar;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Same refresh sequence as onCreate, plus the share intent, so sharing always uses the
        // visible page's link.
        Fragment current = itemsPagerAdapter.getItem(position);
        updateTitle(current);
        updateReadState(current);
        updateFavoriteIcon(current);
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(getDefaultIntent());
        }

        updateCurrentEmailAddress(current);
    }

    protected void updateCurrentEmailAddress(Fragment current) {
    }

    @Override
    public void onBackPressed() {
        showInterstitialAdIfLoaded();
        super.onBackPressed();
    }

    private class AgentStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra reads as 5. Only status 10 reloads the pager, and all other
            // values are ignored.
            int status = intent.getIntExtra(ResponseReceiver.Constants.EXTENDED_DATA_STATUS, 5);
            switch (status) {
                case 10:
                    reloadViewPager();
                    break;
            }
        }
    }
}
