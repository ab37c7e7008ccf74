/*
 * Opens the option screens launched from the rows of MainActivity's blacklist, saves choices and
 * checks the row subtitles and the values Config reads back after resetStatics. Row 0 holds the
 * options for unknown numbers, row 1 those for private numbers, and rows from 2 on the entries,
 * oldest first. When setDefaultSms has been called the rows open ContactOptionActivity, which has
 * both call and SMS buttons; otherwise they open ContactOptionActivity19, which saves call options
 * only. The two screens map the log spinner to different stored values, as the assertions show.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivavan.blacklist.activity.ContactOptionActivity;
import com.mivavan.blacklist.activity.ContactOptionActivity19;
import com.mivavan.blacklist.activity.MainActivity;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.model.BlackListEntry;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The option screens opened from the blacklist rows: an entry, unknown and private numbers. */
public class EntryOptionsTest extends AppTestBase {
    private ActivityController<MainActivity> main;

    private void addEntry(String name, String number, int match) {
        BlackListEntry e = new BlackListEntry(name, number);
        e.match = match;
        Config.getInstance(app).mBlacklist.addBlackListEntry(e);
    }

    private RecyclerView list() {
        RecyclerView rv = find(main.get().getWindow().getDecorView(), RecyclerView.class).get(0);
        return laidOut(rv);
    }

    /** Taps the row on the main screen and opens the option screen it starts. */
    private ActivityController<? extends Activity> open(int row, Class<? extends Activity> expected) {
        list().getChildAt(row).performClick();
        Intent i = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(expected, i).setup();
    }

    /** Taps the buttons, picks the log option and saves; the screen closes and is left. */
    private static void save(ActivityController<? extends Activity> c, int log, int... buttons) {
        Activity a = c.get();
        for (int b : buttons) a.findViewById(b).performClick();
        ((Spinner) a.findViewById(R.id.spn_log_option)).setSelection(log);
        a.findViewById(R.id.btn_save).performClick();
        assertTrue(a.isFinishing());
        // RESULT_OK together with finishing is what tells a successful save apart from a refused
        // one.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        c.pause().stop().destroy();
    }

    private String line2(int row) {
        return ((TextView) list().getChildAt(row).findViewById(android.R.id.text2)).getText().toString();
    }

    private String action(int code) {
        // Action codes start at 1, so code 1 is the first string of blacklist_actions.
        return app.getResources().getStringArray(R.array.blacklist_actions)[code - 1];
    }

    @Test
    public void savesEntryUnknownAndPrivateOptions() throws Exception {
        setPro();
        setDefaultSms();
        addEntry("", "+31204440000", 0);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        ActivityController<? extends Activity> entry = open(2, ContactOptionActivity.class);
        ((Spinner) entry.get().findViewById(R.id.spn_match_option)).setSelection(3);
        save(entry, 2, R.id.btn_endcall, R.id.btn_not_block_sms);
        // Row 0, for unknown numbers: no call blocking plus SMS blocking gives action 5 and log 3.
        save(open(0, ContactOptionActivity.class), 3, R.id.btn_not_block, R.id.btn_blockSMS);
        // Row 1, for private numbers: ringer off plus SMS blocking gives action 1 and log 1.
        save(open(1, ContactOptionActivity.class), 1, R.id.btn_turnoff_ringer, R.id.btn_blockSMS);

        main.pause().resume();
        assertEquals(action(5), line2(0));
        assertEquals(action(1), line2(1));
        assertEquals(action(4), line2(2));

        resetStatics();
        Config c = Config.getInstance(app);
        BlackListEntry e = c.mBlacklist.contacts.get(0);
        assertEquals("4 2 3", e.action + " " + e.actionLog + " " + e.match);
        assertEquals("5 3 1 1", c.mBlockUnknownNumber + " " + c.mLogUnknownNumber + " "
                + c.mBlockPrivateNumber + " " + c.mLogPrivateNumber);
    }

    @Test
    public void callOnlyScreenSavesAndRefusesInvalidPattern() throws Exception {
        setPro();
        addEntry("Dave", "+31207770000", -1);
        // "(+31" is stored with plain match 0; it becomes invalid only when chosen as a pattern.
        addEntry("", "(+31", 0);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        ActivityController<? extends Activity> dave = open(2, ContactOptionActivity19.class);
        // This entry's match is -1; its match spinner is disabled even with pro, and the selection
        // below leaves the stored -1 unchanged.
        assertFalse(dave.get().findViewById(R.id.spn_match_option).isEnabled());
        ((Spinner) dave.get().findViewById(R.id.spn_match_option)).setSelection(2);
        // On this screen, no call blocking with log position 1 stores action 6 and log 3.
        save(dave, 1, R.id.btn_not_block);
        // For unknown numbers, log position 0 is stored as LOG_UNKNOWN_NUMBER 1 and end call as 4.
        save(open(0, ContactOptionActivity19.class), 0, R.id.btn_endcall);

        Activity bad = open(3, ContactOptionActivity19.class).get();
        ((Spinner) bad.findViewById(R.id.spn_match_option)).setSelection(4);
        bad.findViewById(R.id.btn_save).performClick();
        assertFalse(bad.isFinishing());

        resetStatics();
        Config c = Config.getInstance(app);
        List<BlackListEntry> stored = c.mBlacklist.contacts;
        assertEquals("(+31 0", stored.get(0).number + " " + stored.get(0).match);
        assertEquals("6 3 -1", stored.get(1).action + " " + stored.get(1).actionLog + " " + stored.get(1).match);
        assertEquals(4, c.mBlockUnknownNumber);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("LOG_UNKNOWN_NUMBER", -1));
    }
}
