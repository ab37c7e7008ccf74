/*
 * Seeds the blocked log, opens WrappedMainActivity on page 2 so its LogFragment shows, and checks
 * that the list groups entries by number, shows 20 groups first and loads the rest when scrolled
 * to the end. It then restores one group back into the SMS and call-log providers and deletes a
 * multi-selection, each after a confirm dialog. After each step it checks both the group count in
 * DbHelper and the rows visible in the ListView.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.blacklist.activity.WrappedMainActivity;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.fragment.LogFragment;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The blocked-logs tab, one row per number, read in pages of 20; restore and delete. */
public class BlockedLogsTest extends AppTestBase {

    private static int rows(ListView lv) {
        // The footer (the page-loading row) is not a log row, so it is subtracted.
        return lv.getCount() - lv.getFooterViewsCount();
    }

    private static void confirm() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String first(SqlProvider p, String sql) {
        Cursor c = p.db.rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    private int groups() {
        Cursor c = DbHelper.getInstance(app).getLogGroupCursor(null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void pagedGroupedListRestoresOneAndDeletesSelected() {
        long now = System.currentTimeMillis();
        // Twenty-five numbers, each with one SMS (type 2) a minute apart, with the newest first.
        for (int i = 0; i < 25; i++) log("+3161234" + (1000 + i), 2, now - i * 60_000L, "text " + i);
        // Adding a call to the newest number gives that group two entries; row 0's title ends with
        // " (2)".
        log("+31612341000", 1, now - 30_000, null);
        Config.getInstance(app).setActivePage(2);

        AppCompatActivity main = Robolectric.buildActivity(WrappedMainActivity.class).setup().get();
        idle();
        LogFragment f = null;
        for (Fragment x : main.getSupportFragmentManager().getFragments())
            if (x instanceof LogFragment) f = (LogFragment) x;
        ListView lv = f.getView().findViewById(R.id.listview);
        assertEquals(20, rows(lv));
        TextView title = lv.getAdapter().getView(0, null, lv).findViewById(R.id.text_number);
        assertTrue(title.getText().toString().endsWith(" (2)"));

        lv.smoothScrollToPosition(lv.getCount() - 1);
        // Three seconds of looper time let the scroll finish and the next page load, bringing the
        // rows to 25.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(25, rows(lv));

        // Restoring row 0 writes both entries of its group back: one SMS, stored with type 1, and
        // one call, stored with type 3.
        f.onContextItemSelected(menuItem(R.id.menu_restore_all, new AdapterContextMenuInfo(null, 0, 0)));
        confirm();
        assertEquals(1, callLog.count("calls"));
        assertEquals(1, sms.count("sms"));
        assertEquals("+31612341000|text 0|1", first(sms, "select address||'|'||body||'|'||type from sms"));
        assertEquals("+31612341000|3", first(callLog, "select number||'|'||type from calls"));
        assertEquals(24, groups());
        // After the restore the list reloads to its first page of 20, even though 24 groups
        // remain.
        assertEquals(20, rows(lv));

        f.onContextItemSelected(menuItem(R.id.menu_select_log, new AdapterContextMenuInfo(null, 0, 0)));
        idle();
        // In select mode, tapping position 1 adds a second group to the selection that the context
        // item began with row 0.
        lv.performItemClick(null, 1, 0);
        for (ActionMenuView v : find(main.getWindow().getDecorView(), ActionMenuView.class))
            if (v.getMenu().findItem(R.id.menu_delete_log) != null) v.getMenu().performIdentifierAction(R.id.menu_delete_log, 0);
        confirm();
        assertEquals(22, groups());
        // Two groups are deleted (24 to 22), and the loaded page drops from 20 to 18 rows without
        // refilling.
        assertEquals(18, rows(lv));
    }
}
