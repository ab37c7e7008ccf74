/*
 * Sets the blocking mode with the mode_picker spinner on MainActivity and on
 * WidgetSettingActivity. It checks that each choice writes three preference flags and the matching
 * Config fields, updates or removes the ongoing notification, and appears in the other screen.
 * From the assertions, position 0 turns all three flags off, 1 means enabled with exceptions
 * excluded, 2 means block all with exceptions excluded, and 3 means block all with no exceptions.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.mivavan.blacklist.activity.MainActivity;
import com.mivavan.blacklist.activity.WidgetSettingActivity;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.util.NotificationHelper;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The blocking mode picked on the main screen and in the widget settings. */
public class BlockingModeTest extends AppTestBase {

    private static Spinner picker(Activity a) {
        return (Spinner) a.findViewById(R.id.mode_picker);
    }

    /** The stored flags enabled / block all / except the exceptions, then the same from Config. */
    private void assertMode(boolean enable, boolean all, boolean except) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        Config c = Config.getInstance(app);
        // Each default is the opposite of the expected value, so a missing key fails the check
        // instead of passing on its default.
        assertEquals("" + enable + all + except, "" + p.getBoolean("mENABLE", !enable)
                + p.getBoolean("ba", !all) + p.getBoolean("_eee", !except));
        assertEquals("" + enable + all + except, "" + c.mEnable + c.mIsBlockAll + c.mIsExcludeException);
    }

    private Notification ongoing() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(NotificationHelper.NOTIFY_ONGOING);
    }

    @Test
    public void mainScreenAndWidgetSettingsSetTheMode() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        // A fresh install starts at position 1.
        assertEquals(1, picker(main.get()).getSelectedItemPosition());

        picker(main.get()).setSelection(3);
        idle();
        assertMode(true, true, false);
        assertEquals(app.getString(R.string.notif_mode_text, app.getString(R.string.block_all)),
                shadowOf(ongoing()).getContentText().toString());

        Activity widget = Robolectric.buildActivity(WidgetSettingActivity.class).setup().get();
        // The widget screen opens showing the current mode and stays open until a choice is made,
        // then closes.
        assertEquals(3, picker(widget).getSelectedItemPosition());
        assertFalse(widget.isFinishing());
        picker(widget).setSelection(2);
        idle();
        assertMode(true, true, true);
        assertTrue(widget.isFinishing());
        // MainActivity picks up the widget's change only when it resumes.
        main.pause().resume();
        assertEquals(2, picker(main.get()).getSelectedItemPosition());

        widget = Robolectric.buildActivity(WidgetSettingActivity.class).setup().get();
        picker(widget).setSelection(0);
        idle();
        assertMode(false, false, false);
        // Turning blocking off removes the ongoing notification.
        assertNull(ongoing());

        // After the reset a new MainActivity shows position 0, so the off state was persisted.
        resetStatics();
        Activity again = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(0, picker(again).getSelectedItemPosition());
        picker(again).setSelection(1);
        idle();
        assertMode(true, false, true);
    }
}
