/*
 * Set the two flags first; send reads them anew on each call, so one instance can send many
 * messages.
 */
package com.mivavan.blacklist.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

/**
 * Sends a text through SmsManager, split into parts when asked, optionally asking the network for
 * a delivery report.
 */
public class SendSMSUtil {

    /**
     * setPackage limits this broadcast to receivers inside this app.
     */
    private static final String ACTION_DELIVERED = "com.mivavan.blacklist.SMS_DELIVERED";

    private final Context mContext;
    private boolean mDeliveryReport = false;
    private boolean mSplitLongSMS = true;

    public SendSMSUtil(Context context) {
        mContext = context;
    }

    public void setDeliveryReport(boolean deliveryReport) {
        mDeliveryReport = deliveryReport;
    }

    public void setSplitLongSMS(boolean splitLongSMS) {
        mSplitLongSMS = splitLongSMS;
    }

    public void send(String number, String text) {
        SmsManager sms = SmsManager.getDefault();
        PendingIntent delivered = null;
        if (mDeliveryReport) {
            Intent intent = new Intent(ACTION_DELIVERED);
            intent.setPackage(mContext.getPackageName());
            // FLAG_IMMUTABLE is only available from API 23; earlier versions pass no flags.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            delivered = PendingIntent.getBroadcast(mContext, 0, intent, flags);
        }

        // calculateLength's first element is the number of SMS the text needs; for example, 200
        // GSM characters need 2, so the text goes multipart. With splitting off, even a long text
        // goes through sendTextMessage.
        if (mSplitLongSMS && SmsMessage.calculateLength(text, false)[0] > 1) {
            ArrayList<String> parts = sms.divideMessage(text);
            ArrayList<PendingIntent> deliveryIntents = null;
            if (delivered != null) {
                deliveryIntents = new ArrayList<PendingIntent>();
                // The multipart call takes one delivery intent per part, so the same one is
                // repeated parts.size() times and a report can arrive for each part.
                for (int i = 0; i < parts.size(); i++) {
                    deliveryIntents.add(delivered);
                }
            }
            sms.sendMultipartTextMessage(number, null, parts, null, deliveryIntents);
        } else {
            sms.sendTextMessage(number, null, text, null, delivered);
        }
    }
}
