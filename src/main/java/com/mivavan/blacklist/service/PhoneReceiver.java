package com.mivavan.blacklist.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.db.DbUtil;
import com.mivavan.blacklist.model.LogEntry;
import com.mivavan.blacklist.model.WhiteListEntry;
import com.mivavan.blacklist.util.Logging;
import com.mivavan.blacklist.util.NotificationHelper;
import com.mivavan.blacklist.util.SendSMSUtil;
import com.mivavan.blacklist.util.TimeUtils;

import org.dalritro.app.blacklist.R;

/**
 * Handles incoming calls by the same rules as SmsPageReceiver. Stored actions 2 and 4 end the
 * call, 1 and 3 silence the ringer until the call is over, and anything else lets it ring with the
 * caller info shown.
 */
public class PhoneReceiver extends BroadcastReceiver {
    // Each broadcast gets a new receiver, so the last call state and the ringer mode to restore
    // (-1 when nothing was silenced) are kept here.
    private static String mLastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static int mRingerMode = -1;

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

    /**
     * Whitelisted numbers, and contacts when mWhiteListMyContact, still ring in the block-all mode
     * that excludes exceptions.
     */
    private static boolean isException(Context context, Config config, String number) {
        if (config.mWhiteListMyContact && DbUtil.isNumberInMyContacts(context, number)) {
            return true;
        }
        for (WhiteListEntry entry : config.mWhitelist.contacts) {
            if (number.equalsIgnoreCase(entry.number)
                    || PhoneNumberUtils.compare(context, number, entry.number)) {
                return true;
            }
        }
        return false;
    }

    private static void endCall(Context context, Config config) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (config.mPickupThenHangup) {
                telecom.acceptRingingCall();
            }
            telecom.endCall();
        } catch (Throwable e) {
            Logging.e(e);
        }
    }

    private static void setRingerMode(Context context, int mode) {
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (mode == AudioManager.RINGER_MODE_SILENT && mRingerMode == -1) {
                mRingerMode = audio.getRingerMode();
            }
            audio.setRingerMode(mode);
        } catch (Throwable e) {
            Logging.e(e);
        }
    }

    private void onRinging(Context context, String number, boolean inCall) {
        Config config = Config.getInstance(context);
        if (!config.mEnable) return;
        if (inCall && config.mNoSecondCall) {
            endCall(context, config);
            return;
        }

        SmsPageReceiver rules = new SmsPageReceiver();
        rules.getAction(context, config, number, null);
        int action = rules.mCurrentBlockAction;
        int logAction = rules.mCurrentLogAction;
        String reason = rules.mCurrentBlockActionString;
        if (config.mIsBlockAll && !(config.mIsExcludeException && isException(context, config, number))) {
            action = 2;
            logAction = 0;
            reason = context.getString(config.mIsExcludeException ? R.string.block_all_e_el : R.string.block_all);
        }

        boolean ended = action == 2 || action == 4;
        if (ended) {
            endCall(context, config);
        } else if (action == 1 || action == 3) {
            setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
        } else {
            CallerInfoViewService.show(context, number);
            return;
        }

        // log actions 0 (all) and 1 (calls only) keep the blocked call
        if (logAction == 0 || logAction == 1) {
            DbHelper.getInstance(context).addCallLog(number, TimeUtils.getTime(), 1);
        }
        NotificationHelper.addNotification(context, reason, number);
        sendSMS(context, config, number, config.mSMSNotificationMsg, config.mIsSMSNotification);
        if (ended && config.mClearOfficialCallLog) {
            Intent in = new Intent(context, ClearCallLogService.class);
            in.putExtra("number", number);
            context.startService(in);
        }
        config.setActivePage(2);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) return;
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // From Android 9 the state also comes once without the number; only the copy with it
            // is handled.
            if (!intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) return;
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            boolean inCall = TelephonyManager.EXTRA_STATE_OFFHOOK.equals(mLastState);
            mLastState = state;
            onRinging(context, number == null ? "" : number, inCall);
            return;
        }
        mLastState = state;
        if (mRingerMode != -1) {
            setRingerMode(context, mRingerMode);
            mRingerMode = -1;
        }
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            CallerInfoViewService.hideDelay(context, 5000);
        } else {
            CallerInfoViewService.hide(context);
        }
    }
}
