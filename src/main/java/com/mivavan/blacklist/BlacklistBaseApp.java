package com.mivavan.blacklist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import com.mivavan.common.utils.LicenseUtil;
import com.mivavan.exception.ExceptionActivity;

import org.dalritro.ad.AdUtil;
import org.dalritro.app.blacklist.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The application: ads and the pro-only features follow the stored licence status, and a crash
 * opens ExceptionActivity so the user can report it.
 */
public class BlacklistBaseApp extends Application {

    /** Blacklist actions (counted by BaseFragment.addActionCount) before an interstitial may show. */
    public static final int INTERTITIAL_BL_ACTION_COUNT = 10;

    /**
     * True while the pro licence is not valid: ads show and pro features stay locked.
     */
    public static boolean isShowAd(Context context) {
        return LicenseUtil.isInvalidLicenseStatus(context, R.string.pro_license_key);
    }

    /**
     * True where this app may filter SMS: before KitKat, or when it is the default SMS app.
     */
    public static boolean supportSMS(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /**
     * Shows the banner in the activity's ad_container while ads show.
     */
    public static void setupAd(Context context) {
        if (isShowAd(context) && context instanceof Activity) {
            AdUtil.setup((Activity) context, R.id.ad_container);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    StringWriter trace = new StringWriter();
                    ex.printStackTrace(new PrintWriter(trace));
                    Intent intent = new Intent(getApplicationContext(), ExceptionActivity.class);
                    intent.putExtra("EXCEPTION", ex.getClass().getName());
                    intent.putExtra("STACKTRACE", trace.toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Throwable e) {
                    Log.e("BlacklistBaseApp", "cannot show the crash", e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
