/*
 * Second widget provider that draws the same app_widget layout as the toggle widget through a
 * static updateWidget, so other code can refresh it without an instance. onReceive redraws on
 * ACTION_REFRESH. On ACTION_WIDGET_SETTING it opens WidgetSettingActivity, or shows the pro dialog
 * when isShowAd is true. onUpdate does not draw directly; it calls WidgetUtil.updatePrivacy.
 */
package com.mivavan.blacklist.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.activity.WidgetSettingActivity;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.util.Util;
import com.mivavan.blacklist.util.WidgetUtil;

import org.dalritro.app.blacklist.R;

public class BlacklistWidget extends AppWidgetProvider {

    /**
     * The icon, indicator and auto-response caption all come from Config. The button broadcasts
     * ACTION_TOGGLE with request code 0, just as the toggle widget's does.
     */
    public static void updateWidget(Context context) {
        Config conf = Config.getInstance(context);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.mivavan.blacklist.ACTION_TOGGLE"), 0);
        rv.setOnClickPendingIntent(R.id.btn_toggle, pi);

        rv.setImageViewResource(R.id.img_toggle, WidgetUtil.getWidgetIcon(conf));
        rv.setImageViewResource(R.id.ind_toggle, WidgetUtil.getWidgetInd(conf));
        boolean isAutoSMS = conf.mIsSMSNotificationSMS | conf.mIsSMSNotification;
        rv.setTextViewText(R.id.text_auto_response, isAutoSMS ? context.getString(R.string.auto_response) : "");

        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, BlacklistWidget.class), rv);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivavan.blacklist.ACTION_REFRESH".equals(action)) {
                updateWidget(context);
            } else if ("com.mivavan.blacklist.ACTION_WIDGET_SETTING".equals(action)) {
                if (BlacklistBaseApp.isShowAd(context)) {
                    Util.showProDialog(context);
                } else {
                    Intent i = new Intent(context, WidgetSettingActivity.class);
                    // A receiver has no activity task to start into, so starting an activity from
                    // this context needs FLAG_ACTIVITY_NEW_TASK.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetUtil.updatePrivacy(context);
    }
}
