/*
 * Posts the app's three notifications: something blocked, a scheduled mode change, and an ongoing
 * status line. Each kind has its own fixed id, so a new one replaces the previous one of the same
 * kind. Every public method first gets the manager through getManager, which on Android O and
 * later registers both channels before anything is posted. Taps and action buttons become
 * PendingIntents built by activityIntent and dummyIntent, which share pendingFlags.
 * toggleBlacklistNotification reads Config, and WidgetUtil.updatePrivacy also calls it whenever
 * the mode changes.
 */
package com.mivavan.blacklist.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mivavan.blacklist.activity.DummyActivity;
import com.mivavan.blacklist.activity.WidgetSettingActivity;
import com.mivavan.blacklist.activity.WrappedMainActivity;
import com.mivavan.blacklist.conf.Config;

import org.dalritro.app.blacklist.R;

public class NotificationHelper {

    /**
     * Used as notify/cancel ids; the blocked id is also passed to DummyActivity so it knows which
     * notification to cancel.
     */
    public static final int NOTIFY_BLOCKED = 1;
    public static final int NOTIFY_PRIVACY = 2;
    public static final int NOTIFY_ONGOING = 3;

    /**
     * Blocked alerts use default importance; mode changes and the ongoing line use the
     * low-importance status channel.
     */
    private static final String CHANNEL_BLOCKED = "blocked";
    private static final String CHANNEL_STATUS = "status";

    /**
     * Tells that something from the number was blocked, with actions to call back and reply by SMS
     * (when the number is known) or dismiss. The actions go through DummyActivity, which cancels
     * this notification by "id".
     */
    public static void addNotification(Context context, String reason, String number) {
        NotificationManager nm = getManager(context);
        // A null or empty number is shown with the private-number label instead.
        String who = TextUtils.isEmpty(number) ? context.getString(R.string.private_number) : number;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_BLOCKED)
                .setSmallIcon(R.drawable.ic_stat_block)
                .setContentTitle(context.getString(R.string.notif_blocked_title, who))
                .setContentText(reason)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(activityIntent(context, WrappedMainActivity.class));
        // Call and SMS actions need a number to act on, so a private caller only gets the ignore
        // action.
        if (!TextUtils.isEmpty(number)) {
            builder.addAction(android.R.drawable.sym_action_call, context.getString(R.string.notif_action_call),
                    dummyIntent(context, "action.call", number));
            builder.addAction(android.R.drawable.sym_action_chat, context.getString(R.string.notif_action_sms),
                    dummyIntent(context, "action.sms", number));
        }
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.notif_action_ignore),
                dummyIntent(context, "action.ignore", number));
        // With a fixed id, a second block replaces the first notification instead of stacking.
        nm.notify(NOTIFY_BLOCKED, builder.build());
    }

    /**
     * Tells that a schedule switched the blocking mode (0 off, 5 blacklist, 3 all but exceptions,
     * 2 all). A tap opens the given activity.
     */
    public static void addPrivacyChangeNotif(Context context, int mode, Class<?> activity) {
        NotificationManager nm = getManager(context);
        // Any mode other than 5, 3 or 2 shows the "none" label (see getModeLabel).
        String label = context.getString(getModeLabel(mode));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_STATUS)
                .setSmallIcon(R.drawable.ic_stat_block)
                .setContentTitle(context.getString(R.string.notif_mode_changed_title))
                .setContentText(context.getString(R.string.notif_mode_text, label))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(activityIntent(context, activity));
        nm.notify(NOTIFY_PRIVACY, builder.build());
    }

    /**
     * Shows the ongoing notification with the current mode's icon while blocking is enabled and
     * the notification icon setting is on; cancels it otherwise.
     */
    public static void toggleBlacklistNotification(Context context) {
        NotificationManager nm = getManager(context);
        Config conf = Config.getInstance(context);
        // Both the enable switch and the icon setting must be on; turning either off removes the
        // ongoing line.
        if (!(conf.mNotificationIcon && conf.mEnable)) {
            nm.cancel(NOTIFY_ONGOING);
            return;
        }

        String label = context.getString(getModeLabel(WidgetSettingActivity.getMode(conf)));
        // Blocking is enabled here, so getWidgetIcon returns one of the three active-mode icons
        // and never the off icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_STATUS)
                .setSmallIcon(WidgetUtil.getWidgetIcon(conf))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notif_mode_text, label))
                .setOngoing(true)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(activityIntent(context, WrappedMainActivity.class));
        // Called again on every mode change, it updates the same ongoing notification in place.
        nm.notify(NOTIFY_ONGOING, builder.build());
    }

    /**
     * Maps a mode to its label string; for example, mode 3 gives block_all_e_el.
     */
    private static int getModeLabel(int mode) {
        switch (mode) {
            case 5:
                return R.string.block_bl_e_el;
            case 3:
                return R.string.block_all_e_el;
            case 2:
                return R.string.block_all;
            default:
                return R.string.block_none;
        }
    }

    /**
     * FLAG_IMMUTABLE exists only from API 23 (M), so it is added only there; FLAG_UPDATE_CURRENT
     * makes a matching existing PendingIntent take the newest extras.
     */
    private static int pendingFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * PendingIntents with the same component but different actions are distinct, so call, SMS and
     * ignore stay separate even though all use request code 0.
     */
    private static PendingIntent dummyIntent(Context context, String action, String number) {
        Intent intent = new Intent(context, DummyActivity.class);
        intent.setAction(action);
        intent.putExtra("number", number);
        intent.putExtra("id", NOTIFY_BLOCKED);
        // NEW_TASK is needed to start an activity from outside an activity context, as the
        // notification does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, pendingFlags());
    }

    private static PendingIntent activityIntent(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        // CLEAR_TOP brings back an existing instance of the target activity instead of stacking
        // another copy on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent, pendingFlags());
    }

    private static NotificationManager getManager(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from O; re-creating a channel that already exists keeps
        // the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_BLOCKED,
                    context.getString(R.string.notif_channel_blocked), NotificationManager.IMPORTANCE_DEFAULT));
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_STATUS,
                    context.getString(R.string.notif_channel_status), NotificationManager.IMPORTANCE_LOW));
        }
        return nm;
    }
}
