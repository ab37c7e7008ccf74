// Stand-in for the Google Mobile Ads SDK (a service that is not rebuilt): the banner view.
// It stays empty; loading reports a failure to the listener later, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class e extends View {

    private d adSize;
    private String adUnitId;
    private a adListener;

    public e(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdSize(d adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(a adListener) {
        this.adListener = adListener;
    }

    /** Load: nothing loads. */
    public void a(c request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(c.ERROR_CODE_INTERNAL_ERROR);
                }
            }
        });
    }

    /** Resume. */
    public void a() {
    }

    /** Pause. */
    public void b() {
    }

    /** Destroy. */
    public void c() {
        adListener = null;
    }
}
