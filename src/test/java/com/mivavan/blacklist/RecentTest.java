/*
 * Fills the call log and SMS providers with rows, opens the main activity on page 1 and reads the
 * RecentFragment's list through its adapter. The test then sends context menu items straight to
 * the fragment: whitelisting the SMS sender twice, then blacklisting an unknown caller through
 * ContactOptionActivity and trying again. It checks the toasts, the whitelist in memory and in the
 * WHITELIST preference, and the blacklist rows in DbHelper.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.blacklist.activity.ContactOptionActivity;
import com.mivavan.blacklist.activity.WrappedMainActivity;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.fragment.RecentFragment;
import com.mivavan.blacklist.model.BlackListEntry;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The recent calls and SMS tab and its add-to-blacklist / add-to-whitelist menu. */
public class RecentTest extends AppTestBase {

    /**
     * kv holds column, value pairs; each value is stored as its toString(), and a null value stays
     * null, as for the unnamed caller.
     */
    private void row(SqlProvider p, String table, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], kv[i + 1] == null ? null : kv[i + 1].toString());
        p.db.insert(table, null, v);
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so any
     * position can be checked.
     */
    private static String text(ListAdapter a, ListView lv, int pos, int id) {
        return ((TextView) a.getView(pos, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void mergedListAddsToWhitelistAndBlacklist() {
        setDefaultSms();
        // With the SIM country set to nl, the unnamed Dutch number is shown in national form,
        // +31641600986 as 06 41600986.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("nl");
        long now = System.currentTimeMillis();
        // The two Alice calls, 1 minute and 2 hours old, become one row, and the two SMS from the
        // same number, 10 and 15 minutes old, another one showing the newer body. The draft of
        // type 3 is left out even though it is the newest, which leaves three rows: Alice, hello,
        // then the 3-hour-old call.
        row(callLog, "calls", "name", "Alice", "number", "+31612345678", "type", 1, "date", now - 60_000);
        row(callLog, "calls", "name", "Alice", "number", "+31612345678", "type", 3, "date", now - 7_200_000);
        row(callLog, "calls", "name", null, "number", "+31641600986", "type", 3, "date", now - 10_800_000);
        row(sms, "sms", "address", "+15551234567", "body", "hello", "type", 1, "date", now - 600_000);
        row(sms, "sms", "address", "+15551234567", "body", "older", "type", 2, "date", now - 900_000);
        row(sms, "sms", "address", "+15559999999", "body", "draft", "type", 3, "date", now - 100);
        Config conf = Config.getInstance(app);
        // Page 1 is where the assertions find the RecentFragment.
        conf.setActivePage(1);

        AppCompatActivity main = Robolectric.buildActivity(WrappedMainActivity.class).setup().get();
        idle();
        RecentFragment f = null;
        for (Fragment x : main.getSupportFragmentManager().getFragments())
            if (x instanceof RecentFragment) f = (RecentFragment) x;
        ListView lv = f.getView().findViewById(R.id.listview);
        ListAdapter a = lv.getAdapter();
        // newest first, one row per number and source, drafts left out
        assertEquals(3, a.getCount());
        assertEquals("Alice", text(a, lv, 0, R.id.text_number));
        assertEquals("hello", text(a, lv, 1, R.id.text_2));
        assertEquals("06 41600986", text(a, lv, 2, R.id.text_number));

        // Position 1 is the SMS row; whitelisting it twice gives the added toast and then the
        // exists toast, and only one contact is kept.
        f.onContextItemSelected(menuItem(R.id.menu_last_no_add_whitelist, new AdapterContextMenuInfo(null, 1, 0)));
        assertEquals(app.getString(R.string.number_added_whitelist), ShadowToast.getTextOfLatestToast());
        f.onContextItemSelected(menuItem(R.id.menu_last_no_add_whitelist, new AdapterContextMenuInfo(null, 1, 0)));
        assertEquals(app.getString(R.string.number_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, conf.mWhitelist.contacts.size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("WHITELIST", "").contains("+15551234567"));

        // Position 2 is the unnamed caller, which opens ContactOptionActivity instead of being
        // added at once.
        AdapterContextMenuInfo unknown = new AdapterContextMenuInfo(null, 2, 0);
        f.onContextItemSelected(menuItem(R.id.menu_last_no_add_blacklist, unknown));
        Intent opt = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactOptionActivity.class.getName(), opt.getComponent().getClassName());
        ContactOptionActivity o = Robolectric.buildActivity(ContactOptionActivity.class, opt).setup().get();
        o.findViewById(R.id.btn_save).performClick();
        idle();
        // Saving stores the number in the displayed national form, not the +31 form from the call
        // log.
        List<BlackListEntry> stored = DbHelper.getInstance(app).queryBlackList(null, null);
        assertEquals(1, stored.size());
        assertEquals("06 41600986", stored.get(0).number);

        // Once the number is blacklisted, the same item starts no activity and only shows the
        // exists toast.
        f.onContextItemSelected(menuItem(R.id.menu_last_no_add_blacklist, unknown));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.number_exists), ShadowToast.getTextOfLatestToast());
    }
}
