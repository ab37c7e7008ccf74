/*
 * Manages ads for a host container: an AdMob banner, a house-ad banner and, on wide screens, a
 * rotating icon for one of the apps listed in a cached JSON feed. setup must run first, because it
 * stores the activity and container, refreshes the feed cache, builds the local views and starts
 * the banner request. The banner listener hides the house ad once an AdMob ad loads and shows it
 * again on failure. onResume and onPause start and stop the icon rotation. Interstitials are
 * loaded separately by initInterstitial, reloaded after each close, and shown on demand.
 */
package com.mivavan.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivavan.ad.networklib.DHTRunNetworkTask;
import com.mivavan.util.PrefUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

import org.dalritro.ad.AdApp;
import org.dalritro.ad.AdmobHelperInf;
import org.dalritro.ad.InAppPurchaseCallback;
import org.dalritro.ad.R;
import org.json.JSONArray;

public class AdmobHelper implements AdmobHelperInf {

    private Activity mContext;
    private ViewGroup mContainer;
    private AdView mAdView;
    private InterstitialAd mInterstitial;
    private ImageView mLocalAdContainer;
    private ImageView mMyAppView;
    /**
     * The app currently shown in mMyAppView; null means the generic icon is shown and a click
     * opens the general more-apps page.
     */
    private AdApp adsWillShow = null;
    /**
     * Tick count for the icon rotation; its parity decides whether the next tick shows an app icon
     * or the generic icon.
     */
    private long postDelayCount = 0L;
    /**
     * Set by MyAdListener and read by onResume to restore the house banner's visibility when the
     * activity comes back.
     */
    private boolean mAdLoaded = false;
    /**
     * Rotation loop: posted from onResume, it updates the icon and reposts itself every 15000 ms
     * until onPause removes it.
     */
    Runnable loadAdRunable = new Runnable() {
        @Override
        public void run() {
            loadIconAppAds(postDelayCount);
            mMyAppView.postDelayed(this, 15000);
        }
    };

    /**
     * Parsed feed, filled on the first getAdApps call and reused afterwards.
     */
    ArrayList<AdApp> listAppAds = null;

    @Override
    public boolean hasAds() {
        return true;
    }

