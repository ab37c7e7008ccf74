/*
 * Checks the two contact option screens, which show an entry's stored action, log and match codes
 * as a call button group, an SMS button group and two spinners, and save the choice back. The
 * intent's type extra picks what is edited: 3 with POSITION opens a blacklist entry, while 2 and 1
 * edit Config's private- and unknown-number codes. ContactOptionActivity pairs call and SMS
 * buttons into six action codes. ContactOptionActivity19 folds codes together, so a plain open and
 * save rewrites them.
 */
package com.mivavan.blacklist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.mivavan.blacklist.AppTestBase;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.view.ButtonGroup;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Stored action, log and match codes shown on the option screens and saved back from them. */
public class ActionCodesTest extends AppTestBase {
    private static final int RINGER = R.id.btn_turnoff_ringer, END = R.id.btn_endcall, PASS = R.id.btn_not_block;
    private static final int BLOCK = R.id.btn_blockSMS, KEEP = R.id.btn_not_block_sms;

    /** Entries with actions 1 to 6, logs 1 2 3 0 1 2 and matches -1 to 4. */
    private void addEntries() {
        Config c = Config.getInstance(app);
        for (int a = 1; a <= 6; a++) {
            BlackListEntry e = new BlackListEntry("n" + a, "555000" + a);
            e.action = a; e.actionLog = a % 4; e.match = a - 2;
            c.mBlacklist.addBlackListEntry(e);
        }
    }

    /**
     * setup takes the screen through resume, so the groups and spinners already show the loaded
     * codes when they are read.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> cls, int type, int position) {
        Intent i = new Intent(app, cls).setAction("ACTION_CALL_FROM_BLACK_LIST").putExtra("type", type).putExtra("POSITION", position);
        return Robolectric.buildActivity(cls, i).setup();
    }

    private static int selected(Activity a, int group) {
        return ((ButtonGroup) a.findViewById(group)).getSelectedId();
    }

    private static Spinner spinner(Activity a, int id) {
        return (Spinner) a.findViewById(id);
    }

    /**
     * Asserting isFinishing after the click confirms the screen accepted the save and closed.
     */
    private static void save(Activity a) {
        a.findViewById(R.id.btn_save).performClick();
        assertTrue(a.isFinishing());
    }

