/*
 * Exercises ItemDetailActivity, a pager that shows one website's items newest first, using rows
 * built with the ItemsListActivityTest helpers. controller opens it for a website id and a
 * position, then settles the main looper. Tests read the custom action bar title, the pager
 * position, the favourite icon colour and the share intent, and they query item flags through
 * intOf. They cover read marks, previous and next, favourites, share and view details, ads, the
 * unread-only mode and reloading after new items arrive.
 */
package com.symeza.classifiednotifier;

import static com.symeza.classifiednotifier.ItemsListActivityTest.ctx;
import static com.symeza.classifiednotifier.ItemsListActivityTest.idle;
import static com.symeza.classifiednotifier.ItemsListActivityTest.intOf;
import static com.symeza.classifiednotifier.ItemsListActivityTest.item;
import static com.symeza.classifiednotifier.ItemsListActivityTest.website;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.classifiednotifier.db.AdsDatabase;
import com.symeza.classifiednotifier.inapp.LocalProductsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailActivityTest {

    /**
     * Website id returned by website(), shared by store and the tests.
     */
    private String web;

    /** Items a (oldest, read), b, c (newest); the list and the pager show c, b, a. */
    private void store() {
        web = website("Bikes");
        item(web, "a", 0, 0);
        item(web, "b", 1, 0);
        item(web, "c", 1, 0);
    }

    /**
     * A null webId opens the favourites instead of a single website, as the favourite test shows.
     * The controller is returned so a test can send a new intent later.
     */
    private ActivityController<ItemDetailActivity> controller(String webId, int position) {
        Intent intent = new Intent(ctx(), ItemDetailActivity.class)
                .putExtra("_id", webId).putExtra(ItemDetailActivity.POSITION, position);
        ActivityController<ItemDetailActivity> controller = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static String title(ItemDetailActivity activity) {
        // The title lives in the action bar's custom view, not in its plain title.
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }

    private static int pos(ItemDetailActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    private static int iconColor(ItemDetailActivity activity) {
        ImageView star = activity.findViewById(R.id.favourite);
        // The star's fill colour is the only visible difference between favourite and not
        // favourite.
        return ((GradientDrawable) star.getDrawable()).getColor().getDefaultColor();
    }

    /** The intent the share action provider hands to its (package-private) chooser model. */
    private static String shared(ItemDetailActivity activity) throws Exception {
        // get returns the model kept for the default share history file, the one the share
        // provider uses; getIntent on that model is the current share intent.
        Object model = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
                ClassParameter.from(android.content.Context.class, activity),
                ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        return ReflectionHelpers.<Intent>callInstanceMethod(model, "getIntent").getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void opensAtPositionShowsItemMarksReadAndMovesWithPreviousNext() {
        store();
        ItemDetailActivity activity = controller(web, 1).get();
        // Position 1 in the order c, b, a is b; opening it clears b's new flag but not c's.
        assertEquals("b", title(activity));
        assertEquals(0, intOf("new_item", "b"));
        assertEquals(1, intOf("new_item", "c"));
        // The ad view is visible while the user is not upgraded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        ViewGroup pager = activity.findViewById(R.id.pager);
        boolean shown = false;
        // The pager keeps several pages attached, so the loop accepts b's description loaded into
        // any one of them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView page = pager.getChildAt(i).findViewById(R.id.detailWebView);
            shown |= "About b".equals(shadowOf(page).getLastLoadDataWithBaseURL().data);
        }
        assertTrue(shown);

        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.next).performClick();
        // From position 1, the first next moves to 2, the last page, and the second next leaves it
        // there.
        assertEquals(2, pos(activity));
        assertEquals("a", title(activity));
        activity.findViewById(R.id.previous).performClick();
        activity.findViewById(R.id.previous).performClick();
        // Two previous steps from 2 reach 0, and showing c clears its new flag as well.
        assertEquals(0, pos(activity));
        assertEquals("c", title(activity));
        assertEquals(0, intOf("new_item", "c"));
    }

    @Test
    public void favouriteToggleStoresItAndSwapsIconAndLastUnfavouritedClosesFavourites() {
        store();
        ItemDetailActivity activity = controller(web, 0).get();
        int notFavourite = iconColor(activity);
        activity.findViewById(R.id.favourite).performClick();
        assertEquals(1, intOf("favourite_item", "c"));
        // Only a change of colour is asserted, not any particular colour.
        assertTrue(notFavourite != iconColor(activity));
        activity.findViewById(R.id.favourite).performClick();
        assertEquals(0, intOf("favourite_item", "c"));
        assertEquals(notFavourite, iconColor(activity));
        // c is left a favourite, so the favourites view below has exactly one item.
        activity.findViewById(R.id.favourite).performClick();

        ItemDetailActivity favourites = controller(null, 0).get();
        assertEquals("c", title(favourites));
        favourites.findViewById(R.id.favourite).performClick();
        assertEquals(0, intOf("favourite_item", "c"));
        // Unfavouriting the only favourite empties the view, and the activity finishes.
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void shareAndViewDetailsCarryTheCurrentItemsLink() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            web = website("Bikes");
            String link = server.serve("/ad", "text/html", "<html><body>ad</body></html>");
            // x gets the served link, while y gets the helper's default link that the final
            // assertion expects.
            item(web, "x", 1, 0, link);
            item(web, "y", 1, 0);
            // The order is y, x, so position 1 is x.
            ItemDetailActivity activity = controller(web, 1).get();
            // The share text is the share_text string, a space, then the item's link.
            assertEquals(activity.getString(R.string.share_text) + " " + link, shared(activity));

            activity.findViewById(R.id.view_details).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ItemDetailWebActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("x", started.getStringExtra("title"));
            ItemDetailWebActivity page = Robolectric.buildActivity(ItemDetailWebActivity.class, started).setup().get();
            idle();
            // The web activity loads the link passed in the intent and shows the title from the
            // title extra.
            assertEquals(link, shadowOf((WebView) page.findViewById(R.id.mainWebView)).getLastLoadedUrl());
            assertEquals("x", ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());

            // the share intent follows the page on screen
            activity.findViewById(R.id.previous).performClick();
            assertEquals(activity.getString(R.string.share_text) + " http://127.0.0.1/y", shared(activity));
        }
    }

    @Test
    public void adWithAnImageAndNoDescriptionOpensAndItsSmsLinkNeedsNoMessagingApp() {
        web = website("Bikes");
        // Inserted directly, so the row has an image blob and no description.
        ContentValues v = new ContentValues();
        v.put("website_id", web);
        v.put("title", "p");
        v.put("link", "http://127.0.0.1/p");
        v.put("new_item", 1);
        v.put("favourite_item", 0);
        v.put("image", new byte[] {1, 2, 3});
        ctx().getContentResolver().insert(AdsDatabase.WebsiteItems.CONTENT_URI, v);
        ItemDetailActivity activity = controller(web, 0).get();
        assertEquals("p", title(activity));

        WebView page = ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.detailWebView);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, a missing messaging app would make startActivity throw, yet the
        // client still returns true.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sms:+123"));
    }

    @Test
    public void adViewGoneWhenUpgraded() {
        store();
        LocalProductsHandler.setUpgraded(ctx(), true);
        assertEquals(View.GONE, controller(web, 0).get().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void unreadOnlyKeepsViewedItemsInThePagerUntilTheListStartsAgain() {
        store();
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean("unread_only", true).commit();
        ItemDetailActivity activity = controller(web, 0).get();
        activity.findViewById(R.id.next).performClick();
        assertEquals("b", title(activity));
        // In unread-only mode a is already read, so the pager holds only c and b, and c stays in
        // it after being viewed.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        // The product is 1 only when both flags are 1, meaning c is still new and still visible in
        // unread mode.
        assertEquals(1, intOf("new_item", "c") * intOf("visible_in_unread", "c"));

        // Starting the items list clears the deferred flags; a sum of 0 means both b and c are now
        // read.
        Robolectric.buildActivity(ItemsListActivity.class, new Intent().putExtra("_id", web)).setup();
        assertEquals(0, intOf("new_item", "c") + intOf("new_item", "b"));
    }

    @Test
    public void reloadAfterNewItemsStaysOnTheSameItem() {
        store();
        ActivityController<ItemDetailActivity> controller = controller(web, 1);
        item(web, "d", 1, 0);
        item(web, "e", 1, 0);
        // d and e are newer, so the order becomes e, d, c, b, a and b moves from position 1 to 3;
        // the reload keeps b on screen.
        controller.newIntent(new Intent().putExtra(ItemDetailActivity.SHOULD_RELOAD, true));
        idle();
        assertEquals(3, pos(controller.get()));
        assertEquals(5, ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter().getCount());
        // next from b reaches a, and the activity stays open.
        controller.get().findViewById(R.id.next).performClick();
        assertEquals("a", title(controller.get()));
        assertFalse(controller.get().isFinishing());
    }
}
