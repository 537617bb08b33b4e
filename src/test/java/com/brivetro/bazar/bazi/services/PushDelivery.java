package com.brivetro.bazar.bazi.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;

import java.util.Iterator;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts the push service, and each message of the JSON array in
 * -Dmessages is delivered in order. After each, the analytics events logged and the
 * notifications showing are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDelivery {
    private static GlideExecutor diskCache;
    private static GlideExecutor source;

    /** Creates the service, with Glide loading on one thread per stage, so that deliver can wait for it. */
    static ServiceController<MyFirebaseMessagingService> startService() {
        diskCache = GlideExecutor.newDiskCacheExecutor();
        // One source thread, so a task queued behind the icon load finishes only after that load.
        source = GlideExecutor.newSourceBuilder().setThreadCount(1).build();
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().setDiskCacheExecutor(diskCache).setSourceExecutor(source));
        return Robolectric.buildService(MyFirebaseMessagingService.class).create();
    }

    /**
     * Starts the service with an intent whose extras are the message's entries, then waits for a
     * large icon to pass Glide's disk-cache thread, its source thread and the main thread.
     */
    static void deliver(ServiceController<MyFirebaseMessagingService> service, JSONObject message) throws Exception {
        Intent intent = new Intent();
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value arrives as a string, as push data does; nested objects such as extras
            // arrive as JSON text.
            intent.putExtra(key, message.get(key).toString());
        }
        // Runs onStartCommand synchronously, so the message is handled before the waits below.
        service.withIntent(intent).startCommand(0, 0);
        // An icon load moves from the disk-cache thread to the source thread and then to the main
        // thread. Waiting in that order lets its notification be posted before deliver returns.
        runQueued(diskCache);
        runQueued(source);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the tasks queued on a Glide executor, whose queue takes only Comparable tasks. */
    private static void runQueued(GlideExecutor executor) throws Exception {
        // Glide's executor queue orders tasks by priority, so every task put on it must be
        // Comparable.
        class Last extends FutureTask<Void> implements Comparable<Object> {
            Last() {
                super(() -> { }, null);
            }

            @Override
            public int compareTo(Object other) {
                // Always sorting after the other task puts this one behind the tasks already
                // waiting.
                return 1;
            }
        }
        Last last = new Last();
        executor.execute(last);
        // Blocks until this task has run; on a single thread, the tasks ahead of it have run too.
        last.get();
    }

    static StatusBarNotification[] showing() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSystemService(NotificationManager.class).getActiveNotifications();
    }

    static String describe(StatusBarNotification posted) {
        Notification n = posted.getNotification();
        Icon large = n.getLargeIcon();
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        return "id " + posted.getId() + ", channel " + n.getChannelId()
                + ", title " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ", text " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + ", icon " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(n.getSmallIcon().getResId())
                + ", large icon " + (large == null ? "none" : large.getBitmap().getWidth() + "x" + large.getBitmap().getHeight())
                + ", tap: action " + tap.getAction() + ", data " + tap.getData()
                + ", class " + (tap.getComponent() == null ? null : tap.getComponent().getClassName())
                + ", flags 0x" + Integer.toHexString(tap.getFlags()) + ", extras " + tap.getExtras();
    }

    @Test
    public void deliver() throws Exception {
        // With no property, the array is empty and nothing is delivered.
        JSONArray messages = new JSONArray(System.getProperty("messages", "[]"));
        ServiceController<MyFirebaseMessagingService> service = startService();
        for (int i = 0; i < messages.length(); i++) {
            // Cleared per message so only that message's events print; notifications accumulate
            // and all print.
            ShadowLog.clear();
            deliver(service, messages.getJSONObject(i));
            System.out.println("message " + (i + 1) + ": " + messages.getJSONObject(i));
            for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
                System.out.println("  event: " + event.msg);
            }
            for (StatusBarNotification posted : showing()) {
                System.out.println("  notification: " + describe(posted));
            }
        }
    }
}
