/*
 * Keeps the last known license status as an integer preference whose key comes from a string
 * resource id. The three constants are the stored values.
 */
package com.mivavan.common.utils;

import android.content.Context;

import com.mivavan.common.pref.MCIntegerPreference;

public class LicenseUtil {
    public static int LICENSE_STATUS_NAN = 0;

    public static int LICENSE_STATUS_VALID = 1;

    public static int LICENSE_STATUS_NO = 2;

    public static int getLastLicenseStatus(Context context, int keyId) {
        MCIntegerPreference lastLicenseStatusPref = new MCIntegerPreference(context, keyId);
        // A status never written reads as LICENSE_STATUS_NAN (0).
        return lastLicenseStatusPref.getValue(LICENSE_STATUS_NAN);
    }

    public static boolean isInvalidLicenseStatus(Context context, int keyId) {
        int lastLicenseStatus = getLastLicenseStatus(context, keyId);
        // Anything but VALID counts as invalid, both the unset NAN state and NO. A status that was
        // never saved therefore reads as invalid.
        return lastLicenseStatus != LICENSE_STATUS_VALID;
    }

    public static void setLicenseStatus(Context context, int keyId, int status) {
        MCIntegerPreference lastLicenseStatusPref = new MCIntegerPreference(context, keyId);
        lastLicenseStatusPref.setValue(status);
    }
}
