/*
 * Holds the blocker's settings in one process-wide instance whose public fields are filled from
 * the default SharedPreferences on the first getInstance call. Callers change the fields directly
 * and then call updatePreference or updatePrivacy to write them back, and reloadPreference rereads
 * them from storage. The blacklist is loaded from and written through DbHelper. The keyword,
 * whitelist and schedule lists are stored as delimited strings under preference keys, which each
 * nested class parses with loadPrefString and rebuilds with toPrefString. The first getInstance
 * needs a non-null Context; with null, loadPreference returns early and the four list fields stay
 * null.
 */
package com.mivavan.blacklist.conf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.activity.PasswordActivity;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.Keyword;
import com.mivavan.blacklist.model.ScheduleEntry;
import com.mivavan.blacklist.model.WhiteListEntry;
import com.mivavan.common.pref.MCIntegerPreference;
import com.mivavan.common.pref.MCStringPreference;
import com.mivavan.util.PrefUtils;

import java.util.ArrayList;

import org.dalritro.app.blacklist.R;

public class Config {
    /**
     * Created and loaded once inside getInstance; later calls return this object whatever Context
     * they pass.
     */
    private static Config instance = null;

    public boolean mNotificationIcon = false;

    public boolean mEnable = false;

    public int mBlockUnknownNumber = 0;

    public int mLogUnknownNumber = 0;

    public int mBlockPrivateNumber = 0;

    public int mLogPrivateNumber = 0;

    public boolean mNoSecondCall = false;

    public boolean mPickupThenHangup = false;

    public String mPassword = null;

    public boolean mClearNotification = false;

    public boolean mUseAltBlockMethod = false;

    public boolean mClearOfficialCallLog;

    public boolean mWhiteListMyContact = false;

    public boolean mIsExcludeException = false;

    public boolean mIsBlockAll = false;

    public boolean mIsSMSNotification = false;

    public boolean mIsSMSNotificationSMS = false;

    public boolean mBlockMMS;

    public String mSMSNotificationMsg = "";

    public int mSMSNotificationMax = 10;

    public int mSMSNotificationCount = 0;

    /**
     * Never read from preferences here, so it keeps its initial true unless a caller changes it;
     * Keywords.loadPrefString checks it before lowercasing the stored string.
     */
    public boolean mIgnoreCase = true;



    /**
     * Keeps an in-memory copy of the blacklist in contacts, mirrored to the database by DbHelper;
     * every database-backed method returns without effect when context is null.
     */
    public static class BlackList {
        public final ArrayList<BlackListEntry> contacts = new ArrayList<BlackListEntry>();
        private Context context;

        /**
         * Leaves context null, so only the pref-string methods do anything on an instance built
         * this way.
         */
        public BlackList() {
        }

        public BlackList(Context context) {
            this.context = context;
        }

        /**
         * Replaces the list with every row from DbHelper.queryBlackList, passing null for both
         * arguments.
         */
        public void loadBlackList() {
            if (context == null) return;
            contacts.clear();
            DbHelper helper = DbHelper.getInstance(context);
            contacts.addAll(helper.queryBlackList(null,null));
        }

        /**
         * Removes the entry from the list by equals, but deletes the row by entry.id, so the entry
         * needs a valid id even if it is not in the list.
         */
        public void deleteBlackListEntry(BlackListEntry entry) {
            if (context == null) return;
            contacts.remove(entry);
            DbHelper helper = DbHelper.getInstance(context);
            helper.deleteBlackListEntry(entry.id);
        }

        /**
         * update if entry exists
         * otherwise insert
         * @param entry An entry to be inserted
         */
        public void insertBlackListEntry(BlackListEntry entry) {
            // Finds an existing entry with BlackListEntry.equals and updates that database row and
            // list slot; otherwise both the row and the list get the new entry, the database first
            // in each case.
            if (context == null) return;
            DbHelper helper = DbHelper.getInstance(context);
            int idx = contacts.indexOf(entry);
            if (idx != -1){
                helper.updateBlackListEntry(entry);
                contacts.set(idx, entry);
            } else {
                helper.addBlackListEntry(entry);
                contacts.add(entry);
            }
        }

