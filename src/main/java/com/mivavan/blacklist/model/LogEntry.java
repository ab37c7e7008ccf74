package com.mivavan.blacklist.model;

import android.content.Context;
import android.provider.CallLog;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.mivavan.blacklist.util.PhoneUtils;
import com.mivavan.blacklist.util.TimeUtils;

import java.util.Locale;

import org.dalritro.app.blacklist.R;

/**
 * One row of the logs table. mType: 1 missed call, 2 SMS received, 3 SMS sent, 4 call received,
 * 5 call made. mCount is the number of rows for the number when read grouped.
 */
public class LogEntry {
    public String mId;
    public String mBody;
    public String mNumber;
    public String mName;
    public String mReason;
    public long mCreated;
    public int mType;
    public int mCount;
    public boolean mSelected;

    private boolean mIsFormated;
    private String mTitle;
    private String mText1;
    private String mText2;
    private String mTextTime;

    public boolean isCallLog() {
        return mType == 1 || mType == 4 || mType == 5;
    }

    /**
     * The type the system provider uses: CallLog.Calls types for calls, the SMS box (1 inbox,
     * 2 sent) for messages.
     */
    public int getLogType() {
        switch (mType) {
            case 1:
                return CallLog.Calls.MISSED_TYPE;
            case 4:
                return CallLog.Calls.INCOMING_TYPE;
            case 5:
                return CallLog.Calls.OUTGOING_TYPE;
            case 3:
                return Telephony.Sms.MESSAGE_TYPE_SENT;
            default:
                return Telephony.Sms.MESSAGE_TYPE_INBOX;
        }
    }

    public String getFriendlyName() {
        return TextUtils.isEmpty(mName) ? mNumber : mName;
    }

    /**
     * Builds the row texts once: the title is the name or the formatted number (with the row count
     * when above one), text1 the formatted number under a name or else "location - carrier", text2
     * the SMS body or, for a call, the block reason, and the time as "time ago" from now.
     */
    public void format(Context context, PhoneNumberUtil phoneUtil,
            PhoneNumberOfflineGeocoder geocoder, PhoneNumberToCarrierMapper carrierMapper,
            String defRegion, long now) {
        if (mIsFormated) {
            return;
        }
        mIsFormated = true;

        if (TextUtils.isEmpty(mName) && TextUtils.isEmpty(mNumber)) {
            mTitle = context.getString(R.string.private_number);
        } else {
            try {
                Phonenumber.PhoneNumber phone = phoneUtil.parse(mNumber, defRegion);
                String formatNumber = PhoneUtils.formatPhoneNumber(phoneUtil, phone, mNumber,
                        defRegion);
                if (TextUtils.isEmpty(mName)) {
                    mTitle = formatNumber;
                    String loc = geocoder.getDescriptionForNumber(phone, Locale.ENGLISH);
                    String carrier = carrierMapper.getNameForNumber(phone, Locale.ENGLISH);
                    if (!TextUtils.isEmpty(loc)) {
                        mText1 = TextUtils.isEmpty(carrier) ? loc : (loc + " - " + carrier);
                    } else {
                        mText1 = carrier;
                    }
                } else {
                    mTitle = mName;
                    mText1 = formatNumber;
                }
            } catch (Throwable e) {
                if (!TextUtils.isEmpty(mName)) {
                    mTitle = mName;
                    mText1 = mNumber;
                } else {
                    mTitle = mNumber;
                }
            }
        }
        if (mCount > 1) {
            mTitle = mTitle + " (" + mCount + ")";
        }

        mText2 = isCallLog() ? mReason : mBody;
        mTextTime = TimeUtils.formatTimeAgo(context, now, mCreated);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText1() {
        return mText1;
    }

    public String getText2() {
        return mText2;
    }

    public String getTextTime() {
        return mTextTime;
    }
}