    private void loadIconAppAds(long counter) {
        try {
            // Even ticks show an app icon and odd ticks the generic one, so counters 0, 1, 2 make
            // the view alternate app, generic, app, each for about 15 seconds.
            if (counter % 2 == 0 && MiscUtils.checkCacheFileExist(mContext)) {
                ArrayList<AdApp> mAppAds = getAdApps(mContext);
                if (mAppAds.size() > 0) {
                    adsWillShow = MiscUtils.randomAppAds(mAppAds);
                    // A cached image is decoded directly; otherwise it is downloaded when online,
                    // and with no connection the generic icon is shown instead.
                    if (MiscUtils.checkImageCacheExist(mContext, adsWillShow.getPkg())) {
                        mMyAppView.setImageBitmap(BitmapFactory.decodeFile(MiscUtils.getImageCachePath(mContext, adsWillShow.getPkg())));
                    } else if (MiscUtils.checkInternetConnection(mContext)) {
                        // From Honeycomb on, execute() runs tasks serially, so the thread pool
                        // executor is requested explicitly to let downloads run in parallel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new DownloadImageTask(mContext, mMyAppView, adsWillShow.getPkg()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adsWillShow.getiUrl());
                        } else {
                            new DownloadImageTask(mContext, mMyAppView, adsWillShow.getPkg()).execute(adsWillShow.getiUrl());
                        }
                    } else {
                        showAllAppsAd();
                    }
                } else {
                    showAllAppsAd();
                }
            } else {
                showAllAppsAd();
            }
            // The counter advances only when no exception escapes, so a failing tick repeats the
            // same parity next time.
            postDelayCount = counter + 1;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setUpAd(boolean useAdmob, String adUnit) {
        try {
            // Without Google Play services no AdMob view is created, and the house banner stays
            // visible.
            boolean showAdmob = useAdmob && isGooglePlayServiceAvail();

            if (showAdmob) {

                try {
                    mAdView = new AdView(mContext);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(adUnit);
                    // Index 0 puts the AdMob view ahead of the local views that
                    // setupLocalAdContainer already added.
                    mContainer.addView(mAdView, 0);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    mAdView.setAdListener(new MyAdListener());

                    // Start loading the ad.
                    mAdView.loadAd(adRequest);

                } catch (Throwable e) {
                }
            }

            // The house banner is shown until MyAdListener reports a loaded AdMob ad.
            showMyApps(true);

        } catch (Throwable e) {
        }
    }


    private void setupAppAdsCache() {
        try {
            String DATA_API_URL = "http://adsdata.example/dataapi";

            // The default of 0 is always in the past, so a missing expiry triggers a refresh.
            long expirationTime = PrefUtils.getLong(mContext, "pref_expiration_time_key", 0L);

            // The feed is fetched when the cache file is missing or expired, and only with a
            // network connection; otherwise the existing cache, if any, is kept.
            if (!MiscUtils.checkCacheFileExist(mContext) || System.currentTimeMillis() > expirationTime) {
                if (MiscUtils.checkInternetConnection(mContext)) {
                    DHTRunNetworkTask mRunNetworkTask = new DHTRunNetworkTask(mContext);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mRunNetworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DATA_API_URL);
                    } else {
                        mRunNetworkTask.execute(DATA_API_URL);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    private void setupLocalAdContainer() {
        try {

            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so it gets the container's default layout params when
            // added.
            mLocalAdContainer = (ImageView) mInflater.inflate(R.layout.ad_mivavan_banner, null);
            mContainer.addView(mLocalAdContainer);

            mLocalAdContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdmobHelper.this.onMoreApps();
                }
            });

            Display display = mContext.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = mContext.getResources().getDisplayMetrics().density;
            // Width in dp is pixels divided by density: 1080 px at density 3.0 or 720 px at 2.0
            // both give 360 dp, above 350, so the app icon is added, while 480 px at 1.5 gives 320
            // dp and it is not.
            float dpWidth = outMetrics.widthPixels / density;

            boolean showMoreApp = dpWidth > 350;
            if (showMoreApp) {
                mMyAppView = (ImageView) mInflater.inflate(R.layout.ad_my_apps, null);
                // Zero width with weight 1 lets the icon take the row's remaining width; at
                // density 3.0 the height is 144 px and the left margin 24 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (48 * density));
                params.leftMargin = (int) (8 * density);
                params.weight = 1;
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                mMyAppView.setLayoutParams(params);
                mContainer.addView(mMyAppView);

                mMyAppView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (adsWillShow == null) {
                            AdmobHelper.this.onMoreApps();
                        } else {
                            AdmobHelper.this.onMoreApps(adsWillShow.getoUrl());
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the bundled generic icon and clears the selection, so a click opens the
     * general more-apps page. Only loadIconAppAds calls this, and that runs only when mMyAppView
     * exists.
     */
    private void showAllAppsAd() {
        mMyAppView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_other_app));
        adsWillShow = null;
    }

    @Override
    public boolean isGooglePlayServiceAvail() {
        boolean isAvail = false;
        // Froyo and older report no Play services without asking; any exception from the check
        // also yields false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            return false;
        }
        try {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
            isAvail = (resultCode == ConnectionResult.SUCCESS);

        } catch (Throwable e) {
        }
        return isAvail;
    }

    @Override
    public void initInterstitial(final Activity context, String adUnitId) {
        try {
            mInterstitial = new InterstitialAd(context);
            mInterstitial.setAdUnitId(adUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.setAdListener(new AdListener() {
                // Each close starts loading the next interstitial, so a later displayInterstitial
                // call can find one ready.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitial.loadAd(adRequest);
                }
            });

            mInterstitial.loadAd(adRequest);

        } catch (Throwable e) {
        }
    }

    @Override
    public boolean displayInterstitial() {
        try {
            // Returns true only when a loaded ad was shown; no interstitial, one still loading, or
            // an exception all give false.
            if (mInterstitial != null && mInterstitial.isLoaded()) {
                mInterstitial.show();
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    @Override
    public void enableInAppPurchaseAd(final Context context, final InAppPurchaseCallback callback) {
        // Purchase parameters attach to the existing interstitial, so initInterstitial must have
        // been called before this.
        if (mInterstitial == null) {
            throw new RuntimeException("Should call initInterstitial() first");
        }
        //setup Interstitial ads in-app purchase
        mInterstitial.setPlayStorePurchaseParams(new PlayStorePurchaseListener() {
            //Interstitial ads in-app purchase
            @Override
            public boolean isValidPurchase(String productId) {
                // Without a callback every product is rejected.
                if (callback != null)
                    return callback.isValidPurchase(productId);
                else
                    return false;
            }

            @Override
            public void onInAppPurchaseFinished(InAppPurchaseResult result) {
                Log.i("Iap-Ad", "onInAppPurchaseFinished Start");

                int resultCode = result.getResultCode();
                Log.i("Iap-Ad", "result code: " + resultCode);

                String productId = result.getProductId();
                // Only RESULT_OK counts as success; on that path the purchase is finished before
                // the callback is told, and other codes are only logged.
                if (resultCode == Activity.RESULT_OK) {

                    // Success
                    Log.i("Iap-Ad", "purchased product id: " + productId);

                    int responseCode = result.getPurchaseData().getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = result.getPurchaseData().getStringExtra("INAPP_PURCHASE_DATA");

                    Log.i("Iap-Ad", "response code: " + responseCode);
                    Log.i("Iap-Ad", "purchase data received: " + (purchaseData != null));

                    //ensure to consume item
                    result.finishPurchase();
                    if (callback != null) {
                        callback.onInAppPurchased(productId);
                    }
                } else {
                    // Fail
                    Log.w("Iap-Ad", "Failed to purchase product: " + productId);
                }

                Log.i("Iap-Ad", "onInAppPurchaseFinished End");
            }
        }, null);

    }

    /**
     * Keeps the house banner in step with the AdMob banner: hidden once an ad loads or is opened,
     * shown again when loading fails.
     */
    class MyAdListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            mAdLoaded = false;
            showMyApps(true);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            mAdLoaded = true;
            try {
                showMyApps(false);
            } catch (Throwable e) {
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            try {
                showMyApps(false);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (mAdView != null) {
                mAdView.destroy();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onPause() {
        try {
            if (mAdView != null) {
                mAdView.pause();
            }

            if (mMyAppView != null)
                mMyAppView.removeCallbacks(loadAdRunable);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onResume() {
        try {
            if (mAdView != null) {
                mAdView.resume();
            }

            // Restores the house banner from the last known load state: hidden after a successful
            // load, visible otherwise.
            showMyApps(!mAdLoaded);

            // Starts the icon rotation right away; onPause removes the same runnable.
            if (mMyAppView != null)
                mMyAppView.post(loadAdRunable);
        } catch (Throwable e) {
        }
    }

    /**
     * Opens the given link with an app that handles ACTION_VIEW; if no activity handles it, the
     * exception is caught and printed.
     */
    protected void onMoreApps(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void onMoreApps() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The page is addressed with this app's package name as the query string.
            intent.setData(Uri.parse("http://moreapps.example/?" + mContext.getPackageName()));
            mContext.startActivity(intent);

        } catch (Throwable e) {
        }
    }

    protected void showMyApps(boolean isShow) {
        // Nothing to toggle when setup skipped the local views, as on API 18.
        if (mLocalAdContainer == null) {
            return;
        }
        mLocalAdContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setup(Activity context, ViewGroup container, String adUnit, boolean useAdmob) {

        mContext = context;
        mContainer = container;

        // On JELLY_BEAN_MR2 the feed cache and local views are skipped entirely, leaving only the
        // AdMob banner; mContext and mContainer must already be set because both helpers use them.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setupAppAdsCache();
            setupLocalAdContainer();
        }

        setUpAd(useAdmob, adUnit);
    }

    @Override
    public ArrayList<AdApp> getAdApps(Context mContext) {
        // Memoised: later calls return the same list even after the cache file has been refreshed.
        if (listAppAds != null) {
            return listAppAds;
        }
        listAppAds = new ArrayList<AdApp>();
        try {
            String sJson = MiscUtils.readJsonCache(mContext);
            JSONArray adAppsArray = new JSONArray(sJson);
            // Any missing key or malformed JSON stops parsing; entries already added are kept, and
            // the partial list is cached and returned.
            for (int i = 0; i < adAppsArray.length(); i++) {
                listAppAds.add(new AdApp(
                        adAppsArray.getJSONObject(i).getString("pkg"),
                        adAppsArray.getJSONObject(i).getString("iurl"),
                        adAppsArray.getJSONObject(i).getString("burl"),
                        adAppsArray.getJSONObject(i).getString("ocurl"),
                        adAppsArray.getJSONObject(i).getInt("active")));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return listAppAds;
    }
}