        /**
         * Appends without checking for an equal entry, so calling it twice leaves duplicates in
         * the list.
         */
        public void addBlackListEntry(BlackListEntry entry) {
            if (context == null) return;
            contacts.add(entry);
            DbHelper helper = DbHelper.getInstance(context);
            helper.addBlackListEntry(entry);
        }

        /**
         * The database update runs even when no equal entry is in the list; only the list slot
         * replacement depends on the match.
         */
        public void updateBlackListEntry(BlackListEntry entry) {
            if (context == null) return;
            int idx = contacts.indexOf(entry);
            if (idx != -1) contacts.set(idx, entry);
            DbHelper helper = DbHelper.getInstance(context);
            helper.updateBlackListEntry(entry);
        }

        /**
         * Fields are separated by ";;;" and each record ends with "###". For example, name A,
         * number 1, action 2, actionLog 0, match -1, isSpam 0 and reason R give
         * "A;;;1;;;2;;;0;;;-1;;;0;;;R###". A delimiter inside a name or reason would shift the
         * fields when the string is parsed back.
         */
        public String toPrefString() {
            StringBuffer sb = new StringBuffer();

            if (contacts != null) {
                for (BlackListEntry entry : contacts) {
                    sb.append(entry.name);
                    sb.append(";;;");
                    sb.append(entry.number);
                    sb.append(";;;");
                    sb.append(entry.action);
                    sb.append(";;;");
                    sb.append(entry.actionLog);
                    sb.append(";;;");
                    sb.append(entry.match);
                    sb.append(";;;");
                    sb.append(entry.isSpam);
                    sb.append(";;;");
                    sb.append(entry.reason);
                    sb.append("###");
                }
            }
            return sb.toString();
        }

        /**
         * The list is cleared before anything else, so an empty or null string leaves it empty. A
         * record with fewer than three fields throws ArrayIndexOutOfBoundsException, and a
         * non-numeric field throws NumberFormatException; neither is caught here.
         */
        public void loadPrefString(String prefString) {
            contacts.clear();
            if (TextUtils.isEmpty(prefString))
                return;
            String[] items = prefString.split("###");
            for (String item : items) {
                if (TextUtils.isEmpty(item))
                    continue;
                String[] datas = item.split(";;;");
                BlackListEntry entry = new BlackListEntry(datas[0], datas[1]);
                // Any '#' characters are stripped before parsing, so a value such as "2#" is read
                // as 2.
                entry.action = Integer.parseInt(datas[2].replace("#", ""));
                if (datas.length >= 4) {
                    entry.actionLog = Integer.parseInt(datas[3].replace("#", ""));
                } else {
                    entry.actionLog = 0;
                }
                // Shorter records get defaults for the fields they lack: actionLog 0, match -1,
                // isSpam 0 and reason "".
                entry.match = datas.length >= 5 ? Integer.parseInt(datas[4]) : -1;
                if (datas.length >= 6)
                    entry.isSpam = Integer.parseInt(datas[5]);
                else
                    entry.isSpam = 0;
                // String.split drops trailing empty strings, so an entry saved with an empty
                // reason yields six fields and reason falls back to "" here.
                entry.reason = datas.length >= 7 ? datas[6] : "";
                contacts.add(entry);
            }
        }
    }

    /**
     * Holds whitelist entries only in memory and in a preference string; unlike BlackList, it
     * never touches the database.
     */
    public static class WhiteList {

        public final ArrayList<WhiteListEntry> contacts = new ArrayList<WhiteListEntry>();

        public boolean isEmpty() {
            return contacts == null || contacts.size() == 0;
        }

        /**
         * Each entry is written as "name;;;number;;;###". The trailing empty field vanishes when
         * the string is split, so parsing sees exactly two fields.
         */
        public String toPrefString() {
            StringBuffer sb = new StringBuffer();

            if (!isEmpty()) {
                for (WhiteListEntry entry : contacts) {
                    sb.append(entry.name);
                    sb.append(";;;");
                    sb.append(entry.number);
                    sb.append(";;;");
                    sb.append("###");
                }
            }
            return sb.toString();
        }

