/*
 * Reads and writes boolean settings by key through PrefUtils, using the Context passed to the
 * constructor for every access.
 */
package com.mivavan.blacklist.conf;

import android.content.Context;

import com.mivavan.util.PrefUtils;

public class CallSettings {
    private final Context context;

    public CallSettings(Context context) {
        this.context = context;
    }

    /**
     * A key that has never been set reads as false.
     */
    public boolean is(String setting) {
        return PrefUtils.getBoolean(context, setting, false);
    }

    public boolean is(String setting, boolean defValue) {
        return PrefUtils.getBoolean(context, setting, defValue);
    }

    public void set(String setting, boolean value) {
        PrefUtils.setBoolean(context, setting, value);
    }

}
