package org.dalritro.ad;

/**
 * Receives the in-app purchases offered by interstitial ads.
 */
public interface InAppPurchaseCallback {

    public boolean isValidPurchase(String productId);

    public void onInAppPurchased(String productId);
}
