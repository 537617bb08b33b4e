package i.c.a;

import android.graphics.Bitmap;

/** Stand-in for the image loading library's target: what receives a loaded Bitmap. */
public abstract class BitmapTarget {
    public abstract void onBitmapLoaded(Bitmap bitmap);
}
