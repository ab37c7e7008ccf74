// Stand-in for the Google Mobile Ads SDK (a service that is not rebuilt): the ad request.
package com.google.android.gms.ads;

public final class AdRequest {

    /** Internal error: the stand-in has no ad service to ask. */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    private AdRequest() {
    }

    /** Builder of a request. */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
