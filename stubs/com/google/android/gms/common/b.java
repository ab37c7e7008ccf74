// Stand-in for Google Play services availability (a service that is not rebuilt): it always
// reports the service missing.
package com.google.android.gms.common;

import android.content.Context;

public class b {

    /** The service is missing. */
    public static final int SERVICE_MISSING = 1;

    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /** The availability code: 0 would mean available. */
    public int a(Context context) {
        return SERVICE_MISSING;
    }
}
