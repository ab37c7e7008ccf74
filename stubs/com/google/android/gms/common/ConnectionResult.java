// Stand-in for Google Play services (a service that is not rebuilt): the availability result code.
package com.google.android.gms.common;

public class ConnectionResult {

    /** The service is available. */
    public static final int SUCCESS = 0;
}
