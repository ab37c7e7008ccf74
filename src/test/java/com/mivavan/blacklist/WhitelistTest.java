/*
 * Drives the whitelist tab of BlockingSettings. add() clicks the add menu item, builds the
 * WhiteListContactPicker5 it started, answers the picker's ACTION_PICK with a contacts URI or a
 * cancel, and passes the picker's result back to the settings screen. After each step the test
 * checks the stored "WHITELIST" string and the list rows. list() finds the ListView inside the
 * Whitelist fragment and lays it out, so child rows exist for clicking.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.blacklist.activity.BlockingSettings;
import com.mivavan.blacklist.activity.WhiteListContactPicker5;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.fragment.Whitelist;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The whitelist tab of the blocking settings: adding from the contact picker and removing. */
public class WhitelistTest extends AppTestBase {
    private BlockingSettings settings;

    private ListView list() {
        ListView lv = null;
        for (Fragment f : settings.getSupportFragmentManager().getFragments())
            if (f instanceof Whitelist) lv = (ListView) f.getView().findViewById(R.id.listview);
        // Returns whatever laidOut returns when no Whitelist fragment was found.
        return laidOut(lv);
    }

    /** The add menu item, then the contact the user picks in the system's picker. */
    private IntentForResult add(String pickedUri) {
        shadowOf(settings).clickMenuItem(R.id.menu_add);
        IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(WhiteListContactPicker5.class.getName(), started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(WhiteListContactPicker5.class, started.intent).setup().get();
        IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A null URI stands for the user backing out, so the picker gets RESULT_CANCELED and no
        // data.
        shadowOf(picker).receiveResult(pick.intent, pickedUri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                pickedUri == null ? null : new Intent().setData(Uri.parse(pickedUri)));
        assertTrue(picker.isFinishing());
        // The result is forwarded with no data, so the settings screen must read the added contact
        // from storage.
        shadowOf(settings).receiveResult(started.intent, shadowOf(picker).getResultCode(), null);
        return started;
    }

    private String stored() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("WHITELIST", "");
    }

    @Test
    public void addsFromPickerAndRemoves() throws Exception {
        settings = Robolectric.buildActivity(BlockingSettings.class).setup().get();
        ((ViewPager) settings.findViewById(R.id.main_content)).setCurrentItem(1, false);
        idle();
        shadowOf(settings).clickMenuItem(R.id.menu_add);
        // While unpaid, add opens the pro dialog instead of the picker.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.pro_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        setPro();

        // contacts() sets the row the picker reads for the next URI.
        contacts(new String[]{"display_name", "data1"}, new Object[]{"Dave", "+31612340000"});
        add("content://com.android.contacts/data/phones/7");
        contacts(new String[]{"display_name", "data1"}, new Object[]{"Eve", "+31699990000"});
        add("content://com.android.contacts/data/phones/8");
        // Picking the same contact a second time shows number_exists and adds nothing.
        add("content://com.android.contacts/data/phones/8");
        assertEquals(app.getString(R.string.number_exists), ShadowToast.getTextOfLatestToast());
        add(null);

        ListView lv = list();
        // Two contacts give three rows; the first contact is at child 1, so child 0 is an extra
        // row above them.
        assertEquals(3, lv.getCount());
        assertEquals("Dave", ((TextView) lv.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
        // Each entry is its fields joined by ";;;" and ended by "###", in the order added.
        assertEquals("Dave;;;+31612340000;;;###Eve;;;+31699990000;;;###", stored());

        // The delete icon removes the entry at once, without a dialog.
        lv.getChildAt(1).findViewById(R.id.image_delete).performClick();
        assertEquals("Eve;;;+31699990000;;;###", stored());

        lv = list();
        // A click on a contact row opens a dialog, and its first item removes that contact.
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("", stored());
        assertEquals(1, list().getCount());

        // Resets the dialog record, so the null check sees only dialogs opened afterwards.
        ShadowAlertDialog.reset();
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        list().getChildAt(0).performClick();
        // After a reload, the test expects no whitelist contacts and mWhiteListMyContact set to
        // true.
        resetStatics();
        assertTrue(Config.getInstance(app).mWhitelist.contacts.isEmpty());
        assertTrue(Config.getInstance(app).mWhiteListMyContact);
    }
}
