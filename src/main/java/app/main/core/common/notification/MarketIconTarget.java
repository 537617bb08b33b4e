/*
 * A Glide target that posts one notification once its large-icon bitmap has loaded. The
 * constructor captures everything the notification needs, because Glide's callback later brings
 * only the bitmap. onResourceReady has the messaging service build the notification from those
 * values plus the bitmap, then show it on the same channel. Subclasses only rename it per message
 * type.
 */
package app.main.core.common.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.brivetro.bazar.bazi.services.MyFirebaseMessagingService;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows a data message's notification once Glide hands over its large icon.
 */
public class MarketIconTarget extends CustomTarget<Bitmap> {
    private final MyFirebaseMessagingService service;
    private final PendingIntent pendingIntent;
    private final String channelID;
    private final String title;
    private final String message;
    private final String smallIcon;

    public MarketIconTarget(MyFirebaseMessagingService service, PendingIntent pendingIntent, String channelID,
                            String title, String message, String smallIcon) {
        this.service = service;
        this.pendingIntent = pendingIntent;
        this.channelID = channelID;
        this.title = title;
        this.message = message;
        this.smallIcon = smallIcon;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // The notification is built first and then shown, and the same channelID goes to both
        // calls.
        service.showNotification(channelID,
                service.buildNotification(pendingIntent, channelID, title, message, bitmap, smallIcon));
    }

    /**
     * The target keeps no reference to the bitmap, so there is nothing to release when Glide
     * clears the load.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
