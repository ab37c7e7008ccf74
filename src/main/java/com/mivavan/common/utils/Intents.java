/*
 * Launches external screens with ACTION_VIEW intents: a store page chosen by an integer resource,
 * an arbitrary URL, or a market link built from a string-resource pattern. Each intent adds
 * FLAG_ACTIVITY_NEW_TASK so a non-Activity context can start it. Launch failures are printed and
 * swallowed.
 */
package com.mivavan.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.dalritro.app.blacklist.R;

public class Intents {

    public static void openMivaVanStore(Context context) {
        int sourceFlag = context.getResources().getInteger(R.integer.store_source);
        // Values 1 and 2 select the alternate store paths, while 0 and any other value take the
        // first path. The app's own package name is appended as the query.
        switch (sourceFlag) {
            default:
            case 0:
                openUrl(context, "http://m.appmaker.example/play?" + context.getPackageName());
                break;
            case 1:
                openUrl(context, "http://m.appmaker.example/amazon?" + context.getPackageName());
                break;
            case 2:
                openUrl(context, "http://m.appmaker.example/samsung?" + context.getPackageName());
                break;
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void startMarketAppActivity(Context context, String appPackageName) {
        try {
            // The package name fills the format argument of the resource pattern.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(org.dalritro.ad.R.string.common_market_app_pattern, appPackageName)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
