/*
 * Tests Config's storage in default shared preferences. The first test sets every scalar and adds
 * one keyword, two whitelist entries, a schedule and two blacklist entries. It then calls
 * updatePreference and clears the singleton so a new Config reads them back. The second test
 * writes preference strings and ints by hand in shorter record layouts, beside a version-3
 * database, and checks which values load and which take defaults.
 */
package com.mivavan.blacklist.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.mivavan.blacklist.AppTestBase;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.Keyword;
import com.mivavan.blacklist.model.ScheduleEntry;
import com.mivavan.blacklist.model.WhiteListEntry;

import org.dalritro.app.blacklist.R;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The preference strings Config writes and reads, including the shorter records of older versions. */
public class ConfigFormatTest extends AppTestBase {

    /**
     * Clearing the static instance makes getInstance build a new Config from what is stored,
     * instead of returning the one already in memory.
     */
    private Config fresh() throws Exception {
        setStatic(Config.class, "instance", null);
        return Config.getInstance(app);
    }

    /**
     * Prints each entry as name, number, action, log, match, spam and reason joined by commas,
     * with entries split by spaces; trim drops the last space.
     */
    private static String entries(List<BlackListEntry> list) {
        StringBuilder sb = new StringBuilder();
        for (BlackListEntry e : list)
            sb.append(e.name).append(',').append(e.number).append(',').append(e.action).append(',').append(e.actionLog)
                    .append(',').append(e.match).append(',').append(e.isSpam).append(',').append(e.reason).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void savedSettingsAndListsLoadIntoAFreshConfig() throws Exception {
        Config c = Config.getInstance(app);
        c.mEnable = false; c.mNoSecondCall = true; c.mPickupThenHangup = true; c.mClearNotification = false;
        c.mClearOfficialCallLog = false; c.mWhiteListMyContact = true; c.mPassword = "1234";
        c.mBlockUnknownNumber = 4; c.mLogUnknownNumber = 3; c.mBlockPrivateNumber = 1; c.mLogPrivateNumber = 2;
        c.mIsBlockAll = true; c.mIsExcludeException = true; c.mIsSMSNotification = true;
        c.mIsSMSNotificationSMS = true; c.mSMSNotificationMsg = "Busy"; c.mSMSNotificationMax = 3; c.mNotificationIcon = false;
        Keyword k = new Keyword();
        k.word = "Win"; k.option = 2; k.logOption = 3;
        c.mKeywords.keywords.add(k);
        c.mWhitelist.contacts.add(new WhiteListEntry("Mum", "+15550001"));
        c.mWhitelist.contacts.add(new WhiteListEntry(null, "+15550002"));
        ScheduleEntry s = new ScheduleEntry();
        s.mPrivacy = 2; s.mWhen = 1350; s.mDaysOfWeek = 5; s.mOn = false; s.mCreated = 42; s.mAutoSMS = true;
        s.mSMS = "In##a;;meeting";
        c.mSchedule.schedules.add(s);
        BlackListEntry b = new BlackListEntry("Spam", "+15559999");
        b.action = 5; b.actionLog = 2; b.match = 3; b.isSpam = 1; b.reason = "robocall";
        c.mBlacklist.contacts.add(b);
        c.mBlacklist.contacts.add(new BlackListEntry(null, "0800"));
        c.updatePreference();

        Config f = fresh();
        assertNotSame(c, f);
        // The two lists must line up field by field; autoboxing lets booleans, ints and strings
        // compare in one equals.
        assertEquals(Arrays.asList(false, true, true, false, false, true, "1234", 4, 3, 1, 2, true, true, true, true, "Busy", 3, false),
                Arrays.asList(f.mEnable, f.mNoSecondCall, f.mPickupThenHangup, f.mClearNotification, f.mClearOfficialCallLog,
                        f.mWhiteListMyContact, f.mPassword, f.mBlockUnknownNumber, f.mLogUnknownNumber, f.mBlockPrivateNumber,
                        f.mLogPrivateNumber, f.mIsBlockAll, f.mIsExcludeException, f.mIsSMSNotification,
                        f.mIsSMSNotificationSMS, f.mSMSNotificationMsg, f.mSMSNotificationMax, f.mNotificationIcon));
        Keyword fk = f.mKeywords.keywords.get(0);
        // The keyword comes back lowercased: Win loads as win, with option and log option kept.
        assertEquals(Arrays.asList(1, "win", 2, 3), Arrays.asList(f.mKeywords.keywords.size(), fk.word, fk.option, fk.logOption));
        assertEquals(2, f.mWhitelist.contacts.size());
        assertEquals("Mum +15550001", f.mWhitelist.contacts.get(0).name + " " + f.mWhitelist.contacts.get(0).number);
        // A whitelist entry with no name keeps a null name after the round trip.
        assertEquals("null +15550002", f.mWhitelist.contacts.get(1).name + " " + f.mWhitelist.contacts.get(1).number);
        ScheduleEntry fs = f.mSchedule.schedules.get(0);
        // The schedule message loses its ## and ;; runs, the separators used by the _sched string
        // in the other test, so In##a;;meeting loads as Inameeting; mCreated returns as a long.
        assertEquals(Arrays.asList(1, 2, 1350, 5, false, 42L, true, "Inameeting"), Arrays.asList(f.mSchedule.schedules.size(),
                fs.mPrivacy, fs.mWhen, fs.mDaysOfWeek, fs.mOn, fs.mCreated, fs.mAutoSMS, fs.mSMS));
        Config.BlackList restored = new Config.BlackList();
        // A new BlackList parses the stored BLACKLIST string to show what was written; the entry
        // given no settings loads with action 2, log 0, match -1, spam 0 and an empty reason.
        restored.loadPrefString(PreferenceManager.getDefaultSharedPreferences(app).getString("BLACKLIST", null));
        assertEquals("Spam,+15559999,5,2,3,1,robocall null,0800,2,0,-1,0,", entries(restored.contacts));
    }

    @Test
    public void olderShorterRecordsLoadWithDefaults() throws Exception {
        // Creates the app's database at version 3 with only a logs table, so Config loads beside
        // an older database.
        SQLiteOpenHelper v3 = new SQLiteOpenHelper(app, app.getString(R.string.db_name), null, 3) {
            @Override public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table logs(_id integer primary key, mbody text, mnumber text, mname text, mtype integer, mcount integer, created integer, reason text)");
            }
            @Override public void onUpgrade(SQLiteDatabase db, int from, int to) { }
        };
        v3.getWritableDatabase();
        v3.close();
        // BLACKLIST records are split by ### into ;;;-separated fields holding name, number and
        // action, plus a log code, plus a match code for C.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("BLACKLIST", "C;;;333;;;4;;;1;;;4###B;;;222;;;3;;;2###A;;;111;;;1#")
                .putString("KEYWORDS", "Casino###2;;;prize###x;;;")
                .putString("WHITELIST", "Bob;;;+1555###")
                .putString("_sched", "5;;600;;0;;true;;7;;false##3;;60;;127;;false;;8;;true;;hi ;;##")
                .putInt("BLOCK_UNKNOWN_NUMBER2", 4).putInt("LOG_UNKNOWN_NUMBER", 1)
                .commit();

        Config f = Config.getInstance(app);
        // The three records load in reverse order; an absent log becomes 0, an absent match -1,
        // spam 0, and the reason empty.
        assertEquals("A,111,1,0,-1,0, B,222,3,2,-1,0, C,333,4,1,4,0,", entries(f.mBlacklist.contacts));
        // Keywords are lowercased; the non-numeric option x loads as 1, and both entries, having
        // no log field, get log option 2.
        assertEquals(Arrays.asList("casino", 2, 2, "prize", 1, 2), Arrays.asList(f.mKeywords.keywords.get(0).word,
                f.mKeywords.keywords.get(0).option, f.mKeywords.keywords.get(0).logOption, f.mKeywords.keywords.get(1).word,
                f.mKeywords.keywords.get(1).option, f.mKeywords.keywords.get(1).logOption));
        assertEquals("Bob +1555", f.mWhitelist.contacts.get(0).name + " " + f.mWhitelist.contacts.get(0).number);
        // Of the two _sched records, only the one with privacy 3 loads.
        assertEquals(1, f.mSchedule.schedules.size());
        assertEquals(3, f.mSchedule.schedules.get(0).mPrivacy);
        // The private-number block and log codes come out as 4 and 1, while keys not written give
        // enable true, clear notification true, the default SMS text and a maximum of 10.
        assertEquals(Arrays.asList(true, true, 4, 1, app.getString(R.string.sms_default_msg), 10),
                Arrays.asList(f.mEnable, f.mClearNotification, f.mBlockPrivateNumber, f.mLogPrivateNumber,
                        f.mSMSNotificationMsg, f.mSMSNotificationMax));

        Config.BlackList restored = new Config.BlackList();
        // A full seven-field record keeps its match 0, spam 1 and empty reason, while the short
        // record beside it still gets the defaults.
        restored.loadPrefString("D;;;444;;;5;;;3;;;0;;;1;;;###A;;;111;;;1#");
        assertEquals("D,444,5,3,0,1, A,111,1,0,-1,0,", entries(restored.contacts));
    }
}
