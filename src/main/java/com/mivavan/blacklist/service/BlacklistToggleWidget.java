/*
 * Home-screen widget whose button steps the blocking mode forward one stage per tap and then
 * redraws itself. updateWidget wires the button to broadcast ACTION_TOGGLE. onReceive sends that
 * action to onToggle, or shows the pro dialog instead when isShowAd is true. ACTION_REFRESH and
 * onUpdate only redraw. onToggle derives a mode code from the three Config flags, advances it,
 * writes all three flags back, pushes the change through conf.updatePrivacy and
 * WidgetUtil.updatePrivacy, and shows a toast naming the new mode.
 */
package com.mivavan.blacklist.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.util.Util;
import com.mivavan.blacklist.util.WidgetUtil;

import org.dalritro.app.blacklist.R;

public class BlacklistToggleWidget extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent != null) {
            if ("com.mivavan.blacklist.ACTION_REFRESH".equals(intent.getAction())) {
                updateWidget(context);
                return;
            }

            if ("com.mivavan.blacklist.ACTION_TOGGLE".equals(intent.getAction())) {
                if (BlacklistBaseApp.isShowAd(context)) {
                    Util.showProDialog(context);
                } else {
                    onToggle(context, intent);
                }
            }
        }
    }

    private void onToggle(Context context, Intent intent) {
        Config conf = Config.getInstance(context);
        // The flags map to a mode code. Disabled gives 0. Enabled without block-all gives 5,
        // whatever the exclude flag is. Block-all gives 3 with exclude and 2 without.
        int state = 0;

        // xet state
        if (conf.mEnable) {
            if (conf.mIsBlockAll) {
                if (conf.mIsExcludeException) state = 3;
                else state = 2;
            } else {
                state = 5;
            }
        } else {
            state = 0;
        }

        // Advances through the cycle 0 → 5 → 3 → 2 → 0. For example, enabled plus block-all
        // without exclude reads as 2, and the default branch turns it into 0 (blocking off).
        switch (state) {
            case 0:
                state = 5;
                break;
            case 5:
                state = 3;
                break;
            case 3:
                state = 2;
                break;

            default:
                state = 0;
                break;
        }

        // Each mode sets all three flags together, so no mixed combination from an earlier state
        // survives. It also picks the label used in the toast.
        int labelResId = R.string.block_bl_e_el;
        switch (state) {
            case 0:
                conf.mEnable = false;
                conf.mIsBlockAll = false;
                conf.mIsExcludeException = false;
                labelResId = R.string.block_none;
                break;
            case 3:
                conf.mEnable = true;
                conf.mIsBlockAll = true;
                conf.mIsExcludeException = true;
                labelResId = R.string.block_all_e_el;
                break;
            case 2:
                conf.mEnable = true;
                conf.mIsBlockAll = true;
                conf.mIsExcludeException = false;
                labelResId = R.string.block_all;
                break;
            case 5:
                conf.mEnable = true;
                conf.mIsBlockAll = false;
                conf.mIsExcludeException = true;
                labelResId = R.string.block_bl_e_el;
                break;

            default:
                conf.mEnable = false;
                conf.mIsBlockAll = false;
                conf.mIsExcludeException = false;
                labelResId = R.string.block_none;
                break;
        }
        conf.updatePrivacy();
        WidgetUtil.updatePrivacy(context);

        // The label string is formatted into the switch_to_ message, so the user sees which mode
        // is now active.
        Toast.makeText(context, context.getString(R.string.switch_to_, context.getString(labelResId)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidget(context);
    }

    /**
     * Builds the full widget view from the current Config. The button's PendingIntent uses request
     * code 0 and a bare ACTION_TOGGLE intent, which is the broadcast that onReceive handles.
     */
    public void updateWidget(Context context) {
        Config conf = Config.getInstance(context);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.mivavan.blacklist.ACTION_TOGGLE"), 0);
        rv.setOnClickPendingIntent(R.id.btn_toggle, pi);

        rv.setImageViewResource(R.id.img_toggle, WidgetUtil.getWidgetIcon(conf));
        rv.setImageViewResource(R.id.ind_toggle, WidgetUtil.getWidgetInd(conf));
        // The non-short-circuit | reads both SMS flags. The auto-response caption appears when
        // either flag is set and is cleared to empty otherwise.
        boolean isAutoSMS = conf.mIsSMSNotificationSMS | conf.mIsSMSNotification;
        rv.setTextViewText(R.id.text_auto_response, isAutoSMS ? context.getString(R.string.auto_response) : "");

        // Updating by ComponentName applies the same RemoteViews to every placed instance of this
        // provider.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, BlacklistToggleWidget.class), rv);

    }
}
