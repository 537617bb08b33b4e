package app.main.core.common.notification;

import android.app.PendingIntent;

import com.brivetro.bazar.bazi.services.MyFirebaseMessagingService;

/** Shows a type "o" message's notification with its loaded large icon, as MarketIconTarget does. */
public class PageIconTarget extends MarketIconTarget {
    public PageIconTarget(MyFirebaseMessagingService service, PendingIntent pendingIntent, String channelID,
                          String title, String message, String smallIcon) {
        // Behaves exactly like MarketIconTarget; only the class differs, for type "o" messages.
        super(service, pendingIntent, channelID, title, message, smallIcon);
    }
}
