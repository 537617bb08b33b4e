package app.main.core.common.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.brivetro.bazar.bazi.services.MyFirebaseMessagingService;

import i.c.a.BitmapTarget;

/**
 * Shows a data message's notification once the image loader hands over its large icon.
 */
public class MarketIconTarget extends BitmapTarget {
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
    public void onBitmapLoaded(Bitmap bitmap) {
        service.showNotification(channelID,
                service.buildNotification(pendingIntent, channelID, title, message, bitmap, smallIcon));
    }
}
