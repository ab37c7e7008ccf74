/*
 * Intercepts incoming SMS and MMS broadcasts, decides from the sender, the contacts and the app's
 * lists whether to block them, and removes blocked messages from the system message store.
 * onReceive routes received SMS to handleSMSReceived, and MMS WAP pushes to handleMMSReceived when
 * MMS blocking is on. Both handlers call getAction, which writes its decision into the receiver's
 * mCurrent fields, and then treat block actions 1, 2 and 5 as blocking; SMS bodies are also
 * checked against keywords. A blocked message is logged when the log action is 0 or 2 and shown in
 * a notification. It is then deleted by an AsyncTask that polls the provider up to eight times,
 * one second apart, because the system may not have stored it yet.
 */
package com.mivavan.blacklist.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.db.DbUtil;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.Keyword;
import com.mivavan.blacklist.model.LogEntry;
import com.mivavan.blacklist.model.WhiteListEntry;
import com.mivavan.blacklist.util.Logging;
import com.mivavan.blacklist.util.NotificationHelper;
import com.mivavan.blacklist.util.SmsPopupUtils;
import com.mivavan.blacklist.util.TimeUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.dalritro.app.blacklist.R;

public class SmsPageReceiver extends BroadcastReceiver {
    public static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");
    public static final Uri MMS_INBOX_CONTENT_URI = Uri.withAppendedPath(MMS_CONTENT_URI, "inbox");
    public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
    public static final Uri SMS_INBOX_CONTENT_URI = Uri.withAppendedPath(MMS_CONTENT_URI, "inbox");

    /**
     * Results of the latest getAction call, read by the handlers right after it. Because they are
     * instance state, getAction must run before they are read, and SMS keyword matching may
     * overwrite the log action and the reason string afterwards.
     */
    int mCurrentBlockAction, mCurrentLogAction;
    String mCurrentBlockActionString;

