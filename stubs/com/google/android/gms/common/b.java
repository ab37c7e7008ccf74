// Stand-in for Google Play services availability (a service that is not rebuilt): it always
// reports the service available, so the banner goes on to the ads stand-in, where no ad loads.
package com.google.android.gms.common;

import android.content.Context;

public class b {

    /** The service is available. */
    public static final int SUCCESS = 0;

    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /** The availability code: 0 means available. */
    public int a(Context context) {
        return SUCCESS;
    }
}
