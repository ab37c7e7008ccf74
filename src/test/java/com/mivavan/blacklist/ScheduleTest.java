/*
 * Drives the schedule editor from the main menu, then checks the alarm it arms and what firing
 * that alarm, a boot broadcast and switching the schedule off each do. saveWeekly fills in and
 * saves one schedule and returns its due time, and assertDue compares an alarm against that time
 * to the second. The single test runs in stages that must stay in order: each stage reads the
 * configuration the previous one stored, and resetStatics forces it to be reloaded from storage.
 * The helpers idle the main looper after every action so that posted work finishes before the next
 * assertion.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivavan.about.ui.WrapperActivity;
import com.mivavan.blacklist.activity.WrappedMainActivity;
import com.mivavan.blacklist.activity.WidgetSettingActivity;
import com.mivavan.blacklist.conf.Config;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The schedule editor opened from the main menu, the alarm it arms, and BootReceiver. */
public class ScheduleTest extends AppTestBase {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: Calendar numbers Sunday as 1 and Saturday as 7,
     * so Sunday maps to index 0 and Saturday to index 6.
     */
    private static final int[] DAY_CHECKS = {R.id.check_sun, R.id.check_mon, R.id.check_tue, R.id.check_wed,
            R.id.check_thu, R.id.check_fri, R.id.check_sat};

    /**
     * Clicks the schedule menu item, then builds the activity from the intent that click started;
     * the assertTrue makes a missing or unhandled menu item fail here rather than on a null
     * intent.
     */
    private WrapperActivity openEditor() {
        WrappedMainActivity main = Robolectric.buildActivity(WrappedMainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.main_menu_schedule));
        WrapperActivity editor = Robolectric.buildActivity(WrapperActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return editor;
    }

    private static void click(WrapperActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Saves a weekly "block all" schedule with an auto-reply, due in two days and an hour. */
    private long saveWeekly() {
        // Forty-nine hours ahead lands on another weekday, and only that weekday gets ticked
        // below. For example, Monday 10:15:42 becomes Wednesday 11:15:00 once the seconds are
        // cleared.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.HOUR_OF_DAY, 49);
        // Milliseconds are left as they are; assertDue drops them by comparing whole seconds.
        due.set(Calendar.SECOND, 0);
        WrapperActivity a = openEditor();
        click(a, R.id.schedule_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker takes only the hour and minute, so the date part of due comes from the
        // weekday check further down.
        picker.updateTime(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) a.findViewById(R.id.schedule_mode)).setSelection(3);
        click(a, R.id.schedule_switch);
        // Ticks only the day that due falls on, so the next occurrence is due itself.
        click(a, DAY_CHECKS[due.get(Calendar.DAY_OF_WEEK) - 1]);
        click(a, R.id.schedule_auto_sms);
        ((EditText) a.findViewById(R.id.schedule_sms)).setText("busy");
        click(a, R.id.schedule_save);
        // A successful save is expected to finish the editor.
        assertTrue(a.isFinishing());
        return due.getTimeInMillis();
    }

    private static void assertDue(long due, ScheduledAlarm alarm) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Integer division drops the milliseconds: 1700000000999 / 1000 and 1700000000123 / 1000
        // both give 1700000000.
        assertEquals(due / 1000, alarm.triggerAtTime / 1000);
    }

    @Test
    public void savingArmsAlarmThatAppliesModeBootRearmsAndTurningOffCancels() throws Exception {
        long due = saveWeekly();
        // getNextScheduledAlarm removes the alarm from the shadow's list, so the null check two
        // lines down proves that saving armed exactly one alarm.
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertDue(due, alarm);
        assertNull(alarms().getNextScheduledAlarm());

        // Fires the PendingIntent the way AlarmManager would at the due time.
        alarm.operation.send();
        idle();
        Config conf = Config.getInstance(app);
        // Spinner position 3 is expected to be stored as mode 2 and shown with the block_all text
        // in notification 2.
        assertEquals(2, WidgetSettingActivity.getMode(conf));
        assertTrue(conf.mIsSMSNotification);
        assertEquals("busy", conf.mSMSNotificationMsg);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals(app.getString(R.string.notif_mode_text, app.getString(R.string.block_all)),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing is expected to arm a new alarm for the same due second.
        assertDue(due, alarms().getNextScheduledAlarm());

        // The mode must survive a reload of Config from storage.
        resetStatics();
        assertEquals(2, WidgetSettingActivity.getMode(Config.getInstance(app)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A reboot leaves no notification behind.
        manager.cancelAll(); // a reboot leaves no notification
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Uses peek so the alarm stays listed and the final emptiness check can see it being
        // cancelled.
        assertDue(due, alarms().peekNextScheduledAlarm());
        assertEquals(app.getString(R.string.notif_mode_text, app.getString(R.string.block_all)), shadowOf(manager)
                .getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        WrapperActivity a = openEditor();
        // The reopened editor must restore the saved spinner position and reply text.
        assertEquals(3, ((Spinner) a.findViewById(R.id.schedule_mode)).getSelectedItemPosition());
        assertEquals("busy", ((EditText) a.findViewById(R.id.schedule_sms)).getText().toString());
        ((Spinner) a.findViewById(R.id.schedule_mode)).setSelection(2);
        idle();
        // Takes the summary as the first child of the on switch's parent, and expects it to
        // contain the block_all_e_el text between a space and a comma.
        TextView summary = (TextView) ((ViewGroup) a.findViewById(R.id.schedule_on).getParent()).getChildAt(0);
        assertTrue(summary.getText().toString().contains(" " + app.getString(R.string.block_all_e_el) + ","));
        click(a, R.id.schedule_on);
        click(a, R.id.schedule_save);
        // Switching off and saving is expected to cancel every alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Reloads from storage to prove that the off state was saved, not just held in memory.
        resetStatics();
        assertFalse(Config.getInstance(app).mSchedule.schedules.get(0).mOn);
    }
}
