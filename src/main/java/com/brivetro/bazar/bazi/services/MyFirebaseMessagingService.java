/*
 * Turns Firebase Cloud Messaging messages into system notifications, and logs a
 * "notification_received" analytics event for each target it routes. onMessageReceived reads the
 * data payload first. By its "type" entry it builds an intent to a store page, to SplashActivity
 * with screen extras, or to a uri. When an "icon" url is present, it hands the pending intent and
 * texts to a Glide bitmap target. Otherwise it calls buildNotification and then showNotification.
 * If the message also has a notification payload, it posts a second notification to SplashActivity
 * under the fixed id 0. showNotification makes sure the channel exists and posts under a counter
 * kept in PreferenceStore preferences.
 */
package com.brivetro.bazar.bazi.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brivetro.bazar.bazi.R;
import com.brivetro.bazar.bazi.activities.SplashActivity;

import androidx.core.app.NotificationCompat;

import app.main.core.common.notification.MarketIconTarget;
import app.main.core.common.notification.PageIconTarget;
import app.main.core.common.notification.UriIconTarget;
import app.main.core.common.util.PreferenceStore;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Starting value of the stored id counter when nothing has been saved yet. The first
     * notification posted by showNotification gets id 0, the next gets 1, and so on.
     */
    public static final int NOTIFICATION_ID_BASE = 0;

    @Override
    public void onNewToken(String token) {
    }

    /**
     * The data branch and the notification branch run one after the other without an else, so a
     * message that carries both payloads posts two notifications.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // An empty data map skips all routing, and only the notification payload, if present, is
        // shown.
        if (remoteMessage.getData().size() > 0) {

            // "m" opens a store page, "o" a screen of the app, "u" any uri
            String MAP_TYPE = remoteMessage.getData().get("type");
            // String.valueOf turns a missing "type" into the text "null", which matches no case,
            // so the branch posts nothing. Switching on a null String directly would throw
            // NullPointerException.
            switch (String.valueOf(MAP_TYPE)){
                case "m":

                    // Any of these entries may be null. A null title or message is passed on to
                    // the builder as it is.
                    String MAP_TITLE      = remoteMessage.getData().get("title");
                    String MAP_MESSAGE    = remoteMessage.getData().get("message");
                    String MAP_ICON       = remoteMessage.getData().get("icon");
                    String MAP_SMALL_ICON = remoteMessage.getData().get("smallIcon");
                    String MAP_PACKAGE    = remoteMessage.getData().get("packageName");


                    // The package name is appended unencoded. For packageName com.example.app the
                    // intent views the store details page ending in id=com.example.app.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MAP_PACKAGE));

                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    Bundle bundle = new Bundle();
                    // With the example package the item id is "gp_com.example.app". The event is
                    // logged before any notification work starts, so it is recorded whether or not
                    // the icon load succeeds later.
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID,   "gp_" + MAP_PACKAGE);
                    bundle.putString("source",                          "google_play");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, MAP_PACKAGE);
                    firebaseAnalytics.logEvent("notification_received", bundle);

                    // Request code 0 is shared by all "m" notifications. Intents for different
                    // packages differ in their data uri, so each package still gets its own
                    // pending intent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    // The same channel resource id is used by all three types and by the
                    // notification-payload branch.
                    String channelID = getString(R.string.default_notification_channel_id);

                    // A missing or empty icon url skips Glide, and the notification is built at
                    // once without a large icon.
                    if (MAP_ICON != null && !MAP_ICON.equals("")) {

                        // the large icon is loaded first, the target then shows the notification
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(MAP_ICON)
                                .into(new MarketIconTarget(MyFirebaseMessagingService.this,
                                        pendingIntent, channelID,
                                        MAP_TITLE,
                                        MAP_MESSAGE,
                                        MAP_SMALL_ICON));

                    } else {

                        // The null bitmap means buildNotification sets no large icon.
                        NotificationCompat.Builder mBuilder = buildNotification(pendingIntent, channelID,
                                MAP_TITLE,
                                MAP_MESSAGE,
                                null,
                                MAP_SMALL_ICON
                        );

                        showNotification(channelID, mBuilder);

                    }

                    break;

                case "o":

                    String oMAP_TITLE      = remoteMessage.getData().get("title");
                    String oMAP_MESSAGE    = remoteMessage.getData().get("message");
                    String oMAP_ICON       = remoteMessage.getData().get("icon");
                    String oMAP_SMALL_ICON = remoteMessage.getData().get("smallIcon");
                    String oMAP_EXTRAS     = remoteMessage.getData().get("extras");

                    try {
                        // A JSONException thrown here or by any getInt or getString below ends
                        // this case. In that event no notification is shown and no event is
                        // logged. For example, a "pageId" that is not a number drops the whole
                        // message. A missing "extras" entry is read as an empty object, which
                        // opens the main page.
                        JSONObject extrasJson = new JSONObject(oMAP_EXTRAS != null ? oMAP_EXTRAS : "{}");

                        // fromNotification marks the launch. At most one of the id and name pairs
                        // below is added next to it.
                        Intent oIntent = new Intent(getApplicationContext(), SplashActivity.class);
                        oIntent.putExtra("fromNotification", true);

                        // Pairs are tested in the order page, application, movie, category, and
                        // the first complete pair wins. For example, extras holding both
                        // pageId/pageName and movieId/movieName open the page. An id without its
                        // name falls through to the next test.
                        if (extrasJson.has("pageId") && extrasJson.has("pageName")) {

                            // With extras {"pageId":12,"pageName":"Deals"} the intent gets pageId
                            // 12 and pageName "Deals", and the event below logs item id "p_12".
                            oIntent.putExtra("pageId",      extrasJson.getInt("pageId"));
                            oIntent.putExtra("pageName",    extrasJson.getString("pageName"));

                            FirebaseAnalytics oFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                            Bundle oBundle = new Bundle();

                            oBundle.putString(FirebaseAnalytics.Param.ITEM_ID,   "p_" + extrasJson.getInt("pageId"));
                            oBundle.putString("source",                          "page");
                            oBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, extrasJson.getString("pageName"));

                            oFirebaseAnalytics.logEvent("notification_received", oBundle);

                        } else if (extrasJson.has("applicationId") && extrasJson.has("applicationName")) {

                            // For applicationId 7 and applicationName "Tools" the logged item id
                            // is "a_7".
                            oIntent.putExtra("applicationId",      extrasJson.getInt("applicationId"));
                            oIntent.putExtra("applicationName",    extrasJson.getString("applicationName"));

                            FirebaseAnalytics oFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                            Bundle oBundle = new Bundle();

                            oBundle.putString(FirebaseAnalytics.Param.ITEM_ID,   "a_" + extrasJson.getInt("applicationId"));
                            oBundle.putString("source",                          "application");
                            oBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, extrasJson.getString("applicationName"));

                            oFirebaseAnalytics.logEvent("notification_received", oBundle);

                        } else if (extrasJson.has("movieId") && extrasJson.has("movieName")) {

                            // The movie prefix is "m_". It is distinct from the bare "m" that the
                            // main-page fallback logs.
                            oIntent.putExtra("movieId",      extrasJson.getInt("movieId"));
                            oIntent.putExtra("movieName",    extrasJson.getString("movieName"));

                            FirebaseAnalytics oFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                            Bundle oBundle = new Bundle();

                            oBundle.putString(FirebaseAnalytics.Param.ITEM_ID,   "m_" + extrasJson.getInt("movieId"));
                            oBundle.putString("source",                          "movie");
                            oBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, extrasJson.getString("movieName"));

                            oFirebaseAnalytics.logEvent("notification_received", oBundle);

                        } else if (extrasJson.has("categoryId") && extrasJson.has("categoryName")) {

                            // Category ids are logged with the prefix "ca_", so categoryId 3 gives
                            // "ca_3".
                            oIntent.putExtra("categoryId",      extrasJson.getInt("categoryId"));
                            oIntent.putExtra("categoryName",    extrasJson.getString("categoryName"));

                            FirebaseAnalytics oFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                            Bundle oBundle = new Bundle();

                            oBundle.putString(FirebaseAnalytics.Param.ITEM_ID,   "ca_" + extrasJson.getInt("categoryId"));
                            oBundle.putString("source",                          "category");
                            oBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, extrasJson.getString("categoryName"));

                            oFirebaseAnalytics.logEvent("notification_received", oBundle);

                        } else {

                            // No complete pair was found, so the intent carries only
                            // fromNotification. The event records the main page under the fixed
                            // item id "m".
                            FirebaseAnalytics oFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                            Bundle oBundle = new Bundle();

                            oBundle.putString(FirebaseAnalytics.Param.ITEM_ID,   "m");
                            oBundle.putString("source",                          "main");
                            oBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "mainPage");

                            oFirebaseAnalytics.logEvent("notification_received", oBundle);

                        }

                        // The intent is built in full before this call, so every extra added
                        // above goes into the pending intent. The request code follows the intent
                        // with its extras, so a notification for another screen gets its own
                        // pending intent instead of reusing an earlier one's.
                        PendingIntent oPendingIntent = PendingIntent.getActivity(getApplicationContext(), oIntent.toUri(0).hashCode(), oIntent, PendingIntent.FLAG_ONE_SHOT);
                        // The pending intent exists before this point, so both the Glide path and
                        // the direct path below get the same extras.
                        String oChannelID = getString(R.string.default_notification_channel_id);

                        if (oMAP_ICON != null && !oMAP_ICON.equals("")) {

                            // PageIconTarget receives the texts and small-icon keyword for when
                            // the bitmap arrives. The notification is shown from that target, not
                            // here.
                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(oMAP_ICON)
                                    .into(new PageIconTarget(MyFirebaseMessagingService.this,
                                            oPendingIntent, oChannelID,
                                            oMAP_TITLE,
                                            oMAP_MESSAGE,
                                            oMAP_SMALL_ICON));

                        } else {

                            NotificationCompat.Builder oMBuilder = buildNotification(
                                    oPendingIntent, oChannelID,
                                    oMAP_TITLE,
                                    oMAP_MESSAGE,
                                    null,
                                    oMAP_SMALL_ICON
                            );

                            showNotification(oChannelID, oMBuilder);

                        }
                    } catch (JSONException e) {
                        // The exception is only printed. The message is dropped without a
                        // notification.
                        e.printStackTrace();
                    }

                    break;

                case "u":

                    // A message without "uri" posts nothing and logs no event, even if it has a
                    // title and message.
                    String uri = remoteMessage.getData().get("uri");

                    String uMAP_TITLE      = remoteMessage.getData().get("title");
                    String uMAP_MESSAGE    = remoteMessage.getData().get("message");
                    String uMAP_ICON       = remoteMessage.getData().get("icon");
                    String uMAP_SMALL_ICON = remoteMessage.getData().get("smallIcon");

                    if (uri != null) {

                        Intent uIntent = null;

                        // The test matches "tel:" anywhere in the string. ACTION_DIAL opens the
                        // dialer with the number filled in rather than placing a call, so
                        // "tel:+15550100" only prefills the dialer.
                        if (uri.contains("tel:")) {
                            uIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                        } else {
                            uIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        }

                        FirebaseAnalytics uFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                        Bundle uBundle = new Bundle();

                        if (uri.contains("t.me") || uri.contains("telegram.org") || uri.contains("tg://")) {
                            uBundle.putString(FirebaseAnalytics.Param.ITEM_ID,   "u_telegram");
                            uBundle.putString("source",                          "custom_uri");
                            uBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "telegram");
                        } else  if (uri.contains("https://") || uri.contains("http")) {
                            uBundle.putString(FirebaseAnalytics.Param.ITEM_ID,   "u_website");
                            uBundle.putString("source",                          "custom_uri");
                            uBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "website");
                        } else  if (uri.contains("tel:")) {
                            uBundle.putString(FirebaseAnalytics.Param.ITEM_ID,   "u_tel");
                            uBundle.putString("source",                          "custom_uri");
                            uBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "tel");
                        } else {
                            uBundle.putString(FirebaseAnalytics.Param.ITEM_ID,   "u_not_set");
                            uBundle.putString("source",                          "custom_uri");
                            uBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "not_set");
                        }

                        uFirebaseAnalytics.logEvent("notification_received", uBundle);

                        // Request code 0 is shared, but different uris, or DIAL against VIEW, make
                        // the intents differ. Each such target therefore gets its own pending
                        // intent.
                        PendingIntent uPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, uIntent, PendingIntent.FLAG_ONE_SHOT);
                        String uChannelID = getString(R.string.default_notification_channel_id);

                        // UriIconTarget gets the same arguments as the other targets. Only the
                        // pending intent differs.
                        if (uMAP_ICON != null && !uMAP_ICON.equals("")) {

                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(uMAP_ICON)
                                    .into(new UriIconTarget(MyFirebaseMessagingService.this,
                                            uPendingIntent, uChannelID,
                                            uMAP_TITLE,
                                            uMAP_MESSAGE,
                                            uMAP_SMALL_ICON));

                        } else {
                            NotificationCompat.Builder uMBuilder = buildNotification(
                                    uPendingIntent,
                                    uChannelID,
                                    uMAP_TITLE,
                                    uMAP_MESSAGE,
                                    null,
                                    uMAP_SMALL_ICON
                            );

                            showNotification(uChannelID, uMBuilder);

                        }
                    }

                    break;
            }

        }

        // Firebase calls onMessageReceived for notification payloads only while the app is in the
        // foreground. In the background the system tray shows them without this code.
        if (remoteMessage.getNotification() != null) {

            String TITLE     = remoteMessage.getNotification().getTitle();

            String mBody    = remoteMessage.getNotification().getBody();

            // This is the same data map the switch above read, so a message with both a "type" and
            // a "url" feeds both branches.
            Map<String, String> mData = remoteMessage.getData();

            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("fromNotification", true);

            if (mData.get("url") != null) {
                intent.putExtra("url", mData.get("url"));
            }

            // The fixed id means each new notification from this branch replaces the previous one
            // from this branch.
            int NOTIFICATION_ID = 0;

            // CLEAR_TOP makes an existing SplashActivity in the task come forward with the
            // activities above it removed, instead of stacking a new copy over them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String channel_id = getString(R.string.default_notification_channel_id);
            // The request code follows the intent with its url, as for type "o".
            PendingIntent pendingIntent = PendingIntent.getActivity(this, intent.toUri(0).hashCode(), intent,
                    PendingIntent.FLAG_ONE_SHOT);

            // On Android O and later the channel's settings decide the sound, not setSound.
            Uri soundUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel_id);
            // This branch uses the launcher icon and no BigTextStyle, unlike buildNotification, so
            // the body shows as plain content text.
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentTitle(TITLE);
            mBuilder.setContentText(mBody);
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(soundUrl);
            mBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels are required from Android O onward. Creating one again with an existing id
            // is allowed but can change only its name, so the visible name is whichever of this
            // title and showNotification's "Channel" was set last.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String channel_name = "Channel human readable title";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name, importance);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            if (notificationManager != null) {
                // The builder is built only here, after the channel exists, so the notification is
                // never posted to a channel that is missing.
                notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        }

    }

    /**
     * Returns a configured builder without posting it. Callers pass it to showNotification. A null
     * icon leaves out the large icon, and BigTextStyle lets the full message show when the
     * notification is expanded.
     */
    public final NotificationCompat.Builder buildNotification(PendingIntent pendingIntent, String channelID, String title, String message, Bitmap icon, String smallIcon) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelID);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setContentIntent(pendingIntent);

        if (icon != null) {
            mBuilder.setLargeIcon(icon);
        }

        // Keywords match exactly and are case-sensitive, so "Game" falls to the default icon. A
        // null, empty or unknown keyword always ends up with ic_icon_notification.
        if (smallIcon != null && !smallIcon.equals("")) {

            switch (smallIcon) {

                case "game":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_game);
                    break;

                case "movie":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_movie);
                    break;

                case "video":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_video);
                    break;

                case "film":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_film);
                    break;

                case "update":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_update);
                    break;

                case "vpnkey":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_vpnkey);
                    break;

                case "battery":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_battery);
                    break;

                case "dollar":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_dollar);
                    break;

                case "euro":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_euro);
                    break;

                case "love":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_love);
                    break;

                case "music":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_music);
                    break;

                case "net":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_net);
                    break;

                case "weather":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_weather);
                    break;

                case "message":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_message);
                    break;

                case "tv":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_tv);
                    break;

                case "car":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_car);
                    break;

                case "earth":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_earth);
                    break;

                case "vpn":
                    mBuilder.setSmallIcon(R.drawable.ic_icon_vpn);
                    break;

                default:
                    mBuilder.setSmallIcon(R.drawable.ic_icon_notification);

            }

        } else {

            mBuilder.setSmallIcon(R.drawable.ic_icon_notification);

        }

        return mBuilder;
    }

    public final void showNotification(String channelID, NotificationCompat.Builder mBuilder) {
        // The new instance is not kept. This call comes before the static
        // PreferenceStore.preferences is read below.
        new PreferenceStore(getApplicationContext());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created on every call. Repeating it with an existing id leaves the
        // channel's importance as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID, "Channel", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if (notificationManager != null) {
            // a stored counter gives every notification its own id, so earlier ones stay visible
            int oldId         = PreferenceStore.preferences.getInt("notificationId", NOTIFICATION_ID_BASE);

            // Past Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE, and the ids keep
            // counting from there.
            PreferenceStore.preferences.edit().putInt("notificationId", oldId + 1).apply();

            // The id read before the increment is used, so the stored value always names the next
            // free id. Nothing is posted or counted when the manager is null.
            notificationManager.notify(oldId, mBuilder.build());
        }
    }
}
