/*
 * Base activity that applies the app locale at creation, reports each screen to analytics on
 * start, and wires optional banner and interstitial ads through AdUtil. Subclasses opt in by
 * overriding the hooks that default to false or null. setContentView reads those hooks once the
 * layout is set, and the pause, resume and destroy callbacks forward to AdUtil only while the
 * banner hook returns true.
 */
package com.mivavan.about.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.mivavan.about.R;
import com.mivavan.analytics.Analytics;
import com.mivavan.util.LocaleUtil;

import org.dalritro.ad.AdUtil;
import org.dalritro.ad.InAppPurchaseCallback;

public class BaseActivity extends AppCompatActivity {

    protected boolean showInterstitialAd() {
        return AdUtil.displayInterstitial();
    }

    protected boolean isShowInterstitialAd() {
        return false;
    }

    protected boolean isShowBannerAd() {
        return false;
    }

    protected String getInterstitialAdId() {
        return null;
    }

    protected void hideActionBar() {
        // Any failure from the support action bar is swallowed, so calling this when no action bar
        // exists does nothing.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate, ahead of any layout the subclass inflates
        // afterwards.
        LocaleUtil.setLocale(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isShowBannerAd()) {
            AdUtil.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isShowBannerAd()) {
            AdUtil.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isShowBannerAd()) {
            AdUtil.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.sendScreen(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Banner setup runs after the layout is set because it targets R.id.ad_container, which
        // must exist in that layout.
        if (isShowBannerAd()) {
            AdUtil.setup(this, R.id.ad_container);
        }
        if (isShowInterstitialAd()) {
            initInterstitialAd(getInterstitialAdId());
            // The in-app purchase hook is consulted only when interstitials are enabled.
            if (hasInAppPurchaseAd()) {
                AdUtil.enableInAppPurchaseAd(this, getInAppPurchaseCallback());
            }
        }
    }

    private void initInterstitialAd(String adUnitId) {
        if (isShowInterstitialAd() && !TextUtils.isEmpty(getInterstitialAdId())) {
            AdUtil.initInterstitial(this, adUnitId, 100);
        }
    }

    protected boolean hasInAppPurchaseAd() {
        return false;
    }

    private InAppPurchaseCallback getInAppPurchaseCallback() {
        return null;
    }
}
