package com.mivavan.blacklist.model;

/**
 * A scheduled change of the blocking mode. mPrivacy: 5 blacklist, 3 all but exceptions, 2 all,
 * anything else off. mWhen is minutes after midnight. mDaysOfWeek holds one bit per day, NONE for
 * a one-time schedule. mAutoSMS and mSMS set the auto-reply.
 */
public class ScheduleEntry {
    public static final int NONE = 0;
    public static final int MONDAY = 1;
    public static final int TUEDAY = 1 << 1;
    public static final int WEDNESDAY = 1 << 2;
    public static final int THURDAY = 1 << 3;
    public static final int FRIDAY = 1 << 4;
    public static final int SATURDAY = 1 << 5;
    public static final int SUNDAY = 1 << 6;

    public int mPrivacy = 5;
    public int mWhen;
    public int mDaysOfWeek = NONE;
    public boolean mOn = true;
    public long mCreated;
    public boolean mAutoSMS;
    public String mSMS = "";
}
