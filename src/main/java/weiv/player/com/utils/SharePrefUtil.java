/*
 * Wraps one private preferences file named "WeivPlayer", fetched anew on each call. Saves go
 * through apply, which updates memory at once and writes to disk in the background, so a read
 * right after a save already sees the new value.
 */
package weiv.player.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one file. Keys are in SharePreKEY.
 */
public class SharePrefUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("WeivPlayer", Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }
}
