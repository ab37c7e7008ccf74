/*
 * Hosts the blocking settings screen. onCreate loads the shared Config, counts its blacklist,
 * whitelist and keyword entries, and binds a ViewPager to the inner PagerAdapter; the TabLayout
 * then mirrors that pager. The adapter decides once, at construction, whether the SMS text filter
 * page exists, so the page count stays at 2 or 3 for the life of the activity.
 */
package com.mivavan.blacklist.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.mivavan.about.transformer.DepthPageTransformer;
import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.v2.BlacklistFragment;
import com.mivavan.blacklist.fragment.TextFilter;
import com.mivavan.blacklist.fragment.Whitelist;

import org.dalritro.app.blacklist.R;

public class BlockingSettings extends BaseActivity {

    int mTotalSize = 0;

    private ViewPager mPager;
    private Config mConf;

    @Override
    protected boolean isShowInterstitialAd() {
        // The interstitial is allowed once the inherited actionCount reaches the app-wide
        // threshold.
        return actionCount >= BlacklistBaseApp.INTERTITIAL_BL_ACTION_COUNT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.block_activity);

        mConf = Config.getInstance(this);
        // Combined entry count across the three lists; for example, 5 blacklisted, 2 whitelisted
        // and 3 keywords give 10.
        mTotalSize = mConf.mBlacklist.contacts.size() + mConf.mWhitelist.contacts.size() + mConf.mKeywords.keywords.size();

        mPager = (ViewPager) findViewById(R.id.main_content);
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(adapter);
        mPager.setPageTransformer(true, new DepthPageTransformer());
        adapter.notifyDataSetChanged();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // This runs after setAdapter so that the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(mPager);
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        Fragment[] mFragment;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            boolean supportSMS = BlacklistBaseApp.supportSMS(BlockingSettings.this.getApplicationContext());

            // Pages are created up front, and getItem returns the same instance for each position;
            // without SMS support, index 2 is never allocated.
            mFragment = new Fragment[supportSMS ? 3 :2];

            mFragment[0] = new BlacklistFragment();
            mFragment[1] = new Whitelist();
            if (supportSMS) {
                mFragment[2] = new TextFilter();
            }
        }

        @Override
        public int getCount() {
            return mFragment.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragment[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch(position) {
                case 0:
                    return getString(R.string.blacklist);
                case 1:
                    return getString(R.string.whitelist);
                case 2:
                    return getString(R.string.text_filter);
            }
            // Any position outside 0 to 2 gets an empty title.
            return "";
        }
    }
}