    /**
     * Fills mCurrentBlockAction, mCurrentLogAction and mCurrentBlockActionString. The first rule
     * that applies wins: empty address, contact whitelist, explicit whitelist, blacklist entries
     * in list order, then the contact or unknown fallback. The whitelist paths leave
     * mCurrentBlockActionString unchanged. PhoneReceiver decides for callers through it too.
     */
    void getAction(Context context, Config config, String address, String displayAddress) {
        // Computed once and used both by the contact whitelist check and by the fallback at the
        // end.
        boolean isInMyContact = DbUtil.isNumberInMyContacts(context, address);
        // A null display address becomes empty so the string methods below can be called on it
        // without null checks.
        if (displayAddress == null) {
            displayAddress = "";
        }
        // A missing sender is decided by the private-number settings alone and never reaches the
        // lists.
        if (TextUtils.isEmpty(address)) {
            mCurrentBlockAction = config.mBlockPrivateNumber;
            mCurrentLogAction = config.mLogPrivateNumber;
            mCurrentBlockActionString = context.getString(R.string.block_private_number);
            return;
        }
        // whitelisted senders get block action 6 and log action 3
        if (config.mWhiteListMyContact && isInMyContact) {
            mCurrentBlockAction = 6;
            mCurrentLogAction = 3;
            return;
        }

        // The whitelist is checked before the blacklist, so a number on both lists is allowed.
        // Only address gets the loose PhoneNumberUtils.compare; displayAddress must match
        // exactly, ignoring case.
        for (WhiteListEntry entry : config.mWhitelist.contacts) {
            if (address.equalsIgnoreCase(entry.number)
                    || displayAddress.equalsIgnoreCase(entry.number)
                    || PhoneNumberUtils.compare(context, address, entry.number)) {
                mCurrentBlockAction = 6;
                mCurrentLogAction = 3;
                return;
            }
        }

        // match modes: -1/0 exact, 1 starts with, 2 ends with, 3 contains, 4 regex
        for (BlackListEntry entry : config.mBlacklist.contacts) {
            // Example: with entry.number 555 and address 5551234, mode 1 and mode 3 match, but
            // mode 2 does not. A non-match breaks out of the switch and the next entry is tried,
            // and unknown modes match nothing. Mode 0 also accepts formatting differences through
            // PhoneNumberUtils.compare on address only.
            switch (entry.match) {
                case -1:
                case 0:
                    if (address.equalsIgnoreCase(entry.number)
                            || displayAddress.equalsIgnoreCase(entry.number)
                            || PhoneNumberUtils.compare(context, address, entry.number)) {
                        mCurrentBlockAction = entry.action;
                        mCurrentLogAction = entry.actionLog;
                        mCurrentBlockActionString = context.getString(R.string.block_sms_match, address, entry.number);
                        return;
                    }
                    break;
                case 1:
                    if (address.startsWith(entry.number)
                            || displayAddress.startsWith(entry.number)) {
                        mCurrentBlockAction = entry.action;
                        mCurrentLogAction = entry.actionLog;
                        mCurrentBlockActionString = context.getString(R.string.block_sms_startwith, address, entry.number);
                        return;
                    }
                    break;
                case 2:
                    if (address.endsWith(entry.number)
                            || displayAddress.endsWith(entry.number)) {
                        mCurrentBlockAction = entry.action;
                        mCurrentLogAction = entry.actionLog;
                        mCurrentBlockActionString = context.getString(R.string.block_sms_endwith, address, entry.number);
                        return;
                    }
                    break;
                case 3:
                    if (address.contains(entry.number)
                            || displayAddress.contains(entry.number)) {
                        mCurrentBlockAction = entry.action;
                        mCurrentLogAction = entry.actionLog;
                        mCurrentBlockActionString = context.getString(R.string.block_sms_contain, address, entry.number);
                        return;
                    }
                    break;
                case 4:
                    // Pattern.matches must consume the whole string, so a prefix needs a pattern
                    // such as 555.*. A pattern that fails to compile throws and is treated as a
                    // non-match.
                    try {
                        if (Pattern.matches(entry.number, address)
                                || Pattern.matches(entry.number, displayAddress)) {
                            mCurrentBlockAction = entry.action;
                            mCurrentLogAction = entry.actionLog;
                            mCurrentBlockActionString = context.getString(R.string.block_sms_regex, address, entry.number);
                            return;
                        }
                    } catch (Throwable e) {
                    }
                    break;
            }
        }

        // No list matched. Unknown senders get the configured unknown-number actions, while
        // contacts get the non-blocking 6 and 3 pair even when the contact whitelist is off.
        if (!isInMyContact) {
            mCurrentBlockAction = config.mBlockUnknownNumber;
            mCurrentLogAction = config.mLogUnknownNumber;
            mCurrentBlockActionString = context.getString(R.string.block_sms_not_in_contact, address);
        } else {
            mCurrentBlockAction = 6;
            mCurrentLogAction = 3;
        }
    }

