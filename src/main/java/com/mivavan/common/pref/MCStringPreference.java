/*
 * Read-only string view of one default-preferences key; getValue returns def when the key is
 * absent.
 */
package com.mivavan.common.pref;

import android.content.Context;

public class MCStringPreference extends MCBasePreference<String> {

    public MCStringPreference(Context context, String keyName) {
        super(context, keyName);
    }

    public MCStringPreference(Context context, int keyNameId) {
        super(context, keyNameId);
    }

    public String getValue(String def) {
        return getPreference().getString(getKey(), def);
    }

}
