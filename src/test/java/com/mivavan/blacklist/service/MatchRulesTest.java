/*
 * Tests how SmsPageReceiver decides on a message. getAction reads Config and leaves its choice in
 * mCurrentBlockAction, mCurrentLogAction and mCurrentBlockActionString. The first test reads those
 * fields for each blacklist match mode and for the fallbacks. The second puts a message in the SMS
 * provider, delivers it as an ordered SMS_RECEIVED broadcast and checks the log row that a keyword
 * match writes.
 */
package com.mivavan.blacklist.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.mivavan.blacklist.AppTestBase;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.Keyword;
import com.mivavan.blacklist.model.WhiteListEntry;

import org.dalritro.app.blacklist.R;
import org.junit.Test;

/** Which sender rule or keyword decides an incoming message. */
public class MatchRulesTest extends AppTestBase {
    /** An SMS-DELIVER PDU from +31641600986 reading "How are you?". */
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    /**
     * One receiver serves every call; each getAction overwrites its mCurrent fields.
     */
    private final SmsPageReceiver receiver = new SmsPageReceiver();
    private Config config;

    private void entry(String number, int match, int action, int log) {
        BlackListEntry e = new BlackListEntry("x", number);
        e.match = match; e.action = action; e.actionLog = log;
        config.mBlacklist.contacts.add(e);
    }

    private String decide(String address, String address2) {
        receiver.getAction(app, config, address, address2);
        return receiver.mCurrentBlockAction + "/" + receiver.mCurrentLogAction + " " + receiver.mCurrentBlockActionString;
    }

    @Test
    public void senderMatchModesAndTheFirstMatchingEntryDecide() {
        config = Config.getInstance(app);
        config.mBlockUnknownNumber = 4; config.mLogUnknownNumber = 1;
        config.mBlockPrivateNumber = 2; config.mLogPrivateNumber = 0;
        // Match codes, as the assertions show: -1 and 0 compare equal, 1 starts with, 2 ends with,
        // 3 contains, and 4 is a pattern.
        entry("VODAFONE", -1, 1, 0);
        entry("15550002", 0, 2, 1);
        entry("0800", 1, 3, 2);
        entry("999", 2, 4, 3);
        entry("PROMO", 3, 5, 0);
        // The string ([ does not compile as a pattern; the +4420 case below shows matching goes on
        // to the next entry.
        entry("([", 4, 1, 1);
        entry("\\+44\\d+", 4, 6, 2);

        assertEquals("1/0 Blocked: vodafone matches VODAFONE", decide("vodafone", null));
        // Mode 0 matched on the second address, since Info matches nothing.
        assertEquals("2/1 Blocked: Info matches 15550002", decide("Info", "15550002"));
        assertEquals("3/2 Blocked: 08001234 starts with 0800", decide("08001234", null));
        assertEquals("4/3 Blocked: 12999 ends with 999", decide("12999", null));
        // Both 0800 and 999 fit; the earlier entry decides.
        assertEquals("3/2 Blocked: 0800999 starts with 0800", decide("0800999", null));
        assertEquals("5/0 Blocked: xPROMOx contains PROMO", decide("xPROMOx", null));
        assertEquals("6/2 Blocked: +4420 matches pattern \\+44\\d+", decide("+4420", null));
        // Contains is case-sensitive here, so lowercase promo falls through to the unknown-number
        // codes 4/1.
        assertEquals("4/1 Blocked: promo is not in contacts", decide("promo", null));
        assertEquals("4/1 Blocked: 1080012 is not in contacts", decide("1080012", null));
        // The pattern must cover the whole address, so a leading 0 fails.
        assertEquals("4/1 Blocked: 0+4420 is not in contacts", decide("0+4420", null));
        // An empty first address is taken as private and gives 2/0, even with a listed second
        // address.
        assertEquals("2/0 Blocked: private number", decide("", "VODAFONE"));
        config.mWhitelist.contacts.add(new WhiteListEntry("Friend", "08001234"));
        // A whitelist entry for the same number overrides the 0800 prefix rule and yields 6/3.
        assertTrue(decide("08001234", null).startsWith("6/3 "));
    }

    @Test
    public void firstMatchingKeywordInListOrderBlocksTheSms() {
        setDefaultSms();
        ContentValues inbox = new ContentValues();
        inbox.put("address", "+31641600986"); inbox.put("body", "How are you?"); inbox.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms"), inbox);
        config = Config.getInstance(app);
        // Keyword order decides, not text order: are with option 2 and ( do not decide, and you
        // wins over how even though How comes first in the body.
        String[][] keywords = {{"zzz", "1"}, {"are", "2"}, {"(", "2"}, {"you", "1"}, {"how", "1"}};
        for (String[] k : keywords) {
            Keyword keyword = new Keyword();
            keyword.word = k[0]; keyword.option = Integer.parseInt(k[1]);
            config.mKeywords.keywords.add(keyword);
        }
        byte[] pdu = new byte[PDU.length() / 2];
        // Two hex digits per byte turn the string into the raw PDU.
        for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        app.sendOrderedBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"), null);
        idle();

        Cursor c = DbHelper.getInstance(app).getLogGroupCursor(null, null);
        assertTrue(c.moveToFirst());
        // The first log group row holds the sender, a 1 and the matched_keyword reason naming you.
        assertEquals("+31641600986 1 " + app.getString(R.string.matched_keyword_, "you"),
                c.getString(2) + " " + c.getInt(5) + " " + c.getString(6));
        c.close();
        // A count of 0 means the inserted inbox message no longer remains in the sms table.
        assertEquals(0, sms.count("sms"));
    }
}
