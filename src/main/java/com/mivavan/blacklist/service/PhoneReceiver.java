package com.mivavan.blacklist.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.LogEntry;
import com.mivavan.blacklist.util.SendSMSUtil;

public class PhoneReceiver extends BroadcastReceiver {

    public static void addHistory(Context context, LogEntry entry) {
        DbHelper.getInstance(context).addHistory(entry);
    }

    /**
     * Auto-reply to a blocked number. Nothing is sent when disabled, to an empty number, or once
     * mSMSNotificationMax replies have gone out since the process started.
     */
    public static void sendSMS(Context context, Config config, String number, String text,
            boolean enabled) {
        if (!enabled || TextUtils.isEmpty(number) || TextUtils.isEmpty(text)) {
            return;
        }
        if (config.mSMSNotificationCount >= config.mSMSNotificationMax) {
            return;
        }
        config.mSMSNotificationCount++;
        SendSMSUtil sms = new SendSMSUtil(context);
        sms.setSplitLongSMS(true);
        sms.send(number, text);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