    /**
     * Synchronized because the decision is kept in instance fields. The PDU is parsed only to
     * learn the sender. The push broadcast is not aborted, so the message is removed afterwards
     * from the MMS inbox by ReceivePushTask.
     */
    private synchronized void handleMMSReceived(Context context, Intent intent) {
        try {
            // Extract push details from data section
            byte pushData[] = intent.getByteArrayExtra("data");
            PduParser pduParser = new PduParser(pushData);
            GenericPdu pdu = pduParser.parse();
            if (pdu == null
                    || pdu.getFrom() == null && pdu.getMessageType() != 137) {
                return;
            }
            String pushNumber = pdu.getFrom().getString();
            Logging.e("push.data.pdu.from: %s", pushNumber);

            // Get Main cfg
            Config config = Config.getInstance(context);
            if (!config.mEnable) return;

            // A push has no separate display address, so getAction gets null and matches on the
            // PDU sender alone.
            getAction(context, config, pushNumber, null);
            // block actions 1, 2 and 5 block the message
            boolean needBlock;
            switch (mCurrentBlockAction) {
                case 1:
                case 2:
                case 5:
                    needBlock = true;
                    break;
                default:
                    needBlock = false;
                    break;
            }

            if (needBlock) {
                new ReceivePushTask(context).execute(pushNumber);

                // The MMS history record stores a fixed resource string as its body, not message
                // content, and has no reason set.
                if (mCurrentLogAction == 0
                        || mCurrentLogAction == 2) {
                    LogEntry entry = new LogEntry();
                    entry.mBody = context.getString(R.string.mms_message);
                    entry.mNumber = pushNumber;
                    entry.mType = 2;
                    entry.mCreated = TimeUtils.getTime();
                    DbHelper.getInstance(context).addHistory(entry);
                }
                NotificationHelper.addNotification(context, mCurrentBlockActionString, pushNumber);
                config.setActivePage(2);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the PDUs from the intent and assembles the body. It runs getAction on the sender and
     * then the keyword list. A blocked message is stopped, logged, notified, optionally answered
     * and queued for deletion; any throwable is only logged.
     */
    private void handleSMSReceived(Context context, Intent intent) {
        try {
            SmsMessage[] messages = SmsPopupUtils.getMessagesFromIntent(intent);
            if (messages == null || messages.length <= 0) {
                return;
            }

            // The first part supplies the sender addresses and the message class for the whole
            // message.
            SmsMessage sms = messages[0];
            String address = sms.getDisplayOriginatingAddress();
            String originatingAddress = sms.getOriginatingAddress();

            // class 0 messages are meant to be shown directly, not saved; leave them alone
            SmsMessage.MessageClass messageClass = sms.getMessageClass();
            if (messageClass == SmsMessage.MessageClass.CLASS_0) {
                return;
            }

            // for normal plain text messages
            String body = "";
            try {
                // Example: a long text split into three PDUs is rebuilt by appending the bodies of
                // parts 0, 1 and 2 in order. A single PDU or a replace message uses the first
                // part's body.
                if (messages.length == 1 || sms.isReplace()) {
                    body = sms.getDisplayMessageBody();
                } else {
                    // join the parts of a multipart message
                    StringBuilder bodyText = new StringBuilder();
                    for (int i = 0; i < messages.length; i++) {
                        bodyText.append(messages[i].getDisplayMessageBody());
                    }
                    body = bodyText.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (body == null) return;
            // Keeps the body as received for the delete query, because body itself may be
            // lower-cased below for keyword matching.
            final String smsBody = body;

            // Empty strings keep getAction and the delete query free of nulls. An empty
            // originating address makes getAction apply the private-number rule.
            originatingAddress = originatingAddress == null ? "" : originatingAddress;
            address = address == null ? "" : address;

            // Messages matched by this brand-specific check are left alone: they are never
            // blocked, logged or deleted.
            if (isSprintVisualVoicemail(body)) {
                return;
            }

            Config cfg = Config.getInstance(context);
            if (!cfg.mEnable) return;

            // The originating address is the main sender for every rule. The display address is
            // only an extra candidate in the whitelist and pattern checks.
            getAction(context, cfg, originatingAddress, address);
            // block actions 1, 2 and 5 block the message
            boolean needBlock;
            switch (mCurrentBlockAction) {
                case 1:
                case 2:
                case 5:
                    needBlock = true;
                    break;
                default:
                    needBlock = false;
                    break;
            }

            // Keywords are consulted only when the sender rules did not block and the body is not
            // empty. The first matching keyword wins. A match sets the log action and reason but
            // leaves mCurrentBlockAction as getAction set it.
            if (!needBlock && !TextUtils.isEmpty(body)) {
                // Only the body is lower-cased, so a keyword containing upper-case letters can
                // never match.
                body = body.toLowerCase();
                for (Keyword keyword : cfg.mKeywords.keywords) {
                    if (TextUtils.isEmpty(keyword.word)) {
                        continue;
                    }

                    // option 1 is a plain "contains" match, anything else is a regex
                    if (keyword.option != 1) {
                        try {
                            // Regex keywords must match the whole body. The pattern win matches
                            // only a body that is exactly win, while .*win.* matches it anywhere.
                            if (Pattern.matches(keyword.word, body)) {
                                mCurrentLogAction = keyword.logOption;
                                mCurrentBlockActionString = context.getString(R.string.matched_keyword_, keyword.word);
                                needBlock = true;
                                break;
                            }
                        } catch (Throwable e) {
                        }
                    } else if (body.contains(keyword.word)) {
                        mCurrentLogAction = keyword.logOption;
                        mCurrentBlockActionString = context.getString(R.string.matched_keyword_, keyword.word);
                        needBlock = true;
                        break;
                    }
                }
            }

            if (needBlock) {
                cfg.setActivePage(2);

                // Stops this ordered SMS broadcast from reaching lower-priority receivers and
                // clears its result data.
                abortBroadcast();
                setResultData(null);

                if (mCurrentLogAction == 0
                        || mCurrentLogAction == 2) {
                    LogEntry entry = new LogEntry();
                    entry.mBody = body;
                    entry.mNumber = originatingAddress;
                    entry.mType = 2;
                    entry.mCreated = TimeUtils.getTime();
                    entry.mReason = mCurrentBlockActionString;
                    // SMS history goes through PhoneReceiver.addHistory and records the reason
                    // string, unlike the MMS path, which writes directly through DbHelper.
                    PhoneReceiver.addHistory(context, entry);
                }
                NotificationHelper.addNotification(context, mCurrentBlockActionString, originatingAddress);

                // The configured reply text and flag are passed on to PhoneReceiver.sendSMS
                // unchanged.
                PhoneReceiver.sendSMS(context, cfg, originatingAddress, cfg.mSMSNotificationMsg, cfg.mIsSMSNotificationSMS);

                // Deletion runs off the main thread and retries, since the message may not be in
                // the provider yet when the broadcast arrives.
                new DeleteBlockedSMS(context).execute(originatingAddress, smsBody);
            }
        } catch (Throwable e) {
            Logging.e(e);
        }
    }

    /**
     * Removes a blocked SMS from the provider by matching the sender and the exact body as
     * received, retrying until a row is deleted.
     */
    private class DeleteBlockedSMS extends AsyncTask<String, Void, Void> {
        private Context mContext;

        public DeleteBlockedSMS(Context context) {
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(String... params) {
            handleSMS(mContext, params[0], params[1]);
            return null;
        }

        private void handleSMS(Context context, String number, String body) {
            try {
                //delay for provider
                boolean deleted = false;
                int retries = 0;
                // At most 8 attempts, one second apart, so a message not stored within about eight
                // seconds stays in the provider.
                while (!deleted && retries < 8) {
                    deleted = deleteNewSMS(context, number, body);
                    if (!deleted) {
                        retries++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Logging.e(e);
                        }
                    }
                }
            } catch (Throwable e) {
                Logging.e(e);
            }
        }

        synchronized boolean deleteNewSMS(Context context, String smsNumber, String smsBody) {
            Logging.e("deleteSMS: %s %s", smsNumber, smsBody);

            int deletedRows = 0;
            ContentResolver cr = context.getContentResolver();
            // Before KitKat one delete call removes every matching row. From KitKat on, only the
            // first id returned by the query is deleted through its own URI.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Only messages dated within the last ten minutes qualify (1000 * 60 * 10 = 600000
                // ms before now), so older identical texts from the same sender are kept.
                deletedRows = cr.delete(SMS_CONTENT_URI,
                        "address = ? AND body = ? AND date > ? ",
                        new String[]{
                                smsNumber, smsBody, String.valueOf(TimeUtils.getTime() - 1000 * 60 * 10)
                        });
            } else {
                Cursor cursor = cr.query(SMS_CONTENT_URI,
                        new String[]{BaseColumns._ID},
                        "address = ? AND body = ? AND date > ? ",
                        new String[]{
                                smsNumber, smsBody, String.valueOf(TimeUtils.getTime() - 1000 * 60 * 10)
                        },
                        null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(0);
                        deletedRows += cr.delete(Uri.withAppendedPath(SMS_CONTENT_URI, "" + id), null, null);
                    }
                } catch (Throwable e) {
                } finally {
                    DbHelper.tryCloseCursor(cursor);
                }
            }
            return deletedRows > 0;
        }
    }

    /**
     * Removes a blocked MMS. It scans unread inbox MMS ids, and for each one whose address table
     * contains the sender, it deletes that address row and then the message. It retries on the
     * same schedule as the SMS task.
     */
    private class ReceivePushTask extends AsyncTask<String, Void, Void> {
        private Context mContext;

        public ReceivePushTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(String... params) {
            handleMms(mContext, params[0]);
            return null;
        }

        private void handleMms(Context context, String from) {
            try {
                // delay for provider
                boolean deleted = false;
                int retries = 0;
                while (!deleted && retries < 8) {
                    deleted = deleteNewMMS(context, from);
                    if (!deleted) {
                        retries++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }

        /**
         * A removed address row is the only test deleteNewMMS uses to decide that a message id
         * belongs to the blocked sender.
         */
        synchronized boolean deleteAddr(Context context, String from, long id) {
            ContentResolver contentResolver = context.getContentResolver();

            Uri uriAddr = Uri.parse("content://mms/" + id + "/addr");
            String where = "address = ?";
            String[] selectionArgs = new String[]{from};
            boolean deleted = contentResolver.delete(uriAddr, where, selectionArgs) > 0;

            return deleted;
        }

        synchronized void deletePDU(Context context, long id) {
            ContentResolver contentResolver = context.getContentResolver();
            String where = BaseColumns._ID + " = ? ";
            String[] selectionArgs = new String[]{id + ""};
            contentResolver.delete(MMS_INBOX_CONTENT_URI, where, selectionArgs);

        }

        boolean deleteNewMMS(Context context, String from) {
            synchronized (this) {
                boolean result = false;

                // Passing 0L excludes no thread, so every unread inbox MMS is a candidate.
                ArrayList<Long> ids = getIdsForNewMms(context, 0L);
                for (long id : ids) {
                    if (deleteAddr(context, from, id)) {
                        deletePDU(context, id);
                        result = true;
                    }
                }
                return result;
            }
        }

        ArrayList<Long> getIdsForNewMms(Context context, long exceptThreadId) {

            synchronized (this) {
                String where;
                String[] selectionArgs;

                String columnID = BaseColumns._ID;
                String columnRead = Telephony.Mms.READ;
                String columnThreadID = Telephony.Mms.THREAD_ID;
                String sortOrder = Telephony.Mms.DATE + " DESC";

                // A positive thread id excludes that thread from the scan; results are ordered
                // newest first.
                if (exceptThreadId > 0L) {
                    where = columnRead + "=0 and " + columnThreadID + " != ?";
                    selectionArgs = new String[]{String.valueOf(exceptThreadId)};
                } else {
                    where = columnRead + "=0";
                    selectionArgs = null;
                }
                Cursor cursor = context.getContentResolver().query(MMS_INBOX_CONTENT_URI,
                        new String[]{columnID},
                        where,
                        selectionArgs,
                        sortOrder);

                ArrayList<Long> arrayList = new ArrayList<Long>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        arrayList.add(cursor.getLong(0));
                    } while (cursor.moveToNext());
                }
                DbHelper.tryCloseCursor(cursor);
                return arrayList;
            }
        }
    }

    /**
     * Returns true only when Build.BRAND equals the lower-case literal below and the trimmed body
     * starts with //ANDROID:.
     */
    private boolean isSprintVisualVoicemail(String body) {
        if (!"sprint".equals(Build.BRAND)) {
            return false;
        }

        if (body != null && body.trim().startsWith("//ANDROID:")) {
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String realtype = intent.getType();
        // Nothing is handled unless the app reports SMS support. MMS pushes are recognised by the
        // WAP push action together with the MMS MIME type, and they are skipped when MMS blocking
        // is off.
        if (BlacklistBaseApp.supportSMS(context)) {
            if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
                handleSMSReceived(context, intent);
            } else if (Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(action)
                    && "application/vnd.wap.mms-message".equals(realtype)) {
                Config cfg = Config.getInstance(context);
                if (!cfg.mBlockMMS) return;
                handleMMSReceived(context, intent);
            }
        }
    }

}
