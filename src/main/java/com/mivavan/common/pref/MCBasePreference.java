/*
 * Wraps one key in the app's default SharedPreferences so typed subclasses can read and write it.
 * The key is fixed at construction, given directly or resolved from a string resource.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class MCBasePreference<T> {
    private String mKeyName;

    private Context prefContext;

    protected MCBasePreference(Context context, String keyName) {
        this.prefContext = context;
        this.mKeyName = keyName;
    }

    public MCBasePreference(Context context, int keyNameId) {
        this.prefContext = context;
        // The resource id is resolved here, so a missing id throws now rather than on first read
        // or write.
        this.mKeyName = context.getString(keyNameId);
    }

    public String getKey() {
        return mKeyName;
    }

    protected SharedPreferences.Editor getPrefEditor() {
        return getPreference().edit();
    }

    protected SharedPreferences getPreference() {
        return PreferenceManager.getDefaultSharedPreferences(prefContext);
    }


}
