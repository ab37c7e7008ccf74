/*
 * Static shortcuts for reading and writing single typed values in the app's default
 * SharedPreferences. With a null context the getters return the caller's default and the setters
 * do nothing. Every write uses commit.
 */
package com.mivavan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context != null) {
            return getPreferenceManager(context).getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean getBoolean(Context context, int keyId, boolean defaultValue) {
        // The key resource is looked up before the null check in the string overload, so a null
        // context throws here instead of returning the default.
        return getBoolean(context, context.getResources().getString(keyId), defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (context != null) {
            return getPreferenceManager(context).getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if (context != null) {
            return getPreferenceManager(context).getLong(key, defaultValue);
        }
        return defaultValue;
    }

    private static SharedPreferences getPreferenceManager(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (context != null) {
            // commit writes to disk before returning and blocks the calling thread, unlike apply.
            getPreferenceManager(context).edit().putBoolean(key, value).commit();
        }

    }

    public static void setLong(Context context, String key, long value) {
        if (context != null) {
            getPreferenceManager(context).edit().putLong(key, value).commit();
        }
    }

    public static void setInt(Context context, String key, int value) {
        if (context != null) {
            getPreferenceManager(context).edit().putInt(key, value).commit();
        }
    }

    public static void clearPref(Context context, String key) {
        // Unlike the setters, this has no null-context guard, so the context must be non-null.
        getPreferenceManager(context).edit().remove(key).commit();
    }

}
