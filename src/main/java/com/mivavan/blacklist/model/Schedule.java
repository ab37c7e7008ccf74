package com.mivavan.blacklist.model;

import android.databinding.Bindable;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * One schedule as schedule_fragment shows it. byDay is true when it repeats on chosen weekdays,
 * false when it runs once.
 */
public class Schedule {
    public final ScheduleEntry entry;

    @Bindable
    public boolean byDay;

    public Schedule(ScheduleEntry entry) {
        this.entry = entry;
        this.byDay = entry.mDaysOfWeek != ScheduleEntry.NONE;
    }

    /**
     * Summary text, e.g. "22:30 Block blacklist, Mon Tue Fri" or "07:00 Block nothing, once";
     * the modes in the mode picker's words.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.format(Locale.US, "%02d:%02d ", entry.mWhen / 60, entry.mWhen % 60));
        switch (entry.mPrivacy) {
            case 5:
                sb.append("Block blacklist");
                break;
            case 3:
                sb.append("Block all except whitelist");
                break;
            case 2:
                sb.append("Block all");
                break;
            default:
                sb.append("Block nothing");
                break;
        }
        if (!byDay) {
            return sb.append(", once").toString();
        }
        // Kept in the same order, so index i maps a schedule bit to its Calendar day.
        int[] bits = new int[]{ScheduleEntry.MONDAY, ScheduleEntry.TUEDAY, ScheduleEntry.WEDNESDAY,
                ScheduleEntry.THURDAY, ScheduleEntry.FRIDAY, ScheduleEntry.SATURDAY, ScheduleEntry.SUNDAY};
        int[] days = new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        String[] names = new DateFormatSymbols().getShortWeekdays();
        sb.append(",");
        for (int i = 0; i < days.length; i++) {
            if ((entry.mDaysOfWeek & bits[i]) != 0) {
                sb.append(" ").append(names[days[i]]);
            }
        }
        return sb.toString();
    }
}
