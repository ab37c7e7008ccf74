package com.mivavan.blacklist.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.v2.SettingFragment;

import org.dalritro.app.blacklist.R;

/**
 * Hosts the framework SettingFragment. Permission results arrive at the activity (the fragment asks
 * through it) and are handed on to the fragment.
 */
public class SettingActivity extends BaseActivity {
    private static final String TAG_SETTINGS = "settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_content, new SettingFragment(), TAG_SETTINGS).commit();
        }
    }

    /**
     * Sets the layout without the base's banner: SettingFragment sets the banner up itself.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_SETTINGS);
        if (fragment != null)
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The preferences were written by the fragment, not through Config. Reloading here keeps a
     * later Config.updatePreference from writing the old values back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Config.getInstance(this).reloadPreference();
    }
}
