/*
 * Typed boolean view of one default-preferences key. Reads fall back to the caller's default, and
 * writes commit synchronously.
 */
package com.mivavan.common.pref;

import android.content.Context;

public class MCBooleanPreference extends MCBasePreference<Boolean> {
    public MCBooleanPreference(Context context, String keyName) {
        super(context, keyName);
    }

    public Boolean getValue(Boolean def) {
        return getPreference().getBoolean(getKey(), def);
    }

    public void setValue(Boolean value) {
        // The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
        getPrefEditor().putBoolean(getKey(), value).commit();
    }
}
