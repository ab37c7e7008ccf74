package com.mivavan.blacklist.util;

import android.content.Context;
import android.content.Intent;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.service.BlacklistToggleWidget;
import com.mivavan.blacklist.service.BlacklistWidget;

import org.dalritro.app.blacklist.R;

public class WidgetUtil {

    public static final String ACTION_REFRESH = "com.mivavan.blacklist.ACTION_REFRESH";

    /**
     * The drawable of the current blocking mode: off, blacklist, all but exceptions, all.
     */
    public static int getWidgetIcon(Config conf) {
        if (!conf.mEnable) {
            return R.drawable.widget_mode_off;
        }
        if (!conf.mIsBlockAll) {
            return R.drawable.widget_mode_blacklist;
        }
        return conf.mIsExcludeException ? R.drawable.widget_mode_all_except : R.drawable.widget_mode_all;
    }

    /**
     * The indicator bar: on while blocking is enabled.
     */
    public static int getWidgetInd(Config conf) {
        return conf.mEnable ? R.drawable.ind_on : R.drawable.ind_off;
    }

    /**
     * Makes both widget providers redraw with the current mode, and refreshes the ongoing mode
     * notification.
     */
    public static void updatePrivacy(Context context) {
        context.sendBroadcast(new Intent(ACTION_REFRESH).setClass(context, BlacklistToggleWidget.class));
        context.sendBroadcast(new Intent(ACTION_REFRESH).setClass(context, BlacklistWidget.class));
        NotificationHelper.toggleBlacklistNotification(context);
    }
}
