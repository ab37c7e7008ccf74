/*
 * Contract for the helper that AdUtil loads by name and casts to: banner setup into a layout,
 * interstitial preparation and display, lifecycle forwarding, and a list of ad apps.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

public interface AdmobHelperInf {

	public boolean displayInterstitial();

	public void enableInAppPurchaseAd(Context context, InAppPurchaseCallback callback);

	public ArrayList<AdApp> getAdApps(Context context);

	public boolean hasAds();

	public void initInterstitial(Activity act, String adUnitId);

	public boolean isGooglePlayServiceAvail();

	public void onDestroy();

	public void onPause();

	public void onResume();

	public void setup(Activity act, ViewGroup layout, String adUnitId, boolean useAdmob);

}
