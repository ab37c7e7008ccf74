// Stand-in for the Google Mobile Ads SDK (a service that is not rebuilt): the in-app purchase
// listener of an interstitial.
package com.google.android.gms.ads.purchase;

public interface PlayStorePurchaseListener {

    boolean isValidPurchase(String productId);

    void onInAppPurchaseFinished(InAppPurchaseResult result);
}
