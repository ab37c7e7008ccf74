package com.mivavan.blacklist.activity;

import android.os.Bundle;

import com.mivavan.blacklist.BlacklistBaseApp;

import org.dalritro.ad.AdUtil;
import org.dalritro.app.blacklist.R;

/**
 * Base of the app's screens: a banner (in the layout's ad_container) while ads show, and the
 * count of blacklist actions that decides when an interstitial may show.
 */
public class BaseActivity extends com.mivavan.about.ui.BaseActivity {

    /** Preference key of the action count kept by AdUtil. */
    public static final String ACTION_COUNT_KEY = "bl_action_count";

    /** Blacklist actions so far, kept across screens; BaseFragment.addActionCount adds to it. */
    public int actionCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionCount = AdUtil.getPoint(this, ACTION_COUNT_KEY);
    }

    @Override
    protected boolean isShowBannerAd() {
        return BlacklistBaseApp.isShowAd(this);
    }

    @Override
    protected String getInterstitialAdId() {
        return BlacklistBaseApp.isShowAd(this) ? getString(R.string.ad_id) : null;
    }

    /**
     * Shows the interstitial, when one was prepared, on leaving the screen; the count then starts
     * again.
     */
    @Override
    public void onBackPressed() {
        if (isShowInterstitialAd() && showInterstitialAd()) {
            actionCount = 0;
            AdUtil.resetPoint(this, ACTION_COUNT_KEY);
        }
        super.onBackPressed();
    }
}
