/*
 * Runs spam reports end to end. Call-log rows appear in the recent list, report() picks one
 * through RecentFragment's context-menu handler and ContactOptionActivity19, and run() executes
 * the SendReportService intent that saving started. Results are read back from the blacklist table
 * through row(), and ReportServer collects the reports that arrived. The first report is made with
 * no server listening, so it fails and is kept; the test then starts the server, and restarting
 * main queues the batch resend.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;

import com.mivavan.blacklist.activity.ContactOptionActivity19;
import com.mivavan.blacklist.activity.MainActivity;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.fragment.RecentFragment;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.service.SendReportService;
import com.mivavan.blacklist.stub.ReportServer;

import org.dalritro.app.blacklist.R;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Spam reports from the recent list, sent by SendReportService to the stand-in report server. */
public class SpamReportTest extends AppTestBase {
    private ReportServer server;

    @After
    public void stopServer() {
        // The server starts partway through the test, so it can still be null here.
        if (server != null) server.stop();
    }

    /** Starts the main screen, which queues the batch resend of failed reports. */
    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Reports row POSITION of the recent list as spam, as the context menu and option screen do. */
    private Intent report(MainActivity main, int position, String reason) {
        // Sends the menu selection to every RecentFragment; the menu info has a null view and id
        // 0, so only the position is meaningful.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof RecentFragment)
                f.onContextItemSelected(menuItem(R.id.menu_last_no_add_blacklist, new AdapterContextMenuInfo(null, position, 0)));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactOptionActivity19.class.getName(), open.getComponent().getClassName());
        Activity option = Robolectric.buildActivity(ContactOptionActivity19.class, open).setup().get();
        option.findViewById(R.id.cb_isSpam).performClick();
        ((EditText) option.findViewById(R.id.text_reason)).setText(reason);
        option.findViewById(R.id.btn_save).performClick();
        // Taken to be the report intent that saving queued.
        return shadowOf(app).getNextStartedService();
    }

    private static void run(Intent intent) {
        // Starts the service with flags 0 and startId 1. Its work runs on its own looper, read by
        // reflection from the field "mServiceLooper" and idled so the report finishes before run
        // returns.
        SendReportService service = Robolectric.buildService(SendReportService.class, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    private BlackListEntry row(String number) {
        for (BlackListEntry e : DbHelper.getInstance(app).queryBlackList(null, null))
            if (e.number.replaceAll("\\D", "").endsWith(number)) return e;
        throw new AssertionError(number);
    }

    private void call(String number, long date) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("date", date);
        // Type 1 rows; the first call is a minute newer, and the test expects it at position 0 of
        // the recent list.
        v.put("type", 1);
        callLog.db.insert("calls", null, v);
    }

    @Test
    public void failedReportIsStoredAndRetriedOnNextStartWhileNewReportsAreSent() throws Exception {
        long now = System.currentTimeMillis();
        call("+12025550123", now);
        call("+13125550188", now - 60000);

        MainActivity main = startMain();
        // Clears services queued by startup, so the next started service is the report.
        shadowOf(app).clearStartedServices();
        Intent failing = report(main, 0, "robocalls");
        assertEquals("ACTION_SEND_REPORT", failing.getAction());
        run(failing);
        // The failed report is stored as failed, and the entry is not yet marked as spam.
        assertEquals(1, row("2025550123").isReportFail);
        assertEquals(0, row("2025550123").isSpam);

        server = new ReportServer();
        server.start(80);
        main = startMain();
        Intent batch = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_SEND_BATCH_REPORT", batch.getAction());
        assertEquals(SendReportService.class.getName(), batch.getComponent().getClassName());

        // The new report is sent before the batch runs, so the server receives it first.
        run(report(main, 1, "scam"));
        assertEquals(1, row("3125550188").isSpam);
        assertEquals(0, row("3125550188").isReportFail);
        run(batch);
        assertEquals(1, row("2025550123").isSpam);
        assertEquals(0, row("2025550123").isReportFail);

        List<JSONObject> got = server.reports;
        assertEquals(2, got.size());
        assertEquals(row("3125550188").number, got.get(0).getString("number"));
        assertEquals("scam", got.get(0).getString("reason"));
        // The report that carries the typed reason is expected to send reasonId 10.
        assertEquals(10, got.get(0).getInt("reasonId"));
        assertEquals(row("2025550123").number, got.get(1).getString("number"));
        assertEquals("robocalls", got.get(1).getString("reason"));
    }
}
