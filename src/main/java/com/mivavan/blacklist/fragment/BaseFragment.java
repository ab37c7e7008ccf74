package com.mivavan.blacklist.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mivavan.blacklist.activity.BaseActivity;

import org.dalritro.ad.AdUtil;

/**
 * Base of the app's fragments: counts blacklist actions for the interstitial ad.
 */
public class BaseFragment extends Fragment {

    /**
     * Adds num to the stored action count and to the count of the hosting BaseActivity.
     */
    protected void addActionCount(int num) {
        FragmentActivity activity = getActivity();
        AdUtil.increasePoint(activity, BaseActivity.ACTION_COUNT_KEY, num);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).actionCount += num;
        }
    }
}
