package com.mivavan.blacklist.activity;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;

/**
 * Asks the user to make this app the default SMS app (BlacklistBaseApp.supportSMS needs it from
 * KitKat on), then finishes.
 */
public class AppOpsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // ACTION_CHANGE_DEFAULT is no longer handled from Android 10 on.
            RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
            intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
        } else {
            // Before KitKat every app may filter SMS.
            finish();
            return;
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }
}
