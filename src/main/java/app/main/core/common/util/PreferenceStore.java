package app.main.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Opens the app's shared preferences into the static preferences field. */
public class PreferenceStore {
    public static SharedPreferences preferences;

    public PreferenceStore(Context context) {
        // Each construction replaces the static field, so the last context wins; before the first,
        // it is null.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
