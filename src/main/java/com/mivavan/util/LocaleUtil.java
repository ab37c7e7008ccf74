/*
 * Connects a settings fragment to the app language and applies the saved choice to resources.
 * locale makes the translate preference open a localization web page and registers a listener that
 * reports changes to the language key through the callback. The listener does not call setLocale
 * itself. setLocale reads the saved code, builds a Locale from it, and installs it as the JVM
 * default and in the context's resource configuration.
 */
package com.mivavan.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mivavan.about.R;

import java.util.Locale;

public class LocaleUtil {
    public static String LANGUAGE = "language";

    private static String TRANSLATE = "translate";

    /**
     * Each locale call overwrites this reference with a new listener.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener mLanguageListener;

    public static interface Callback {
        void onLanguageSelected(String localCode);
    }

    public static void locale(final PreferenceFragment pref, final Callback callback) {
        Preference translate = pref.findPreference(TRANSLATE);
        if (translate != null) {
            translate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pref.getString(R.string.get_localization_url)));
                    pref.startActivity(intent);
                    // Returning false leaves the click unconsumed, so the preference's own click
                    // handling still runs.
                    return false;
                }
            });
        }
        // Kept in a static field: SharedPreferences holds its listeners only weakly.
        mLanguageListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                        if (LANGUAGE.equals(key)) {
                            if (callback != null) {
                                // The code is reread through the fragment's activity rather than
                                // the changed SharedPreferences. A detached fragment has a null
                                // activity, and getLangCode then returns null.
                                callback.onLanguageSelected(getLangCode(pref.getActivity()));

                            }
                        }

                    }
                };
        PreferenceManager.getDefaultSharedPreferences(pref.getActivity()).registerOnSharedPreferenceChangeListener(mLanguageListener);
    }

    public static String getLangCode(Context context) {
        if (context == null) {
            return null;
        }
        // Returns null when no language has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE, null);
    }

    public static void setLocale(Context context) {
        if (context == null) {
            return;
        }

        String lang = getLangCode(context);
        if (!TextUtils.isEmpty(lang)) {
            Locale myLocale;
            // A code longer than two characters is split on underscore, so en_US becomes language
            // en and country US. A code without exactly one underscore, such as zh_Hant_TW or
            // pt-BR, is used whole as the language.
            if (lang.length() > 2) {
                String[] tmp = lang.split("_");
                if (tmp.length == 2) {
                    myLocale = new Locale(tmp[0], tmp[1]);
                } else {
                    myLocale = new Locale(lang);
                }
            } else {
                myLocale = new Locale(lang);
            }
            Locale.setDefault(myLocale);
            // A fresh Configuration carries only the locale, which updateConfiguration applies to
            // this context's resources.
            Configuration config = new Configuration();
            config.locale = myLocale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }
}
