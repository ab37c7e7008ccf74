/*
 * Drives MainActivity's add button under Robolectric to add blacklist entries from the contacts
 * picker, the call-log picker and the typed-number form, then checks the reloaded list on screen
 * and what Config reads back after resetStatics. The helpers chain together: choose taps the
 * floating button and an item of the newest alert dialog, pick also builds the WrapperActivity
 * that choice started and keeps its controller in picker, and type fills and submits the
 * typed-number form. The second test checks pattern validation, skipping of a repeated pattern,
 * the match spinner locked until setPro, and the permission request that comes before the call-log
 * picker.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivavan.about.ui.WrapperActivity;
import com.mivavan.blacklist.activity.MainActivity;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.model.BlackListEntry;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Adding to the blacklist through the main screen's add button: contacts, call log, typed. */
public class BlacklistAddTest extends AppTestBase {
    /**
     * Kept so a test can pause and resume MainActivity, which is what makes it show entries added
     * by a picker.
     */
    private ActivityController<MainActivity> main;
    /**
     * Holds the most recently built picker; the first test destroys it to check that the contacts
     * cursor gets closed.
     */
    private ActivityController<WrapperActivity> picker;

    private void openMain() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    /** Taps the add button and picks the way to add. */
    private void choose(int which) {
        find(main.get().getWindow().getDecorView(), FloatingActionButton.class).get(0).performClick();
        // Dialog items as the tests use them: 0 opens the contacts picker, 1 the call-log picker
        // and 2 the typed-number form.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** Chooses the way to add and opens the picker screen that starts. */
    private Activity pick(int which) {
        choose(which);
        // getNextStartedActivity consumes the intent, so each pick sees only the screen its own
        // choice started.
        Intent i = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WrapperActivity.class.getName(), i.getComponent().getClassName());
        picker = Robolectric.buildActivity(WrapperActivity.class, i).setup();
        return picker.get();
    }

    private static RecyclerView rows(Activity a) {
        RecyclerView rv = find(a.getWindow().getDecorView(), RecyclerView.class).get(0);
        return laidOut(rv);
    }

    private static String text1(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    private Activity type(String number, int match) {
        // The match argument is a spinner position, and it is stored unchanged as the entry's
        // match (position 4 is later read back as match 4).
        Activity a = pick(2);
        ((EditText) a.findViewById(R.id.edit_number)).setText(number);
        ((Spinner) a.findViewById(R.id.spn_match_option)).setSelection(match);
        a.findViewById(R.id.btn_add).performClick();
        return a;
    }

    @Test
    public void addsFromContactsCallLogAndTypedNumber() throws Exception {
        contacts(new String[]{"_id", "display_name", "data1", "data2"},
                new Object[]{1L, "Alice", "+31611111111", 2}, new Object[]{2L, "Bob", "+31622222222", 2});
        // The call log holds two calls from one number and one call without a name; the picker
        // shows two rows, so repeated numbers are merged into one row.
        callLog.db.execSQL("insert into calls(name, number, type, date) values ('Carol', '+31205550000', 1, 3),"
                + " ('Carol', '+31205550000', 1, 2), (null, '+31306660000', 1, 1)");
        openMain();

        Activity contactsPicker = pick(0);
        ListView lv = find(contactsPicker.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(2, lv.getCount());
        // Position 1 is the second contact; the stored entry for it has that contact's name and
        // number.
        lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
        assertTrue(contactsPicker.isFinishing());
        Cursor contactRows = ((CursorAdapter) lv.getAdapter()).getCursor();
        picker.pause().stop().destroy();
        // Tearing the picker down has to close the cursor behind the list adapter.
        assertTrue(contactRows.isClosed());

        Activity callPicker = pick(1);
        RecyclerView callRows = rows(callPicker);
        assertEquals(2, callRows.getChildCount());
        // Row 1 is the nameless caller, which is stored as the second-newest entry.
        callRows.getChildAt(1).performClick();
        assertTrue(callPicker.isFinishing());

        // The spaces around the number are trimmed: the stored number has none, and its match is 0
        // from spinner position 0.
        assertTrue(type(" +31641600986 ", 0).isFinishing());

        // Pausing and resuming makes MainActivity rebuild its list with the three new entries.
        main.pause().resume();
        RecyclerView list = rows(main.get());
        // Five rows for three entries: the first two rows are not entries, so entries start at
        // index 2.
        assertEquals(5, list.getChildCount());
        // The screen lists the oldest addition first, while the stored list puts the newest at
        // index 0.
        assertTrue(text1(list.getChildAt(2)).startsWith("Bob ["));

        // Reading Config again after the reset shows what was persisted, not just the in-memory
        // list.
        resetStatics();
        List<BlackListEntry> stored = Config.getInstance(app).mBlacklist.contacts;
        assertEquals(3, stored.size());
        assertEquals("Bob +31622222222", stored.get(2).name + " " + stored.get(2).number);
        assertEquals("+31306660000", stored.get(1).number);
        assertEquals("+31641600986 0", stored.get(0).number + " " + stored.get(0).match);
    }

    @Test
    public void patternsAreCheckedDuplicatesSkippedAndPickersWaitForPermission() throws Exception {
        openMain();
        // Until setPro is called, the match spinner on the typed-number form is disabled.
        assertFalse(pick(2).findViewById(R.id.spn_match_option).isEnabled());
        setPro();

        // "[0-9" is not a valid regex, so the form stays open and shows the invalid-pattern toast.
        Activity bad = type("[0-9", 4);
        assertFalse(bad.isFinishing());
        assertEquals(app.getString(R.string.pattern_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(type("^\\+3164.*", 4).isFinishing());
        // The same text with another match still closes the form, but nothing new is stored: the
        // list keeps one entry, and its match is 4.
        assertTrue(type("^\\+3164.*", 0).isFinishing());
        main.pause().resume();
        // A pattern row shows the pattern alone, with no bracketed suffix.
        assertEquals("^\\+3164.*", text1(rows(main.get()).getChildAt(2)));

        resetStatics();
        List<BlackListEntry> stored = Config.getInstance(app).mBlacklist.contacts;
        assertEquals(1, stored.size());
        assertEquals(4, stored.get(0).match);

        // With READ_CALL_LOG denied, choosing the call log first starts the system permission
        // request, not the picker.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        choose(1);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main.get()).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALL_LOG, asked.requestedPermissions[0]);
        // Once the grant is reported, MainActivity starts the picker, and its "t" extra holds the
        // title of the chosen option.
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getResources().getStringArray(R.array.blacklist_add_options)[1],
                shadowOf(main.get()).getNextStartedActivity().getStringExtra("t"));
    }
}
