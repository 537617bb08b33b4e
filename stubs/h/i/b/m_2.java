package h.i.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the support library's notification builder, handing on to
 * android.app.Notification.Builder. The caller sets the small icon in s.icon and the tap intent in g.
 */
public class m_2 {
    public Notification s = new Notification();
    public PendingIntent g;
    private final Notification.Builder builder;

    public m_2(Context context, String channelId) {
        builder = new Notification.Builder(context, channelId);
    }

    /** The title. */
    public m_2 e(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** The text. */
    public m_2 d(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Whether a tap removes the notification. */
    public m_2 c(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** The sound. */
    public m_2 g(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** The big-text style. */
    public m_2 h(l_2 style) {
        builder.setStyle(new Notification.BigTextStyle().bigText(style.b));
        return this;
    }

    /** The large icon. */
    public m_2 f(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        return builder.setSmallIcon(s.icon).setContentIntent(g).build();
    }

    /** The text as a style shows it. */
    public static CharSequence b(CharSequence text) {
        return text;
    }
}
