package i.c.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the image loading library: d(context).l().T(url).L(target) loads an http, https
 * or file url on the calling thread, decodes it with BitmapFactory and hands the Bitmap to the
 * target. When the load or the decode fails, the target gets nothing.
 */
public class c {
    private String url;

    public static c d(Context context) {
        return new c();
    }

    /** Loads as a Bitmap. */
    public c l() {
        return this;
    }

    public c T(String url) {
        this.url = url;
        return this;
    }

    public void L(BitmapTarget target) {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                target.onBitmapLoaded(bitmap);
            }
        } catch (IOException e) {
            Log.w("c", "Cannot load " + url, e);
        }
    }
}
