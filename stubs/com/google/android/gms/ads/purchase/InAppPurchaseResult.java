// Stand-in for the Google Mobile Ads SDK (a service that is not rebuilt): an in-app purchase
// result from an interstitial.
package com.google.android.gms.ads.purchase;

import android.content.Intent;

public interface InAppPurchaseResult {

    String getProductId();

    Intent getPurchaseData();

    int getResultCode();

    /** Consumes the purchase. */
    void finishPurchase();
}