        public void loadPrefString(String prefString) {
            contacts.clear();
            if (TextUtils.isEmpty(prefString))
                return;
            String[] items = prefString.split("###");
            for (String item : items) {
                if (TextUtils.isEmpty(item))
                    continue;
                String[] datas = item.split(";;;");
                // Requires both name and number; a record with only one field throws
                // ArrayIndexOutOfBoundsException.
                WhiteListEntry entry = new WhiteListEntry(datas[0], datas[1]);
                contacts.add(entry);
            }
        }
    }

    /**
     * The delimiters are the reverse of BlackList's: fields are separated by "###" and each record
     * ends with ";;;". For example, word win, option 2 and logOption 0 are written as
     * "win###2###0;;;".
     */
    public static class Keywords {
        public final ArrayList<Keyword> keywords = new ArrayList<Keyword>();

        public String toPrefString() {
            StringBuffer sb = new StringBuffer();
            for (Keyword k : keywords) {
                sb.append(k.word);
                sb.append("###");
                sb.append(k.option);
                sb.append("###");
                sb.append(k.logOption);
                sb.append(";;;");

            }
            return sb.toString();
        }

        public void loadPrefString(String prefString) {
            keywords.clear();
            if (TextUtils.isEmpty(prefString))
                return;
            // Called from loadPreference while the singleton is still loading; getInstance returns
            // that same instance because it is assigned before loading and the lock is reentrant.
            Config config = Config.getInstance(null);
            // With mIgnoreCase true, the whole stored string is lowercased before splitting.
            String data = config.mIgnoreCase ? prefString.toLowerCase() : prefString;
            String[] items = data.split(";;;");
            for (String item : items) {
                if (TextUtils.isEmpty(item))
                    continue;
                String[] datas = item.split("###");
                Keyword keyword = new Keyword();
                keyword.word = datas[0];
                try {
                    // A non-numeric option falls back to 1. A record with no option field at all
                    // throws ArrayIndexOutOfBoundsException, which is not caught.
                    keyword.option = Integer.parseInt(datas[1]);
                } catch (NumberFormatException e) {
                    keyword.option = 1;
                }
                // The word is lowercased even when mIgnoreCase is false, so stored keywords always
                // end up lowercase.
                if (!TextUtils.isEmpty(keyword.word))
                    keyword.word = keyword.word.toLowerCase();
                // Two-field records leave logOption at whatever Keyword initialises it to; a
                // non-numeric third field throws.
                if (datas.length > 2)
                    keyword.logOption = Integer.parseInt(datas[2]);
                keywords.add(keyword);
            }
        }
    }

    /**
     * Fields are separated by ";;" and each record ends with "##"; seven fields are written per
     * entry.
     */
    public static class Schedule {
        public final ArrayList<ScheduleEntry> schedules = new ArrayList<ScheduleEntry>();

        public String toPrefString() {
            StringBuffer sb = new StringBuffer();
            if (schedules != null) {
                for (ScheduleEntry entry : schedules) {
                    // Changes each entry's mSMS in place. An empty text becomes " ", and any ";;"
                    // or "##" is removed so the message cannot split its own record.
                    entry.mSMS = TextUtils.isEmpty(entry.mSMS) ? " " : entry.mSMS.replaceAll(";;", "").replaceAll("##", "");
                    sb.append(entry.mPrivacy).append(";;");
                    sb.append(entry.mWhen).append(";;");
                    sb.append(entry.mDaysOfWeek).append(";;");
                    sb.append(Boolean.toString(entry.mOn)).append(";;");
                    sb.append(entry.mCreated).append(";;");
                    sb.append(Boolean.toString(entry.mAutoSMS)).append(";;");
                    // The extra space keeps the last field non-empty. An empty mSMS would
                    // otherwise be dropped as a trailing empty string by split, leaving datas[6]
                    // missing on load; the trim on load removes the space again.
                    sb.append(entry.mSMS + " ").append(";;");
                    sb.append("##");
                }
            }
            return sb.toString();
        }

