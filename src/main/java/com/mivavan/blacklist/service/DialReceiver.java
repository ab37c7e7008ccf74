/*
 * Launches the app when the user dials a configured code, but only while the MainActivity
 * component is disabled. The dialed number is compared case-insensitively with the "dial_number"
 * preference (default "5555") and with that value prefixed by "##". On a match, the outgoing
 * call's result is cleared and WrappedMainActivity is started with the dialed number.
 */
package com.mivavan.blacklist.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mivavan.blacklist.activity.MainActivity;
import com.mivavan.blacklist.activity.WrappedMainActivity;
import com.mivavan.common.pref.MCStringPreference;
import com.mivavan.common.utils.ComponentUtil;

public class DialReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        String dialNumber = new MCStringPreference(context, "dial_number").getValue("5555");
        Log.e("DialReceiver", "DialReceiver.onReceive: " + dialNumber);
        if (TextUtils.isEmpty(number)) return;

        // While MainActivity is enabled, the dial code is ignored and calls go through unchanged.
        if (ComponentUtil.isComponentEnabled(context, MainActivity.class)) return;

        if (number.equalsIgnoreCase(dialNumber)
                || number.equalsIgnoreCase("##" + dialNumber)
        ) {
            // For the ordered outgoing-call broadcast, a null result number means the call is not
            // placed, so dialing the code never rings out.
            setResultData(null);
            try {
                Intent in = new Intent(context, WrappedMainActivity.class);
                // The flag is needed because a receiver context has no activity task to start
                // into.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
                context.startActivity(in);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
