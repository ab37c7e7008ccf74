// Stand-in for the Google Mobile Ads SDK (a service that is not rebuilt): the interstitial ad.
// Nothing ever loads, so it never shows.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.purchase.d;

public class h {

    private String adUnitId;
    private a adListener;
    private d purchaseListener;

    public h(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener. */
    public void a(a adListener) {
        this.adListener = adListener;
    }

    /** Load: nothing loads. */
    public void a(c request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(c.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Show: there is nothing to show. */
    public void b() {
    }

    /** Sets the in-app purchase listener and the public key. */
    public void a(d purchaseListener, String publicKey) {
        this.purchaseListener = purchaseListener;
    }
}