        public void loadPrefString(String prefString) {
            schedules.clear();
            if (TextUtils.isEmpty(prefString)) return;
            String[] items = prefString.split("##");
            for (String item : items) {
                if (TextUtils.isEmpty(item)) continue;
                // Each record is parsed in its own try, so a malformed record is logged and
                // skipped while the others still load.
                try {
                    String[] datas = item.split(";;");
                    ScheduleEntry entry = new ScheduleEntry();

                    entry.mPrivacy = Integer.parseInt(datas[0]);
                    entry.mWhen = Integer.parseInt(datas[1]);
                    entry.mDaysOfWeek = Integer.parseInt(datas[2]);
                    entry.mOn = Boolean.parseBoolean(datas[3]);
                    entry.mCreated = Long.parseLong(datas[4]);
                    entry.mAutoSMS = Boolean.parseBoolean(datas[5]);
                    entry.mSMS = datas[6].trim();
                    schedules.add(entry);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }


    /**
     * These four stay null until loadPreference runs with a non-null Context; updatePreference
     * dereferences all of them.
     */
    public BlackList mBlacklist = null;

    public Keywords mKeywords = null;

    public WhiteList mWhitelist = null;

    public Schedule mSchedule = null;
    private Context context;

    private Config() {
    }

    /**
     * The lock covers both creation and loading, so concurrent first callers never see a second
     * instance. The Context from the first call is kept for the life of the process.
     */
    public static Config getInstance(Context context) {
        synchronized (Config.class) {
            if (instance == null) {
                instance = new Config();
                instance.context = context;
                instance.loadPreference();
            }
        }

        return instance;
    }

    /**
     * Also writes the blacklist as a delimited string under BLACKLIST, although loadPreference
     * reads the blacklist from the database. Any exception, including one from a null list, is
     * swallowed, and then nothing is applied.
     */
    public void updatePreference() {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();

            editor.putBoolean("mENABLE", mEnable);
            editor.putBoolean("no_second_call", mNoSecondCall);
            editor.putBoolean("anwser_then_endcall", mPickupThenHangup);
            editor.putBoolean("clear_notif", mClearNotification);
            editor.putBoolean("_cocl", mClearOfficialCallLog);
            editor.putBoolean("_wlmct", mWhiteListMyContact);
            editor.putString(PasswordActivity.PASSWORD, mPassword);
            editor.putInt("BLOCK_UNKNOWN_NUMBER2", mBlockUnknownNumber);
            editor.putInt("LOG_UNKNOWN_NUMBER", mLogUnknownNumber);
            editor.putInt("BLOCK_PRIVATE_NUMBER", mBlockPrivateNumber);
            editor.putInt("LOG_PRIVATE_NUMBER", mLogPrivateNumber);
            editor.putBoolean("ba", mIsBlockAll);
            editor.putBoolean("_eee", mIsExcludeException);
            editor.putBoolean("sn", mIsSMSNotification);
            editor.putBoolean("_snsms", mIsSMSNotificationSMS);
            editor.putString("snmsg", mSMSNotificationMsg);
            editor.putInt("snmax", mSMSNotificationMax);
            editor.putBoolean("notif_icon", mNotificationIcon);
            editor.putString("BLACKLIST", mBlacklist.toPrefString());
            editor.putString("KEYWORDS", mKeywords.toPrefString());
            editor.putString("WHITELIST", mWhitelist.toPrefString());
            editor.putString("_sched", mSchedule.toPrefString());
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            editor.apply();
        }catch (Throwable t){

        }
    }

    /**
     * Writes only the master switch, block-all, exclusion and SMS-notification fields, leaving
     * every other stored key untouched.
     */
    public void updatePrivacy() {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("mENABLE", mEnable);
            editor.putBoolean("ba", mIsBlockAll);
            editor.putBoolean("_eee", mIsExcludeException);
            editor.putBoolean("sn", mIsSMSNotification);
            editor.putBoolean("_snsms", mIsSMSNotificationSMS);
            editor.putString("snmsg", mSMSNotificationMsg);
            editor.apply();
        }catch (Throwable t){

        }
    }

