/*
 * Feeds the app SMS and MMS broadcasts shaped like the system's, with each message already present
 * in the test's SMS or MMS store, then checks the logs, the store contents, notifications and
 * whether the broadcast was aborted. receiveSms is static and takes the test base, so other tests
 * can reuse it. Log rows are read through DbHelper. The tests call setDefaultSms first, and the
 * second test shows that filtering depends on it. The MMS test registers SmsPageReceiver itself,
 * with a typed filter.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.Telephony.Sms.Intents;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.Keyword;
import com.mivavan.blacklist.model.LogEntry;
import com.mivavan.blacklist.model.WhiteListEntry;
import com.mivavan.blacklist.service.SmsPageReceiver;

import org.dalritro.app.blacklist.R;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** Incoming SMS and MMS, as the system broadcasts them, filtered by SmsPageReceiver. */
public class SmsBlockingTest extends AppTestBase {
    static final String SENDER = "+31641600986";
    static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    /** Puts the message in the SMS store as the system does, sends the ordered broadcast, and says whether it was aborted. */
    static boolean receiveSms(AppTestBase t) {
        // The row is inserted before the broadcast; the blocking test later expects the SMS store
        // to be empty, which shows the app deleted it.
        ContentValues v = new ContentValues();
        v.put("address", SENDER);
        v.put("body", "How are you?");
        v.put("date", System.currentTimeMillis());
        v.put("type", 1);
        t.sms.db.insert("sms", null, v);
        // A one-element array, so the anonymous receiver can record that it ran.
        boolean[] reached = {false};
        BroadcastReceiver lower = new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { reached[0] = true; }
        };
        IntentFilter f = new IntentFilter(Intents.SMS_RECEIVED_ACTION);
        // Priority -1 orders this receiver after receivers with the default priority 0, so it runs
        // only if no earlier receiver aborted the broadcast.
        f.setPriority(-1);
        t.app.registerReceiver(lower, f, Context.RECEIVER_EXPORTED);
        // Parses the hex string into the raw bytes passed under "pdus", along with the "3gpp"
        // format.
        byte[] pdu = new java.math.BigInteger(PDU, 16).toByteArray();
        t.app.sendOrderedBroadcast(new Intent(Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"), null);
        idle();
        // Unregistered so the next call's receiver is the only one counting.
        t.app.unregisterReceiver(lower);
        // True means an earlier receiver aborted the broadcast.
        return !reached[0];
    }

    private List<LogEntry> logs() {
        // Null filters select every log row, in ascending order, oldest first.
        return DbHelper.getInstance(app).queryLogs(null, null, "ASC");
    }

    private String reason() {
        Cursor c = DbHelper.getInstance(app).getLogGroupCursor(null, null);
        c.moveToFirst();
        // Column 6 of the first log group is read as the block reason; with no rows, moveToFirst
        // fails and getString throws.
        String r = c.getString(6);
        c.close();
        return r;
    }

    private static BlackListEntry entry(String number, int action) {
        BlackListEntry e = new BlackListEntry("Spam", number);
        e.action = action;
        return e;
    }

    @Test
    public void blacklistedSenderIsBlockedLoggedNotifiedAndDeleted() {
        setDefaultSms();
        Config conf = Config.getInstance(app);
        // The blacklist entry with action 1 is expected to block, log the message as type 2 and
        // delete the stored message.
        conf.mBlacklist.addBlackListEntry(entry(SENDER, 1));
        assertTrue(receiveSms(this));
        String reason = app.getString(R.string.block_sms_match, SENDER, SENDER);
        List<LogEntry> logs = logs();
        assertEquals(1, logs.size());
        assertEquals(SENDER + "|2|How are you?", logs.get(0).mNumber + "|" + logs.get(0).mType + "|" + logs.get(0).mBody);
        assertEquals(reason, reason());
        assertEquals(0, sms.count("sms"));
        // Blocking is expected to leave the active page at 2.
        assertEquals(2, conf.getActivePage());
        // Notification id 1 is expected to carry the same reason text as the log.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(reason, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void keywordBlocksWhitelistLetsThroughAndOnlyTheDefaultSmsAppFilters() {
        Config conf = Config.getInstance(app);
        // The app is not yet the default SMS app, so even a blacklisted sender gets through with
        // nothing logged.
        conf.mBlacklist.addBlackListEntry(entry(SENDER, 5));
        assertFalse(receiveSms(this));
        assertEquals(0, logs().size());

        setDefaultSms();
        // A whitelist entry for the same sender overrides the blacklist entry.
        conf.mWhitelist.contacts.add(new WhiteListEntry("Friend", SENDER));
        assertFalse(receiveSms(this));
        assertEquals(0, logs().size());

        conf.mWhitelist.contacts.clear();
        conf.mBlacklist.deleteBlackListEntry(conf.mBlacklist.contacts.get(0));
        Keyword k = new Keyword();
        // A substring of the message body, so the keyword matches anywhere in the text.
        k.word = "are you";
        conf.mKeywords.keywords.add(k);
        assertTrue(receiveSms(this));
        assertEquals(1, logs().size());
        assertEquals(app.getString(R.string.matched_keyword_, "are you"), reason());
    }

    /**
     * The length byte counts the address plus the two bytes written around it. It is written with
     * write(int), which keeps only the low eight bits.
     */
    private static byte[] mmsNotification(String from) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] addr = (from + "/TYPE=PLMN").getBytes();
        o.write(0x8C); o.write(0x82); o.write(0x8D); o.write(0x90);
        o.write(0x89); o.write(addr.length + 2); o.write(0x80); o.write(addr, 0, addr.length); o.write(0);
        return o.toByteArray();
    }

    /**
     * Stores an unread pdu row and links the sender to it through msg_id in the addr table, as the
     * app's cleanup is expected to find it.
     */
    private void receiveMms(String from) {
        ContentValues p = new ContentValues();
        p.put("read", 0);
        long id = mms.db.insert("pdu", null, p);
        ContentValues a = new ContentValues();
        a.put("msg_id", id);
        a.put("address", from);
        mms.db.insert("addr", null, a);
        app.sendOrderedBroadcast(new Intent(Intents.WAP_PUSH_RECEIVED_ACTION)
                .setType("application/vnd.wap.mms-message").putExtra("data", mmsNotification(from)), null);
        idle();
    }

    @Test
    public void mmsFromBlacklistedSenderIsBlockedOnlyWithLicence() throws Exception {
        // Robolectric gives manifest receivers their actions only, so register the manifest's typed filter.
        IntentFilter f = new IntentFilter(Intents.WAP_PUSH_RECEIVED_ACTION);
        f.addDataType("application/vnd.wap.mms-message");
        app.registerReceiver(new SmsPageReceiver(), f, Context.RECEIVER_EXPORTED);
        setDefaultSms();
        Config conf = Config.getInstance(app);
        conf.mBlacklist.addBlackListEntry(entry("+15551234", 5));
        receiveMms("+15551234");
        // Without a licence, an MMS from a blacklisted sender is neither logged nor removed.
        assertEquals(0, logs().size());

        setPro();
        // Reloaded so that Config sees the paid state set just before.
        conf.reloadPreference();
        // An unlisted sender first, to show that only the listed sender is logged.
        receiveMms("+15550000");
        receiveMms("+15551234");
        List<LogEntry> logs = logs();
        assertEquals(1, logs.size());
        assertEquals("+15551234", logs.get(0).mNumber);
        assertEquals(app.getString(R.string.mms_message), logs.get(0).mBody);
        // the other sender's MMS stays; every unread one from the blocked sender is removed
        assertEquals(1, mms.count("pdu"));
    }
}
