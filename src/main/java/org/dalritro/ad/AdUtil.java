/*
 * Static facade over one lazily created ad helper: init loads it by class name through reflection
 * into a shared field, and the ad calls catch any Throwable, so a missing or failing helper yields
 * false, null or no effect. Interstitials are gated by a random draw kept in a flag, and point
 * counters are integers kept in preferences under caller-given keys.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mivavan.util.PrefUtils;

import java.util.ArrayList;

public class AdUtil {

	/**
	 * Stays null while the helper class can't be loaded or created.
	 */
	private static AdmobHelperInf ad;

	/**
	 * Set by the last draw in initInterstitial; while false, displayInterstitial returns false.
	 */
	private static boolean showInterstitial;

	public static void destroy() {
		try {
			if (ad != null) {
				ad.onDestroy();
			}
		} catch (Throwable e) {
		}
	}

	public static final boolean displayInterstitial() {
		try {
			if (showInterstitial) {
				return ad.displayInterstitial();
			}
		} catch (Throwable e) {
		}
		return false;
	}

	public static void enableInAppPurchaseAd(Context context, InAppPurchaseCallback callback) {
		try {
			ad.enableInAppPurchaseAd(context, callback);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<AdApp> getAdApps(Context context) {
		try {
			// If creation fails, ad stays null and the method ends with null.
			if (ad == null) {
				init();
			}

			if (ad != null) {
				return ad.getAdApps(context);
			}
		} catch (Throwable e) {
		}

		return null;
	}

	public static final int getPoint(Context context, String key) {
		return PrefUtils.getInt(context, key, 0);
	}

	public static boolean hasAd() {
		try {
			if (ad == null) {
				init();
			}

			if (ad != null) {
				return ad.hasAds();
			}
		} catch (Throwable e) {
		}

		return false;
	}

	public static final void increasePoint(Context context, String key) {
		increasePoint(context, key, 1);
	}

	public static final void increasePoint(Context context, String key, int num) {
		int cc = PrefUtils.getInt(context, key, 0);
		PrefUtils.setInt(context, key, cc + num);
	}

	private static void init() {
		try {
			if (ad == null) {
				ad = (AdmobHelperInf) Class.forName("com.mivavan.ad.AdmobHelper").newInstance();
			}
		} catch (Throwable e) {
		}
	}

	public static final void initInterstitial(Activity act, String id, int percent) {
		try {
			// Redrawn on each call, so a later call can switch interstitials off.
			showInterstitial = rand(percent);
			if (showInterstitial) {
				init();
				ad.initInterstitial(act, id);
			}
		} catch (Throwable e) {
		}
	}

	public static void pause() {
		try {
			if (ad != null) {
				ad.onPause();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * With percent 30 and Math.random() 0.25, 25 < 30 gives true; percent 0 or below never passes,
	 * and 100 or more always does.
	 */
	public static final boolean rand(int percent) {
		if (percent >= 100) {
			return true;
		}

		double d = Math.random();
		return d * 100 < percent;
	}

	public static void remove(Activity act, int resId) {
		View ll = act.findViewById(resId);
		if (ll != null) {
			// Destroys the helper but keeps it in ad, then hides the view.
			destroy();
			ll.setVisibility(View.GONE);
		}
	}

	public static final void resetPoint(Context context, String key) {
		PrefUtils.clearPref(context, key);
	}

	public static void resume() {
		try {
			if (ad != null) {
				ad.onResume();
			}
		} catch (Throwable e) {
		}
	}

	public static void setup(Activity act, int resId) {
		ViewGroup ll = (ViewGroup) act.findViewById(resId);
		setup(act, ll, true);
	}

	public static void setup(Activity act, ViewGroup ll, boolean useAdmob) {

		try {
			if (ad == null) {
				init();
			}

			if (ad != null) {
				String AD_ID = act.getString(com.mivavan.about.R.string.ad_id);
				ad.setup(act, ll, AD_ID, useAdmob);
			}
		} catch (Throwable e) {
		}
	}
}