    /**
     * Stored under ACTIVE_PAGE; getActivePage returns 0 when nothing has been stored.
     */
    public void setActivePage(int page){
        new MCIntegerPreference(context, "ACTIVE_PAGE").setValue(page);
    }

    public int getActivePage(){
        return new MCIntegerPreference(context, "ACTIVE_PAGE").getValue(0);
    }
    /**
     * The position is stored as a string under a resource-defined key. A missing value defaults to
     * "3", and any parse or lookup failure also returns 3.
     */
    public int getCallerInfoPosition(){
        try {
            return Integer.parseInt(new MCStringPreference(context, R.string.caller_info_position).getValue(String.valueOf(3)));
        } catch (Throwable e) {
            return 3;
        }
    }

    /**
     * Milliseconds since the epoch from the last markLastIntertitialShown, or 0 if it was never
     * called.
     */
    public long getLastIntertitialShown(){
        return PrefUtils.getLong(context, "LAST_INTETITIAL_SHOWN", 0);
    }
    public void markLastIntertitialShown(){
        PrefUtils.setLong(context, "LAST_INTETITIAL_SHOWN", System.currentTimeMillis());
    }

    /**
     * With a null Context this returns before touching any field, so the public fields keep their
     * initial values and the lists stay null.
     */
    private void loadPreference() {
        if (context == null) return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        mEnable = pref.getBoolean("mENABLE", true);
        mNoSecondCall = pref.getBoolean("no_second_call", false);
        mPickupThenHangup = pref.getBoolean("anwser_then_endcall", false);
        mPassword = pref.getString(PasswordActivity.PASSWORD, null);
        mClearNotification = pref.getBoolean("clear_notif", true);
        mUseAltBlockMethod = pref.getBoolean("_alt_method", false);
        mClearOfficialCallLog = pref.getBoolean("_cocl", true);
        mWhiteListMyContact = pref.getBoolean("_wlmct", false);

        mBlockUnknownNumber = pref.getInt("BLOCK_UNKNOWN_NUMBER2", 6);
        mLogUnknownNumber = pref.getInt("LOG_UNKNOWN_NUMBER", 0);
        // Unset private-number options fall back to the unknown-number values just read, so these
        // two lines must stay after the unknown-number ones.
        mBlockPrivateNumber = pref.getInt("BLOCK_PRIVATE_NUMBER", mBlockUnknownNumber);
        mLogPrivateNumber = pref.getInt("LOG_PRIVATE_NUMBER", mLogUnknownNumber);

        // Only the blacklist comes from the database; the other lists are parsed from their
        // preference strings.
        mBlacklist = new BlackList(context);
        mBlacklist.loadBlackList();
        mKeywords = new Keywords();
        mKeywords.loadPrefString(pref.getString("KEYWORDS", null));
        mWhitelist = new WhiteList();
        mWhitelist.loadPrefString(pref.getString("WHITELIST", null));
        mSchedule = new Schedule();
        mSchedule.loadPrefString(pref.getString("_sched", null));

        mNotificationIcon = pref.getBoolean("notif_icon", true);
        mIsExcludeException = pref.getBoolean("_eee", false);
        mIsBlockAll = pref.getBoolean("ba", false);
        mIsSMSNotification = pref.getBoolean("sn", false);
        mIsSMSNotificationSMS = pref.getBoolean("_snsms", false);
        // The default message comes from a string resource, so it is localised.
        mSMSNotificationMsg = pref.getString("snmsg", context.getString(R.string.sms_default_msg));
        mSMSNotificationMax = pref.getInt("snmax", 10);

        // When BlacklistBaseApp.isShowAd returns true, MMS blocking is forced off whatever is
        // stored; otherwise block_mms is used, defaulting to true.
        boolean isShowAd = BlacklistBaseApp.isShowAd(context);
        if (isShowAd) {
            mBlockMMS = false;
        } else {
            mBlockMMS = pref.getBoolean("block_mms", true);
        }
    }

    /**
     * Builds new list objects, so references held to the old mBlacklist, mKeywords, mWhitelist or
     * mSchedule no longer reflect the config.
     */
    public void reloadPreference() {
        loadPreference();
    }
}
