/*
 * Keeps a single alarm set for the nearest upcoming schedule entry, and applies that entry's
 * blocking mode when the alarm fires. scheduleAll scans the enabled entries in Config, computes
 * each one's next time with getNextSchedule, keeps the earliest time that is after now, and sets
 * one RTC_WAKEUP alarm whose intent carries that entry's mode and SMS settings. cancelAll rebuilds
 * the same PendingIntent (same component, action and request code 1), so reschedule, which cancels
 * and then schedules, replaces the alarm rather than adding a second one. onReceive reschedules
 * after boot. On the schedule action it writes the mode into Config, updates the notification and
 * widgets, arms the next alarm and broadcasts a UI refresh.
 */
package com.mivavan.blacklist.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.mivavan.blacklist.activity.WrappedMainActivity;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.model.ScheduleEntry;
import com.mivavan.blacklist.util.Logging;
import com.mivavan.blacklist.util.NotificationHelper;
import com.mivavan.blacklist.util.TimeUtils;
import com.mivavan.blacklist.util.WidgetUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver {
    /**
     * Extras do not take part in PendingIntent matching. Matching component, action and request
     * code 1 is therefore enough to cancel whatever alarm scheduleAll last set. Errors are printed
     * and swallowed.
     */
    public static void cancelAll(Context context) {
        try {
            Intent in = new Intent(context, BootReceiver.class);
            in.setAction(getScheduleAction(context));
            PendingIntent pi = PendingIntent.getBroadcast(context, 1, in, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Moves the calendar to the given weekday within its current week and sets the time of day. If
     * that instant is before now, whole weeks are added until it is not. For example, on Wednesday
     * at 10:00, Monday at 08:00 is already past, so one week is added to reach next Monday at
     * 08:00.
     */
    private static Calendar getNextDayInWeek(int dayOfWeek, int when) {
        Calendar today = Calendar.getInstance();
        today.set(java.util.Calendar.DAY_OF_WEEK, dayOfWeek);
        setHourToDate(today, when);

        long alarmTime = today.getTimeInMillis();
        long now = TimeUtils.getTime();
        if (alarmTime < now) {
            // step forward one week at a time until the time is in the future
            while (alarmTime < now) {
                alarmTime += DateUtils.WEEK_IN_MILLIS;
            }
        }

        today.setTimeInMillis(alarmTime);
        return today;
    }

    /**
     * One-shot entries (no weekday bits) use the creation date plus mWhen, moved one day later if
     * that falls before creation. For example, created at 20:00 with mWhen 450 (07:30) gives 07:30
     * the next day. This time may already be past, and scheduleAll discards it then. Weekly
     * entries take the earliest next time over their selected weekdays.
     */
    private static long getNextSchedule(Context context, ScheduleEntry schedule) {
        // mon-sun
        int[] days = new int[]{ScheduleEntry.MONDAY, ScheduleEntry.TUEDAY, ScheduleEntry.WEDNESDAY, ScheduleEntry.THURDAY,
                ScheduleEntry.FRIDAY, ScheduleEntry.SATURDAY,
                ScheduleEntry.SUNDAY};
        // Index i of c_days is the Calendar constant for the same weekday as days[i], so the two
        // arrays must stay in the same order.
        int[] c_days = new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

        if (schedule.mDaysOfWeek == ScheduleEntry.NONE) {
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(schedule.mCreated);
            setHourToDate(today, schedule.mWhen);

            long alarmTime = today.getTimeInMillis();
            // Adds one day.
            if (alarmTime < schedule.mCreated)
                alarmTime += DateUtils.DAY_IN_MILLIS;

            return alarmTime;
        } else {

            // If no weekday bit matches, Long.MAX_VALUE is returned. scheduleAll never picks it,
            // because its comparison is strict against the same starting value.
            long alarmTime = Long.MAX_VALUE;

            for (int i = 0; i < days.length; i++) {
                if ((schedule.mDaysOfWeek & days[i]) != 0) {
                    long nextAlarm = getNextDayInWeek(c_days[i], schedule.mWhen).getTimeInMillis();
                    if (nextAlarm < alarmTime) {
                        alarmTime = nextAlarm;
                    }
                }
            }

            return alarmTime;
        }
    }

    private static String getScheduleAction(Context context) {
        return context.getPackageName() + ".action.SCHEDULE";
    }

    public static void reschedule(Context context) {
        cancelAll(context);
        scheduleAll(context);
    }

    public static void scheduleAll(Context context) {
        try {
            Config conf = Config.getInstance(context);
            ArrayList<ScheduleEntry> schedules = conf.mSchedule.schedules;
            // With no schedule list, nothing is armed. Through reschedule, the earlier alarm has
            // already been cancelled.
            if (schedules == null) return;
            // check next shortest schedule

            ScheduleEntry next_schedule_entry = null;
            long next_schedule_time = Long.MAX_VALUE;
            boolean bFound = false;

            int size = schedules.size();
            long now = TimeUtils.getTime();
            for (int i = 0; i < size; i++) {
                ScheduleEntry entry = schedules.get(i);
                if (entry.mOn) {
                    long schedule_time = getNextSchedule(context, entry);
                    // An entry wins only if its time is strictly earlier than the best so far and
                    // strictly after now. On equal times, the first entry in list order is kept.
                    if (next_schedule_time > schedule_time) {
                        if (schedule_time > now) {
                            next_schedule_time = schedule_time;
                            next_schedule_entry = entry;
                            bFound = true;
                        }
                    }
                }
            }

            // If no enabled entry has a future time, no alarm is set at all.
            if (bFound) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent in = new Intent(context, BootReceiver.class);
                // These extra keys ("mPrivacy", "sn", "snmsg") must match what onReceive reads
                // back.
                in.putExtra("mPrivacy", next_schedule_entry.mPrivacy);      // privacy
                in.putExtra("sn", next_schedule_entry.mAutoSMS);    // sms notification
                in.putExtra("snmsg", next_schedule_entry.mSMS);     // sms notification msg
                in.setAction(getScheduleAction(context));
                PendingIntent pi = PendingIntent.getBroadcast(context, 1, in, PendingIntent.FLAG_UPDATE_CURRENT);
                // AlarmManager.set may deliver late on newer platform levels, so the switch can
                // happen some time after the scheduled minute.
                am.set(AlarmManager.RTC_WAKEUP, next_schedule_time, pi);

                Logging.e("schedule @ %s | p=%s", new Date(next_schedule_time).toLocaleString(), next_schedule_entry.mPrivacy);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * mWhen is minutes since midnight, written in 12-hour fields. For example, 810 gives hour 13
     * and minute 30, so HOUR is 1 and AM_PM is PM. Seconds are cleared.
     */
    private static void setHourToDate(Calendar today, int when) {
        int hour = when / 60;
        int minute = when % 60;
        today.set(java.util.Calendar.HOUR, hour % 12);
        today.set(java.util.Calendar.MINUTE, minute);
        today.set(java.util.Calendar.SECOND, 0);
        today.set(java.util.Calendar.AM_PM, hour < 12 ? java.util.Calendar.AM : java.util.Calendar.PM);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // action may be null. The boot check is safe because equals is called on the constant, and
        // the second branch tests for null explicitly.
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            reschedule(context);
            NotificationHelper.toggleBlacklistNotification(context);
        } else if (action != null && action.startsWith(getScheduleAction(context))) {
            // A missing mode extra defaults to 5. Codes 5, 3 and 2 mean the same flag sets as in
            // the toggle widget, and any other value turns blocking off.
            int privacy = intent.getIntExtra("mPrivacy", 5);
            boolean isSMSNotification = intent.getBooleanExtra("sn", false);
            String smsNotificationMsg = intent.getStringExtra("snmsg");
            Config conf = Config.getInstance(context);
            switch (privacy) {
                case 5:
                    conf.mEnable = true;
                    conf.mIsBlockAll = false;
                    conf.mIsExcludeException = true;
                    break;
                case 3:
                    conf.mEnable = true;
                    conf.mIsBlockAll = true;
                    conf.mIsExcludeException = true;
                    break;
                case 2:
                    conf.mEnable = true;
                    conf.mIsBlockAll = true;
                    conf.mIsExcludeException = false;
                    break;
                default:
                    conf.mEnable = false;
                    conf.mIsBlockAll = false;
                    conf.mIsExcludeException = false;
            }

            // The entry's SMS settings replace the current ones. If the extra is missing, the
            // message becomes null.
            conf.mIsSMSNotification = isSMSNotification;
            conf.mSMSNotificationMsg = smsNotificationMsg;
            conf.updatePrivacy();
            NotificationHelper.addPrivacyChangeNotif(context, privacy, WrappedMainActivity.class);
            WidgetUtil.updatePrivacy(context);

            // Arms the following entry. The one that just fired normally drops out, because
            // scheduleAll only accepts times after now.
            reschedule(context);

            context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_UI"));
        }
    }

}
