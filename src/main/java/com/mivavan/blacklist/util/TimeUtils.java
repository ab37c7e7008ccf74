package com.mivavan.blacklist.util;

import android.content.Context;
import android.text.format.DateUtils;

import org.dalritro.app.blacklist.R;

public class TimeUtils {

    /**
     * The current time in milliseconds since the epoch.
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * "just now" under a minute, otherwise a relative span such as "5 min. ago", or the date once
     * it is older than a week.
     */
    public static String formatTimeAgo(Context context, long now, long time) {
        if (Math.abs(now - time) < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.just_now);
        }
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