    /** action/log/match of each stored entry, oldest first. */
    private String stored() {
        List<BlackListEntry> list = DbHelper.getInstance(app).queryBlackList(null, null);
        StringBuilder sb = new StringBuilder();
        // The loop runs backwards over the query result to read oldest first, so the first entry
        // added lines up with POSITION 0.
        for (int i = list.size() - 1; i >= 0; i--)
            sb.append(list.get(i).action).append('/').append(list.get(i).actionLog).append('/').append(list.get(i).match).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void fullScreenShowsEachCodeAndSavesItBack() throws Exception {
        setPro();
        setDefaultSms();
        addEntries();
        // Stored actions 1 to 6 map to call and SMS buttons: 1 ringer and block, 2 end call and
        // block, 3 ringer and keep, 4 end call and keep, 5 pass and block, 6 pass and keep.
        int[][] pairs = {{RINGER, BLOCK}, {END, BLOCK}, {RINGER, KEEP}, {END, KEEP}, {PASS, BLOCK}, {PASS, KEEP}};
        for (int p = 0; p < 6; p++) {
            Activity a = open(ContactOptionActivity.class, 3, p).get();
            assertEquals(pairs[p][0], selected(a, R.id.buttonGroupCall));
            assertEquals(pairs[p][1], selected(a, R.id.buttonGroupSMS));
            // The log spinner position equals the stored log code: (p + 1) % 4 is the actionLog of
            // entry p + 1.
            assertEquals((p + 1) % 4, spinner(a, R.id.spn_log_option).getSelectedItemPosition());
            // Match -1 and match 0 both show position 0, yet the unchanged save below writes -1
            // back.
            assertEquals(Math.max(p - 1, 0), spinner(a, R.id.spn_match_option).getSelectedItemPosition());
            save(a);
        }
        assertEquals("1/1/-1 2/2/0 3/3/1 4/0/2 5/1/3 6/2/4", stored());

        Activity a = open(ContactOptionActivity.class, 3, 0).get();
        // End call with keep becomes action 4; on the second entry, pass with its existing block
        // becomes 5.
        a.findViewById(END).performClick();
        a.findViewById(KEEP).performClick();
        spinner(a, R.id.spn_log_option).setSelection(2);
        spinner(a, R.id.spn_match_option).setSelection(3);
        save(a);
        a = open(ContactOptionActivity.class, 3, 1).get();
        a.findViewById(PASS).performClick();
        spinner(a, R.id.spn_match_option).setSelection(1);
        save(a);
        assertEquals("4/2/-1 5/2/1 3/3/1 4/0/2 5/1/3 6/2/4", stored());
        // Type 4 screens opened with no ENTRY extra save without adding an entry, on both screens.
        save(open(ContactOptionActivity.class, 4, -1).get());
        save(open(ContactOptionActivity19.class, 4, -1).get());
        assertEquals(6, DbHelper.getInstance(app).queryBlackList(null, null).size());

        Config.getInstance(app).mBlockPrivateNumber = 5;
        Config.getInstance(app).mLogPrivateNumber = 2;
        // Private-number code 5 shows as pass, and log code 2 shows as position 2.
        ActivityController<ContactOptionActivity> c = open(ContactOptionActivity.class, 2, -1);
        a = c.get();
        assertEquals(PASS, selected(a, R.id.buttonGroupCall));
        assertEquals(2, spinner(a, R.id.spn_log_option).getSelectedItemPosition());
        a.findViewById(RINGER).performClick();
        spinner(a, R.id.spn_log_option).setSelection(3);
        save(a);
        // After pausing and clearing Config's static instance, getInstance loads again, and 1/3
        // shows that ringer and log position 3 were stored.
        c.pause();
        setStatic(Config.class, "instance", null);
        assertEquals("1/3", Config.getInstance(app).mBlockPrivateNumber + "/" + Config.getInstance(app).mLogPrivateNumber);
    }

    @Test
    public void screenWithoutSmsSupportMapsCodesItsOwnWay() throws Exception {
        setPro();
        addEntries();
        // On this screen actions 1, 3 and 5 show ringer, 2 and 4 show end call, and 6 shows pass;
        // only log code 3 shows position 1, the rest position 0.
        int[] call = {RINGER, END, RINGER, END, RINGER, PASS};
        for (int p = 0; p < 6; p++) {
            Activity a = open(ContactOptionActivity19.class, 3, p).get();
            assertEquals(call[p], selected(a, R.id.buttonGroupCall));
            assertEquals(p == 2 ? 1 : 0, spinner(a, R.id.spn_log_option).getSelectedItemPosition());
            save(a);
        }
        // Saving unchanged rewrites ringer as 3, end call as 4 and every log code but 3 as 1;
        // match codes are untouched.
        assertEquals("3/1/-1 4/1/0 3/3/1 4/1/2 3/1/3 6/1/4", stored());

        Activity a = open(ContactOptionActivity19.class, 3, 0).get();
        a.findViewById(PASS).performClick();
        spinner(a, R.id.spn_log_option).setSelection(1);
        save(a);
        // Pass with log position 1 is stored as 6/3.
        assertEquals("6/3/-1", stored().substring(0, 6));

        // Adding from ACTION_CALL_FROM_RECENT with an ENTRY extra appends the entry; left on its
        // shown call choice, it saves action 4 with match -1.
        Intent add = new Intent(app, ContactOptionActivity19.class).setAction("ACTION_CALL_FROM_RECENT").putExtra("type", 4)
                .putExtra("ENTRY", new BlackListEntry("New", "5559999"));
        a = Robolectric.buildActivity(ContactOptionActivity19.class, add).setup().get();
        spinner(a, R.id.spn_log_option).setSelection(1);
        save(a);
        assertTrue(stored().endsWith(" 4/3/-1"));

        Config.getInstance(app).mBlockUnknownNumber = 2;
        ActivityController<ContactOptionActivity19> c = open(ContactOptionActivity19.class, 1, -1);
        a = c.get();
        // Unknown-number code 2 shows as end call; pass with log position 1 reloads as 6/3.
        assertEquals(END, selected(a, R.id.buttonGroupCall));
        a.findViewById(PASS).performClick();
        spinner(a, R.id.spn_log_option).setSelection(1);
        save(a);
        c.pause();
        setStatic(Config.class, "instance", null);
        assertEquals("6/3", Config.getInstance(app).mBlockUnknownNumber + "/" + Config.getInstance(app).mLogUnknownNumber);
    }
}
