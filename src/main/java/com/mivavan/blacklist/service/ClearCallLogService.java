/*
 * Deletes the call log entry of a blocked number once the system has written it. Running on the
 * IntentService worker thread, it checks up to 10 times, 3 seconds apart. Each time it reads only
 * the newest log row, deletes it by _ID when it is marked new and matches the number, and stops on
 * the first successful delete.
 */
package com.mivavan.blacklist.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.util.Logging;

public class ClearCallLogService extends IntentService {

    public ClearCallLogService() {
        super(ClearCallLogService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int count = 0;
        String blockedNumber = intent.getStringExtra("number");
        // Without a number there is nothing to match, so the service does no work.
        if (TextUtils.isEmpty(blockedNumber)) return;

        while (count < 10) {
            count++;

            try {
                // Sleeping comes before each check, so the first look is after about 3 s and the
                // last after about 30 s.
                Thread.sleep(3000);
            } catch (Throwable t) {
                Logging.e(t);
            }

            Cursor c = null;
            try {
                ContentResolver cr = getContentResolver();
                // Rows are sorted newest first and only the first is examined. If another call is
                // logged after the blocked one, the blocked entry is not found.
                c = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
                if (c != null && c.moveToFirst()) {
                    String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                    boolean isNew = c.getInt(c.getColumnIndex(CallLog.Calls.NEW)) == 1;
                    // The number must be equal as text or match under PhoneNumberUtils.compare,
                    // and the entry must still be marked new.
                    if (isNew && (blockedNumber.equals(number) || PhoneNumberUtils.compare(blockedNumber, number))) {

                        int deleted = cr.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ?", new String[]{c.getString(c.getColumnIndex(CallLog.Calls._ID))});
                        // Returns only when a row was actually deleted. Zero deleted rows or an
                        // error lets the loop try again.
                        if (deleted > 0) {
                            return;
                        }
                    }
                }
            } catch (Throwable t) {
                Logging.e(t);
            } finally {
                DbHelper.tryCloseCursor(c);
            }
        }
    }

}
