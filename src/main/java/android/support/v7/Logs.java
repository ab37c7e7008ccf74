package android.support.v7;

import android.util.Log;

/**
 * Logger shared by the report classes.
 */
final class Logs {

    private static final Logs LOGGER = new Logs();

    static Logs getLogger() {
        return LOGGER;
    }

    void log(String tag, String message) {
        Log.d(tag, message);
    }
}
