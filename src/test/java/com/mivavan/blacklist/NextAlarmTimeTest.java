package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.model.ScheduleEntry;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The time BootReceiver arms for the schedules, after BOOT_COMPLETED. */
public class NextAlarmTimeTest extends AppTestBase {
    private final TimeZone zone = TimeZone.getDefault();
    private final long base = System.currentTimeMillis();
    private ScheduledAlarm alarm;

    @Before
    public void utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The test's start plus the given minutes, at the start of that minute. */
    private Calendar at(int minutes) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(base);
        c.add(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static int day(Calendar c) {
        return 1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
    }

    private static ScheduleEntry entry(Calendar time, int days, Calendar created, int privacy) {
        ScheduleEntry e = new ScheduleEntry();
        e.mWhen = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        e.mDaysOfWeek = days;
        e.mCreated = created.getTimeInMillis();
        e.mPrivacy = privacy;
        return e;
    }

    /** Seconds of the armed alarm's time, or -1 when none is armed. */
    private long armed(ScheduleEntry... entries) {
        List<ScheduleEntry> list = Config.getInstance(app).mSchedule.schedules;
        list.clear();
        list.addAll(Arrays.asList(entries));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        alarm = alarms.isEmpty() ? null : alarms.get(0);
        return alarm == null ? -1 : alarm.triggerAtTime / 1000;
    }

    private long sec(int minutes, int addDays) {
        Calendar c = at(minutes);
        c.add(Calendar.DAY_OF_MONTH, addDays);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void weekdaySchedules() {
        // The day an hour from now and the day three days later: the sooner one.
        assertEquals(sec(60, 0), armed(entry(at(60), day(at(60)) | day(at(60 + 3 * 1440)), at(0), 5)));
        // The weekday's time passed an hour ago: a week later.
        assertEquals(sec(-60, 7), armed(entry(at(-60), day(at(-60)), at(0), 5)));
    }

    @Test
    public void oneTimeSchedules() {
        assertEquals(sec(60, 0), armed(entry(at(60), ScheduleEntry.NONE, at(0), 5)));
        // Its time had passed when it was saved: the next day.
        assertEquals(sec(-60, 1), armed(entry(at(-60), ScheduleEntry.NONE, at(0), 5)));
        // Saved two days ago: its time is over and nothing is armed.
        assertEquals(-1, armed(entry(at(60), ScheduleEntry.NONE, at(-2 * 1440), 5)));
    }

    @Test
    public void soonestEnabledScheduleIsArmedWithItsMode() {
        ScheduleEntry off = entry(at(30), ScheduleEntry.NONE, at(0), 0);
        off.mOn = false;
        assertEquals(sec(60, 0), armed(off, entry(at(60), day(at(60)), at(0), 3),
                entry(at(180), ScheduleEntry.NONE, at(0), 2)));
        assertEquals(3, shadowOf(alarm.operation).getSavedIntent().getIntExtra("mPrivacy", -1));
    }
}
