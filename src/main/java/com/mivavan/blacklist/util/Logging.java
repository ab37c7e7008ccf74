package com.mivavan.blacklist.util;

import android.util.Log;

public class Logging {
    private static final String TAG = "Blacklist";

    /**
     * Without arguments the text is logged as it is, so a "%" in it does no harm.
     */
    public static void e(String format, Object... args) {
        Log.e(TAG, args == null || args.length == 0 ? format : String.format(format, args));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
