package com.mivavan.blacklist.util;

import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

public class SmsPopupUtils {

    /**
     * Builds the message parts from the "pdus" extra of an SMS_RECEIVED intent, decoded in the
     * "format" the intent names (3gpp or 3gpp2). Returns null when the intent has no pdus.
     */
    public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) {
            return null;
        }
        String format = intent.getStringExtra("format");
        SmsMessage[] messages = new SmsMessage[pdus.length];
        for (int i = 0; i < pdus.length; i++) {
            byte[] pdu = (byte[]) pdus[i];
            if (format != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                messages[i] = SmsMessage.createFromPdu(pdu, format);
            } else {
                messages[i] = SmsMessage.createFromPdu(pdu);
            }
        }
        return messages;
    }
}
