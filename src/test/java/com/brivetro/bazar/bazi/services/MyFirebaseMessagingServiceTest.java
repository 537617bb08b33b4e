/*
 * Robolectric tests that push JSON messages through MyFirebaseMessagingService and check what it
 * produces. They check the notifications left showing, the intent each one's tap would start, and
 * the item_id of each analytics event. A fresh service is started before every test, and
 * PushDelivery waits for Glide's icon loads so that assertions see the finished notifications.
 * Messages of type 'm' open a Play Store page and type 'o' opens SplashActivity with page extras.
 * Type 'u' opens its URI, and a gcm.notification part opens SplashActivity with a url extra.
 */
package com.brivetro.bazar.bazi.services;

import static com.brivetro.bazar.bazi.services.PushDelivery.showing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import com.brivetro.bazar.bazi.R;
import com.brivetro.bazar.bazi.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<MyFirebaseMessagingService> service;

    @Before
    public void startService() {
        service = PushDelivery.startService();
    }

    private void deliver(String message) throws Exception {
        // Every entry becomes a string extra, so a nested extras object arrives as its JSON text.
        PushDelivery.deliver(service, new JSONObject(message));
    }

    /** The item_id of each analytics event logged so far. */
    private static List<String> itemIds() {
        List<String> ids = new ArrayList<>();
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The value runs up to the next comma or closing brace of the printed Bundle; for
            // example, "item_id=p_3}" yields p_3.
            Matcher m = Pattern.compile("item_id=([^,}]*)").matcher(event.msg);
            // Any logged event other than notification_received fails the test, with the raw log
            // line as the message.
            assertTrue(event.msg, event.msg.startsWith("notification_received ") && m.find());
            ids.add(m.group(1));
        }
        return ids;
    }

    private static Intent tap(int index) {
        // The saved intent is what the PendingIntent would start. The index follows
        // getActiveNotifications order, which these tests treat as posting order.
        return shadowOf(showing()[index].getNotification().contentIntent).getSavedIntent();
    }

    @Test
    public void storeMessageOpensItsStorePage() throws Exception {
        deliver("{type:'m', title:'Hi', message:'New game', packageName:'com.example.game', smallIcon:'game'}");

        Notification n = showing()[0].getNotification();
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New game", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("New game", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_icon_game, n.getSmallIcon().getResId());
        // With no icon key nothing is loaded, so the notification carries no large icon.
        assertEquals(null, n.getLargeIcon());
        assertEquals(Intent.ACTION_VIEW, tap(0).getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", tap(0).getDataString());
        // The event id is "gp_" followed by the package name.
        assertEquals(List.of("gp_com.example.game"), itemIds());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("source=google_play"));
    }

    @Test
    public void appMessageOpensSplashWithItsExtras() throws Exception {
        deliver("{type:'o', title:'Page', message:'Open', extras:{pageId:3, pageName:'Games'}}");

        Intent tap = tap(0);
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromNotification", false));
        assertEquals(3, tap.getIntExtra("pageId", 0));
        assertEquals("Games", tap.getStringExtra("pageName"));
        // The event id is "p_" followed by pageId.
        assertEquals(List.of("p_3"), itemIds());
    }

    @Test
    public void uriMessageOpensItsUri() throws Exception {
        deliver("{type:'u', title:'Site', message:'Visit', uri:'https://example.com/a'}");

        assertEquals(Intent.ACTION_VIEW, tap(0).getAction());
        assertEquals("https://example.com/a", tap(0).getDataString());
        // An https URI is counted as u_website.
        assertEquals(List.of("u_website"), itemIds());
    }

    @Test
    public void notificationPartOpensSplashWithItsUrl() throws Exception {
        deliver("{'gcm.notification.title':'News', 'gcm.notification.body':'Read it', url:'https://example.com'}");

        StatusBarNotification posted = showing()[0];
        // Notification-part messages post under id 0.
        assertEquals(0, posted.getId());
        assertEquals("News", posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.mipmap.ic_launcher, posted.getNotification().getSmallIcon().getResId());
        Intent tap = tap(0);
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromNotification", false));
        assertEquals("https://example.com", tap.getStringExtra("url"));
        // Only the CLEAR_TOP bit is checked, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void iconUrlBecomesTheLargeIcon() throws Exception {
        File png = folder.newFile("icon.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 16x8 image lets the size check tell width from height.
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file: URI lets Glide load the icon locally. deliver waits for that load, so the
        // notification exists afterwards.
        deliver("{type:'m', title:'Hi', message:'New game', packageName:'p', icon:'" + png.toURI() + "'}");

        Bitmap large = showing()[0].getNotification().getLargeIcon().getBitmap();
        assertEquals(16, large.getWidth());
        assertEquals(8, large.getHeight());
    }

    @Test
    public void appMessageTakesTheFirstCompletePair() throws Exception {
        // Only complete id-and-name pairs count, tried in the order page, application, movie,
        // category. This message has all four pairs, so page wins and logs p_1.
        deliver("{type:'o', extras:{pageId:1, pageName:'p', applicationId:2, applicationName:'a', movieId:3, movieName:'m'}}");
        // pageName is missing, so the application pair gives a_2.
        deliver("{type:'o', extras:{pageId:1, applicationId:2, applicationName:'a', movieId:3, movieName:'m'}}");
        // applicationName is missing, so the movie pair gives m_3.
        deliver("{type:'o', extras:{applicationId:2, movieId:3, movieName:'m', categoryId:4, categoryName:'c'}}");
        deliver("{type:'o', extras:{categoryId:4, categoryName:'c'}}");
        deliver("{type:'o', extras:{pageId:1, categoryName:'c'}}");
        deliver("{type:'o', extras:{pageId:'one', pageName:'p'}}");
        deliver("{type:'o', extras:'not json'}");
        deliver("{type:'o'}");

        // The four messages with a complete pair give the prefixed ids. Two of the last four
        // messages are logged as plain "m", and the other two log nothing.
        assertEquals(List.of("p_1", "a_2", "m_3", "ca_4", "m", "m"), itemIds());
        assertEquals(6, showing().length);
    }

    @Test
    public void eachNotificationOpensItsOwnTarget() throws Exception {
        deliver("{type:'o', extras:{pageId:1, pageName:'a'}}");
        deliver("{type:'o', extras:{pageId:2, pageName:'b'}}");
        // Each notification keeps its own tap intent, so the second page does not overwrite the
        // first one's extras.
        assertEquals(1, tap(0).getIntExtra("pageId", 0));
        assertEquals(2, tap(1).getIntExtra("pageId", 0));

        deliver("{'gcm.notification.title':'N', url:'https://a.example'}");
        deliver("{'gcm.notification.title':'N', url:'https://b.example'}");
        // Both notification-part messages use id 0, so the second replaces whatever was showing
        // there, and tap(0) now opens b.example.
        assertEquals("https://b.example", tap(0).getStringExtra("url"));
    }

    @Test
    public void uriMessageDialsTelAndSortsItsEvent() throws Exception {
        deliver("{type:'u', uri:'tel:123'}");
        deliver("{type:'u', uri:'tg://resolve?domain=x'}");
        deliver("{type:'u', uri:'geo:0,0'}");
        deliver("{type:'u', title:'no uri'}");

        // A tel: URI gets ACTION_DIAL instead of ACTION_VIEW.
        assertEquals(Intent.ACTION_DIAL, tap(0).getAction());
        assertEquals("tel:123", tap(0).getDataString());
        // tel: and tg: URIs get their own suffixes. Of the last two messages (geo:, and no uri),
        // one is logged as u_not_set and the other logs and shows nothing.
        assertEquals(List.of("u_tel", "u_telegram", "u_not_set"), itemIds());
        assertEquals(3, showing().length);
    }

    @Test
    public void dataNotificationsTakeTheNextId() throws Exception {
        deliver("{type:'m', packageName:'a'}");
        deliver("{type:'m', packageName:'b'}");

        // Data-message notifications take ids counting up from 0.
        assertEquals(0, showing()[0].getId());
        assertEquals(1, showing()[1].getId());
    }

    @Test
    public void unknownOrEmptySmallIconGetsTheGenericIcon() throws Exception {
        deliver("{type:'m', packageName:'a', smallIcon:'vpn'}");
        deliver("{type:'m', packageName:'b', smallIcon:'Game'}");
        deliver("{type:'m', packageName:'c', smallIcon:''}");

        int[] icons = new int[3];
        for (int i = 0; i < 3; i++) {
            icons[i] = showing()[i].getNotification().getSmallIcon().getResId();
        }
        // The name maps to ic_icon_<name> exactly, so "vpn" finds its icon. "Game", which differs
        // only in case from the known "game", and the empty name both fall back to
        // ic_icon_notification.
        assertArrayEquals(new int[] {R.drawable.ic_icon_vpn, R.drawable.ic_icon_notification, R.drawable.ic_icon_notification}, icons);
    }
}
