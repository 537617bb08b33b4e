package i.f.d.v;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push SDK's incoming message, made from the extras that carry it. The envelope
 * ("from", "message_id" and the keys starting "google." or "gcm.") is not part of the data.
 */
public class h0 {
    public Bundle b;

    public h0(Bundle b) {
        this.b = b;
    }

    /** The data payload. */
    public Map<String, String> w() {
        Map<String, String> data = new HashMap<>();
        for (String key : b.keySet()) {
            if (!key.equals("from") && !key.equals("message_id") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, b.getString(key));
            }
        }
        return data;
    }

    /** The notification part, or null when the message has none. */
    public a x() {
        String title = b.getString("gcm.notification.title");
        String body = b.getString("gcm.notification.body");
        return title == null && body == null ? null : new a(title, body);
    }

    /** A notification part: its title and body. */
    public static class a {
        public final String a;
        public final String b;

        a(String a, String b) {
            this.a = a;
            this.b = b;
        }
    }
}
