/*
 * Runs queued intents on a worker thread and reports progress as local broadcasts carrying an
 * integer status. An intent with "add_agent" set adds one feed: it resolves a content link through
 * a parser, stores a website row and then its items, and rolls back the row if the items cannot be
 * fetched. Any other intent refreshes every stored website when the network matches the Wi-Fi
 * setting, inserts new items, marks sites that got new items, and may post a notification. The
 * shared refreshing flag in AdsNotifierApplication lets a refresh be halted mid-pass and is set
 * back to true when an add ends or the service is destroyed.
 */
package com.symeza.classifiednotifier;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.symeza.classifiednotifier.db.AdsDatabase;
import com.symeza.classifiednotifier.fragments.SettingsFragment;
import com.symeza.classifiednotifier.helper.ConnectivityHelper;
import com.symeza.classifiednotifier.parsers.Content;
import com.symeza.classifiednotifier.parsers.ContentItem;
import com.symeza.classifiednotifier.parsers.ContentParser;
import com.symeza.classifiednotifier.parsers.ContentParserFactory;
import com.symeza.classifiednotifier.parsers.rss.RSSParser;
import com.symeza.classifiednotifier.receivers.ResponseReceiver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AgentService extends IntentService {

    /**
     * Set once in the constructor and used for both the add and the refresh paths.
     */
    private final ContentParserFactory mContentParserFactory;

    public AgentService() {
        super("AgentService");
        // Uses an overridable method, so a subclass can supply another factory; it runs during
        // construction, before any subclass fields are initialised.
        mContentParserFactory = getContentParserFactory();
    }

    public ContentParserFactory getContentParserFactory(){
        return new ContentParserFactory();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // extract the link
        boolean addAgent = intent.getBooleanExtra("add_agent", false);
        // The intent data string is the page link to add. Without the flag, a refresh runs only if
        // refreshing is currently enabled.
        if(addAgent){
            addAgent(intent.getDataString());
        }else{
            if(AdsNotifierApplication.getInstance().isRefreshingEnabled()){
                refreshFeeds();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Restores the shared flag so that a refresh halted by clearing it does not stay disabled
        // for the next intent.
        AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
        super.onDestroy();
    }

    //Add agent background async
    private void addAgent(String link) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        // Status 0 marks the start. Every branch below sends exactly one more status and
        // re-enables refreshing.
        broadcast(broadcaster, 0);
        //if url empty or null
        if (link == null || link.isEmpty()) {
            // Status 3 is sent when no link came with the intent.
            broadcast(broadcaster, 3);
            AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
        } else {
            ContentParser contentParser = mContentParserFactory.createParserByAdsProvider(this);
            String contentLink = contentParser.getContentLinkFromURL(link);
            // A null result from the first lookup falls through to the alternative lookup; a null
            // from both leads to status 6 below.
            if(contentLink == null){
                //Let's try another way:
                contentLink = contentParser.getAlternativeContentLinkFromURL(link);
            }
            if (contentLink != null) {
                if (contentLink.equals(RSSParser.ERROR_FETCHING_DATA)) {
                    broadcast(broadcaster, 11);
                    AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
                } else {
                    ContentResolver cr = getContentResolver();
                    Cursor cursor = cr.query(getWebsitesContentUri(),
                            new String[]{"rss_link"},
                            "rss_link = ?", new String[]{contentLink}, null);
                    // Matching on rss_link keeps a feed from being stored twice.
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        broadcast(broadcaster, 2);  // indicate that the rss already exists as row in db
                        AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
                    } else {
                        cursor.close();
                        Content content = contentParser.getContent(link, contentLink);
                        ContentValues siteValues = new ContentValues();
                        if (content != null) {
                            siteValues.put("content_key",contentParser.getContentKey());
                            siteValues.put("title", content.getTitle());
                            siteValues.put("link", content.getLink());
                            siteValues.put("rss_link", content.getContentLink());
                            siteValues.put("description", content.getDescription());
                            siteValues.put("pub_date", content.getPubDate());
                            // The website starts with no new items. It is set to 1 below only when
                            // at least one item was stored.
                            siteValues.put("new_item", 0);
                            // A null row URI means the insert failed, which leads to status 6.
                            Uri rowUri = cr.insert(getWebsitesContentUri(), siteValues);
                            if (rowUri != null) {
                                List<ContentItem> items = contentParser.getContentItems(content.getContentLink(), false);
                                if (items == null) {
                                    broadcast(broadcaster, 4);
                                    AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
                                    //Rollback inserting of rss
                                    cr.delete(getWebsitesContentUri(), "link=?", new String[]{content.getLink()});
                                } else {
                                    // The parser's list is reversed, so the last parsed item is
                                    // inserted first. For example, a, b, c are stored as c, b, a.
                                    List<ContentItem> sortedItems = getRevertedItems(items);
                                    for (ContentItem contentItem : sortedItems) {
                                        ContentValues itemsValues = new ContentValues();

                                        itemsValues.put("description", contentItem.getDescription());
                                        itemsValues.put("link", contentItem.getLink());
                                        itemsValues.put("publication_date", contentItem.getPubdate());
                                        itemsValues.put("title", contentItem.getTitle());
                                        // The new website's id is the last path segment of the URI
                                        // returned by the insert.
                                        itemsValues.put("website_id", Long.valueOf(rowUri.getLastPathSegment()));
                                        itemsValues.put("new_item", 1);
                                        itemsValues.put("favourite_item", 0);

                                        String imgLink = contentItem.getImageLink();
                                        if (imgLink != null) {
                                            // Adds an "image" column with the downloaded bytes. If
                                            // the download fails, the item is still inserted
                                            // without an image.
                                            insertImageData(itemsValues, imgLink);
                                        }
                                        cr.insert(getWebsiteItemsContentUri(), itemsValues);
                                    }

                                    if(sortedItems.size()>0){
                                        ContentValues values = new ContentValues();
                                        values.put("new_item", 1);
                                        cr.update(getWebsitesContentUri(), values, "_id=?", new String[]{rowUri.getLastPathSegment()});
                                    }
                                    // Status 1 is sent only after the website and all its items
                                    // have been written.
                                    broadcast(broadcaster, 1);
                                    AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
                                }
                            } else{
                                broadcast(broadcaster, 6);
                                AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
                            }
                        } else {
                            broadcast(broadcaster, 4);
                            AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
                        }
                    }
                }
            } else {
                broadcast(broadcaster, 6);
                AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
            }
        }
    }

    public Uri getWebsitesContentUri() {
        return AdsDatabase.Websites.CONTENT_URI;
    }

    public Uri getWebsiteItemsContentUri() {
        return AdsDatabase.WebsiteItems.CONTENT_URI;
    }

    /**
     * Reads the image one byte at a time through a 128-byte buffer into a growing byte buffer,
     * then stores the bytes in the "image" column. A bad URL or an IO error only prints a stack
     * trace and leaves the values unchanged.
     */
    private void insertImageData(ContentValues itemsValues, String imgLink) {
        URL imgURL = null;
        try {
            imgURL = new URL(imgLink);
            URLConnection ucon = imgURL.openConnection();
            try (InputStream is = ucon.getInputStream()) {
                BufferedInputStream bis = new BufferedInputStream(is, 128);
                ByteArrayBuffer buff = new ByteArrayBuffer(128);
                int current;
                while ((current = bis.read()) != -1) {
                    buff.append((byte) current);
                }
                itemsValues.put("image", buff.toByteArray());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * All statuses go out under the same action and default category, with the code in
     * EXTENDED_DATA_STATUS, so one receiver handles every outcome.
     */
    private void broadcast(LocalBroadcastManager broadcaster, int autoRefreshStatus) {
        Intent localIntent = new Intent();
        localIntent.setAction(ResponseReceiver.Constants.BROADCAST_ACTION);
        localIntent.putExtra(ResponseReceiver.Constants.EXTENDED_DATA_STATUS, autoRefreshStatus);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.sendBroadcast(localIntent);
    }

    //refresh feeds async
    private void refreshFeeds() {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        // Status 8 marks the start of a refresh. Status 7 marks its end, or that the network check
        // failed.
        broadcast(broadcaster, 8);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Wi-Fi-only mode holds only when the "enabled" preference equals WIFI_ONLY_TYPE.
        // ENABLED_TYPE is the default when the preference is unset.
        boolean onlyWifi = sharedPref.getString("enabled", SettingsFragment.ENABLED_TYPE)
                .equals(SettingsFragment.WIFI_ONLY_TYPE);

        int onlineStatus = new ConnectivityHelper(this).isOnlineByType();
        // If there is no Internet connection, don't load
        if (canRun(onlyWifi, onlineStatus)) {
            ContentResolver cr = this.getContentResolver();
            Cursor websiteCursor = cr.query(getWebsitesContentUri(), null, null, null, null);
            List<String> updateSiteIds = new ArrayList<>();
            String websiteId = null;
            // On an empty table, moveToFirst is false and isAfterLast is true, so the loop body
            // never runs.
            if (websiteCursor.moveToFirst()) {
                AdsNotifierApplication.getInstance().setCurrentRefresh(true);
            }
            while (!websiteCursor.isAfterLast()) {
                String contentLink = websiteCursor.getString(websiteCursor.getColumnIndex("rss_link"));
                String contentKey = websiteCursor.getString(websiteCursor.getColumnIndex("content_key"));
                // Each website is parsed by the parser matching the content_key stored when it was
                // added.
                ContentParser contentParser = mContentParserFactory.createParserByContentKey(this,contentKey);
                // The flag is checked before each website and again before each item. Clearing it
                // ends the pass with status 9 and closes the cursor.
                if (AdsNotifierApplication.getInstance().isRefreshingEnabled()) {
                    List<ContentItem> newItems = contentParser.getContentItems(contentLink, true);
                    if (newItems!= null && newItems.size() > 0 ) {
                        // websiteId keeps the last website that got new items. That id is the one
                        // passed to the notification.
                        websiteId = websiteCursor.getString(websiteCursor.getColumnIndex("_id"));
                        updateSiteIds.add(websiteId);
                        List<ContentItem> sortedItems = getRevertedItems(newItems);
                        try{
                            for (ContentItem item : sortedItems) {
                                if (AdsNotifierApplication.getInstance().isRefreshingEnabled()) {
                                    ContentValues values = new ContentValues();

                                    values.put("description", item.getDescription());
                                    values.put("link", item.getLink());
                                    values.put("publication_date", item.getPubdate());
                                    values.put("title", item.getTitle());
                                    values.put("website_id", websiteId);
                                    values.put("new_item", 1);
                                    values.put("favourite_item", 0);

                                    String imgLink = item.getImageLink();
                                    if (imgLink != null) {
                                        insertImageData(values, imgLink);
                                    }
                                    cr.insert(getWebsiteItemsContentUri(), values);
                                }else{
                                    broadcast(broadcaster, 9);
                                    websiteCursor.close();
                                    return;
                                }
                            }
                        }
                        catch (SQLiteConstraintException e) {
                            broadcast(broadcaster, 9);
                        } catch (SQLiteException e) {
                            broadcast(broadcaster, 9);
                        }
                        // mark the website as having new items
                        ContentValues val = new ContentValues();
                        val.put("new_item", 1);
                        getContentResolver().update(getWebsitesContentUri(), val, "_id=?", new String[]{websiteId});
                    }
                } else {
                    broadcast(broadcaster, 9);
                    websiteCursor.close();
                    return;
                }
                websiteCursor.moveToNext();
            }
            AdsNotifierApplication.getInstance().setCurrentRefresh(false);
            broadcast(broadcaster, 7);
            // Status 10 follows only when at least one website received new items.
            if (updateSiteIds.size() > 0) {
                // No notification is shown while the website list is open. notificationsEnabled
                // holds the notifications_enabled_key setting, true by default.
                if (!AdsNotifierApplication.getInstance().isWebsiteListActivityOpen()) {
                    boolean notificationsEnabled = sharedPref.getBoolean("notifications_enabled_key", true);
                    if (notificationsEnabled) {
                        notifyUser(websiteId);
                    }
                }
                broadcast(broadcaster, 10);
            }
            websiteCursor.close();
        } else {
            broadcast(broadcaster, 7);
        }
    }

    public void notifyUser(String websiteId){
        sendStandardNotification(websiteId);
    }

    private void sendStandardNotification(String websiteId){
        Intent resultIntent = getItemsListActivityIntent();
        resultIntent.putExtra("_id", websiteId);
        // Uses a fixed notification id of 1, so each new notification replaces the previous one
        // instead of stacking.
        notifyUser(resultIntent, getResources().getString(R.string.new_ads_title), getResources().getString(R.string.new_ads_mesage), 1);
    }

    @NonNull
    protected Intent getItemsListActivityIntent() {
        return new Intent(this, ItemsListActivity.class);
    }

    @NonNull
    protected Intent getMainActivityIntent() {
        return new Intent(this, MainActivity.class);
    }

    public void notifyUser(Intent resultIntent, String title, String message, int notificationId) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent. The Intent itself isn't consumed,
        // but a PendingIntent will be returned from it.
        stackBuilder.addNextIntentWithParentStack(resultIntent);

        // Gets a PendingIntent containing the entire back stack.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to the system notification sound when no ringtone preference is stored.
        String alarm = sharedPrefs.getString("notifications_ringtone_key", "content://settings/system/notification_sound");

        Uri ringtoneUri = Uri.parse(alarm);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_action_pageview)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(title)
                .setAutoCancel(true)
                .setSound(ringtoneUri);

        // Vibration is on unless the user turned the preference off.
        boolean vibrate = sharedPrefs.getBoolean("notifications_vibrate_key", true);
        if (vibrate)
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Builds a new list in reverse order and leaves the input list unchanged. An empty input gives
     * an empty list.
     */
    private List<ContentItem> getRevertedItems(List<ContentItem> items) {
        List<ContentItem> sortItems = new ArrayList<ContentItem>();
        for (int i = items.size() - 1; i >= 0; i--) {
            sortItems.add(items.get(i));
        }
        return sortItems;
    }

    // 1 means online over wifi, -1 means offline
    private boolean canRun(boolean onlyWifi, int onLineStatus) {
        // In Wi-Fi-only mode, only TYPE_WIFI passes. Otherwise, any status other than -1 passes.
        // For example, onlyWifi=false with status 0 returns true, and onlyWifi=true with status 0
        // returns false.
        return (onlyWifi && onLineStatus == ConnectivityManager.TYPE_WIFI)
                || (!onlyWifi && onLineStatus != -1);
    }
}
