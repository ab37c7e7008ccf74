/*
 * Typed integer view of one default-preferences key, named by a string or a string resource id.
 * Writes commit synchronously.
 */
package com.mivavan.common.pref;

import android.content.Context;

public class MCIntegerPreference extends MCBasePreference<Integer> {
    public MCIntegerPreference(Context context, int keyNameId) {
        super(context, keyNameId);
    }

    public MCIntegerPreference(Context context, String keyName) {
        super(context, keyName);
    }

    public Integer getValue(Integer def) {
        // def is unboxed before the lookup, so a null default throws even when the key is stored.
        return getPreference().getInt(getKey(), def);
    }

    public void setValue(Integer value) {
        getPrefEditor().putInt(getKey(), value).commit();
    }
}
