/*
 * Exercises the settings screen through its PreferenceFragment, which is found by the tag
 * "settings". settings() marks the app as paid before it builds SettingActivity, and it keeps the
 * activity in a field so a test can read its result code. Tests click a preference by calling its
 * click listener directly, then confirm the AlertDialog that follows. dial() sends an ordered
 * outgoing-call broadcast and reads back the result data left once the app's receivers have run.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;

import com.mivavan.blacklist.activity.MainActivity;
import com.mivavan.blacklist.activity.SettingActivity;
import com.mivavan.blacklist.activity.WrappedMainActivity;
import com.mivavan.blacklist.backup.AgentHelper;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.WhiteListEntry;
import com.mivavan.common.utils.LicenseUtil;

import org.dalritro.app.blacklist.R;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: backup and restore, hiding the launcher icon with the dial code, language. */
public class SettingsTest extends AppTestBase {
    /**
     * Set by settings() and by the language test; read for the result code after a restore.
     */
    private SettingActivity activity;

    private PreferenceFragment settings() {
        // Runs before the activity is built, so the screen starts in the paid state.
        setPro();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings");
    }

    /** Clicks a preference as the list does, then confirms the dialog it opens. */
    private static void clickAndConfirm(PreferenceFragment f, String key) {
        Preference p = f.findPreference(key);
        // Calling the listener bypasses the preference list, so nothing has to be laid out; if a
        // preference has no listener, this line throws a NullPointerException.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void backupThenRestoreBringsBackListsAndSettings() throws Exception {
        // Seeds a blacklist entry with non-default action and match values, a whitelist entry and
        // a reply text. updatePreference then stores them so the backup can include them.
        Config c = Config.getInstance(app);
        BlackListEntry e = new BlackListEntry("Spam", "+222");
        e.action = 4;
        e.match = 3;
        c.mBlacklist.addBlackListEntry(e);
        c.mWhitelist.contacts.add(new WhiteListEntry("Friend", "+333"));
        c.mSMSNotificationMsg = "busy";
        c.updatePreference();
        PreferenceFragment f = settings();
        Preference backup = f.findPreference(app.getString(R.string.key_backup));
        // Backup runs without a confirmation dialog and reports through a toast.
        backup.getOnPreferenceClickListener().onPreferenceClick(backup);
        assertEquals("Backup done", ShadowToast.getTextOfLatestToast());
        File file = new File(AgentHelper.getBackupDir(), "blacklist.backup");
        String licenseKey = app.getString(R.string.pro_license_key);
        JSONObject backupJson = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The backup file must not contain the licence key entry.
        assertFalse(backupJson.has(licenseKey));

        // Changes every seeded value so that only the restore can bring them back.
        c.mBlacklist.deleteBlackListEntry(e);
        c.mWhitelist.contacts.clear();
        c.mSMSNotificationMsg = "other";
        c.updatePreference();
        // A backup made while paid does not pass the licence check once the licence is gone.
        backupJson.put(licenseKey, new JSONObject().put("t", "int").put("v", LicenseUtil.LICENSE_STATUS_VALID));
        Files.write(file.toPath(), backupJson.toString().getBytes("UTF-8"));
        LicenseUtil.setLicenseStatus(app, R.string.pro_license_key, LicenseUtil.LICENSE_STATUS_NO);
        clickAndConfirm(f, app.getString(R.string.key_restore));
        assertEquals("Restore done", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Fetched again because the restore may replace the Config instance.
        c = Config.getInstance(app);
        assertEquals(1, c.mBlacklist.contacts.size());
        BlackListEntry r = c.mBlacklist.contacts.get(0);
        // Joins all four fields into one string, so a single mismatch shows every field.
        assertEquals("Spam +222 4 3", r.name + " " + r.number + " " + r.action + " " + r.match);
        assertEquals("+333", c.mWhitelist.contacts.get(0).number);
        assertEquals("busy", c.mSMSNotificationMsg);
        // Ads still showing means the valid licence value placed in the file was not applied.
        assertTrue(BlacklistBaseApp.isShowAd(app));
    }

    @Test
    public void hiddenIconThenDialCodeOpensApp() {
        PreferenceFragment f = settings();
        // The dial code is disabled while the launcher icon is visible.
        assertFalse(f.findPreference("dial_number").isEnabled());
        clickAndConfirm(f, "hide_icon");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // An empty query means the launcher entry itself is disabled, not just hidden.
        assertTrue(app.getPackageManager().queryIntentActivities(launcher, 0).isEmpty());
        assertEquals("Show app icon", f.findPreference("hide_icon").getTitle().toString());
        assertTrue(f.findPreference("dial_number").isEnabled());

        // Any number other than the code goes through unchanged and opens nothing.
        assertEquals("12345", dial("12345"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // For the code, the result data becomes null, which cancels the call, and the main screen
        // opens instead.
        assertNull(dial("5555"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WrappedMainActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Dials a number; returns the number the call then goes on with (null: call cancelled). */
    private String dial(String number) {
        // A one-element array, because the anonymous receiver cannot assign to a local variable.
        final String[] out = new String[1];
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The final receiver runs after the app's receivers and sees the result data they left;
        // the initial result data is the dialled number itself.
        app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { out[0] = getResultData(); }
        }, null, Activity.RESULT_OK, number, null);
        idle();
        return out[0];
    }

    @Test
    public void languageChoiceRestartsAppInThatLanguage() {
        // Unpaid: one house banner, set up by the settings list alone.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        ViewGroup ads = activity.findViewById(R.id.ad_container);
        // The ad container is expected to hold two children, with the second one visible.
        assertEquals(2, ads.getChildCount());
        assertEquals(View.VISIBLE, ads.getChildAt(1).getVisibility());

        ListPreference language = (ListPreference) ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentByTag("settings")).findPreference("language");
        // Two languages are offered.
        assertEquals(2, language.getEntryValues().length);
        language.setValue("en");
        idle();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must clear the task so that no activity built in the old language remains.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The restarted main screen must carry the chosen locale.
        assertEquals(new Locale("en"), main.getResources().getConfiguration().locale);
    }
}
