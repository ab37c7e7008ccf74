/*
 * Sends spam reports to a web service on the IntentService worker thread and records the outcome
 * in the blacklist store. onHandleIntent reads the report preference. When reporting is off, it
 * only stores the passed entry. Otherwise it dispatches on the action, either to a single report
 * of the passed entry or to a batch resend of the entries the database marks as failed. Both paths
 * serialize, post and parse the reply into a ResultEntry, treat code 0 as success, and update
 * entries through the shared Config blacklist.
 */
package com.mivavan.blacklist.service;

import android.app.IntentService;
import android.content.Intent;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.ResultEntry;
import com.mivavan.blacklist.util.WebServiceUtils;
import com.mivavan.util.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.dalritro.app.blacklist.R;

public class SendReportService extends IntentService {
    public SendReportService() {
        super("SendReportService");
    }

    /**
     * Resends entries whose earlier report failed. On success each entry is set to isReportFail 0
     * and isSpam 1 and updated in place. On failure nothing changes and no broadcast is sent, so
     * the entries stay flagged for the next batch run.
     */
    private void sendBatchReport(String url, ArrayList<BlackListEntry> reportFailBlacklists) {
        if (reportFailBlacklists == null || reportFailBlacklists.size() == 0) {
            return;
        }
        String content = WebServiceUtils.convertBlackEntriesToSentString(reportFailBlacklists);
        // Stays null when sending or parsing throws an IOException, which the check below treats
        // the same as a rejected report.
        ResultEntry result = null;
        try {
            String reportResult = WebServiceUtils.send(url, content);
            result = WebServiceUtils.convertJsonToResultEntry(reportResult);
        } catch (IOException e) {
        }
        // result code 0 means the server accepted the report
        if (result != null && result.code == 0) {
            Config config = Config.getInstance(this);
            for (BlackListEntry entry : reportFailBlacklists) {
                entry.isReportFail = 0;
                entry.isSpam = 1;
                config.mBlacklist.updateBlackListEntry(entry);
            }
            sendBroadcast(new Intent("ACTION_REPORT_SPAM_RESULT"));
        }

    }

    /**
     * Unlike the batch path, the entry is inserted whatever the outcome. Code 0 marks it isSpam.
     * Anything else, including a thrown error or a null result, marks it isReportFail so a later
     * ACTION_SEND_BATCH_REPORT picks it up. The broadcast is sent in both cases.
     */
    private void sendReport(String url, BlackListEntry entry) {
        if (entry == null) {
            return;
        }
        String content = WebServiceUtils.convertBlackEntryToSentString(entry);
        ResultEntry result = null;
        try {
            String reportResult = WebServiceUtils.send(url, content);
            result = WebServiceUtils.convertJsonToResultEntry(reportResult);
        } catch (Throwable e) {
        }
        if (result != null && result.code == 0) {
            entry.isSpam = 1;
        } else {
            entry.isReportFail = 1;
        }
        Config config = Config.getInstance(this);
        config.mBlacklist.insertBlackListEntry(entry);
        sendBroadcast(new Intent("ACTION_REPORT_SPAM_RESULT"));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Defaults to true when the preference has never been stored.
        boolean isReportEnable
                = PrefUtils.getBoolean(this, getString(R.string.key_report_spam), true);
        if (!isReportEnable) {
            // Not reported, but the entry the option screen handed over still has to be stored.
            BlackListEntry entry = intent.getParcelableExtra("ENTRY");
            if (entry != null) {
                Config.getInstance(this).mBlacklist.insertBlackListEntry(entry);
            }
            return;
        }
        String action = intent.getAction();
        if ("ACTION_SEND_REPORT".equals(action)) {
            BlackListEntry blackListEntry = intent.getParcelableExtra("ENTRY");
            sendReport("http://report.example/v1/report?", blackListEntry);
        } else if ("ACTION_SEND_BATCH_REPORT".equals(action)){
            DbHelper dbHelper = DbHelper.getInstance(this);
            // An empty or null list makes sendBatchReport return before any network call.
            ArrayList<BlackListEntry> failReportBlacklist = dbHelper.queryReportFailBlackList();
            sendBatchReport("http://report.example/v1/reports?", failReportBlacklist);
        }
    }
}
