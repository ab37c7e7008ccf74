// Stand-in for the Google Mobile Ads SDK (a service that is not rebuilt): an in-app purchase
// result from an interstitial.
package com.google.android.gms.ads.purchase;

import android.content.Intent;

public interface c {

    /** The product id. */
    String a();

    /** The purchase data. */
    Intent b();

    /** The result code. */
    int c();

    /** Consumes the purchase. */
    void d();
}
