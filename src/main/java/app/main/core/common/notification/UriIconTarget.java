package app.main.core.common.notification;

import android.app.PendingIntent;

import com.brivetro.bazar.bazi.services.MyFirebaseMessagingService;

/** Shows a type "u" message's notification with its loaded large icon, as MarketIconTarget does. */
public class UriIconTarget extends MarketIconTarget {
    public UriIconTarget(MyFirebaseMessagingService service, PendingIntent pendingIntent, String channelID,
                         String title, String message, String smallIcon) {
        // Behaves exactly like MarketIconTarget; only the class differs, for type "u" messages.
        super(service, pendingIntent, channelID, title, message, smallIcon);
    }
}
