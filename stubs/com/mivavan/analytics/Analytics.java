// Stand-in for the analytics service (not rebuilt): it only records and logs the screen name.
package com.mivavan.analytics;

import android.app.Activity;
import android.util.Log;

public class Analytics {

    /** The last screen sent. */
    public static String lastScreen;

    public static void sendScreen(Activity activity) {
        lastScreen = activity.getClass().getSimpleName();
        Log.i("Analytics", "screen: " + lastScreen);
    }
}
