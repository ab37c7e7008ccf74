package com.mivavan.blacklist.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

public class PhoneUtils {

    /**
     * The ISO region (upper case, such as "US") of the SIM, else of the network, else of the
     * default locale.
     */
    public static String getCountryCode(Context context) {
        String iso = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                iso = tm.getSimCountryIso();
                if (TextUtils.isEmpty(iso)) {
                    iso = tm.getNetworkCountryIso();
                }
            }
        } catch (Throwable t) {
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    /**
     * The number as written in the region, or the raw text when it cannot be parsed.
     */
    public static String formatPhoneNumber(PhoneNumberUtil phoneUtil, String number, String region) {
        try {
            return formatPhoneNumber(phoneUtil, phoneUtil.parse(number, region), number, region);
        } catch (Throwable e) {
            return number;
        }
    }

    /**
     * A valid number of the region gets the national format, one of another region the
     * international format; anything else, such as a short code, stays as the raw text.
     */
    public static String formatPhoneNumber(PhoneNumberUtil phoneUtil, Phonenumber.PhoneNumber phone,
            String raw, String region) {
        try {
            if (!phoneUtil.isValidNumber(phone)) {
                return raw;
            }
            PhoneNumberUtil.PhoneNumberFormat format =
                    phoneUtil.getRegionCodeForNumber(phone).equalsIgnoreCase(region)
                            ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                            : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
            return phoneUtil.format(phone, format);
        } catch (Throwable e) {
            return raw;
        }
    }

    /**
     * "location - carrier", or just the one known, or "" when neither is known or the number
     * cannot be parsed.
     */
    public static String getCountryAndCarrierFromNumber(Context context, String number) {
        try {
            Phonenumber.PhoneNumber phone = PhoneNumberUtil.getInstance().parse(number,
                    getCountryCode(context));
            String loc = PhoneNumberOfflineGeocoder.getInstance()
                    .getDescriptionForNumber(phone, Locale.ENGLISH);
            String carrier = PhoneNumberToCarrierMapper.getInstance()
                    .getNameForNumber(phone, Locale.ENGLISH);
            if (TextUtils.isEmpty(loc)) {
                return carrier;
            }
            return TextUtils.isEmpty(carrier) ? loc : (loc + " - " + carrier);
        } catch (Throwable e) {
            return "";
        }
    }
}
