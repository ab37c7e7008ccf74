/*
 * Hosts a single support Fragment chosen at runtime: the launching intent names the fragment class
 * under "c", an optional title under "t", and an int flag under "0".
 */
package com.mivavan.about.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Window;

import com.mivavan.about.R;

public class WrapperActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// flag bit 1 hides the title bar
		if ((intent.getIntExtra("0", 0) & 1) != 0) {
            // Must run before setContentView, since window features cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_activity_fragment_wrapper);
		
		String title = intent.getStringExtra("t");
		String className = intent.getStringExtra("c");

        if(!TextUtils.isEmpty(title))
		    setTitle(title);
		
		try {
			// A missing "c" extra, or a class lacking a public no-argument Fragment constructor,
			// closes the activity.
			Class<?> clz = Class.forName(className);
			Fragment fragment = (Fragment) clz.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		} catch (Throwable e) {
			e.printStackTrace();
			finish();
		}
	}
}
