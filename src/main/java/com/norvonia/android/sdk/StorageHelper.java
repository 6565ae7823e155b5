package com.norvonia.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in the "NorvoNia" preferences, the file the queues also use.
 * The getters throw ClassCastException when the stored value has another type.
 */
final class StorageHelper {
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("NorvoNia", Context.MODE_PRIVATE);
    }

    static void putString(Context context, String key, String value) {
        persist(getPreferences(context).edit().putString(key, value));
    }

    static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    static void putInt(Context context, String key, int value) {
        persist(getPreferences(context).edit().putInt(key, value));
    }

    static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    static void putLong(Context context, String key, long value) {
        persist(getPreferences(context).edit().putLong(key, value));
    }

    static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    /**
     * apply() updates the in-memory values at once and writes the file in the background.
     */
    static void persist(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
