/*
 * Checks the three action buttons on the notification for a blocked SMS, then the single button on
 * the one for a blocked private call. For each button, the test receives a new SMS from a
 * blacklisted sender, takes the saved intent of that button's action and runs DummyActivity with
 * it. That activity must start the matching call or SMS screen, or nothing for Ignore, cancel
 * notification 1 and finish.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.mivavan.blacklist.activity.DummyActivity;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.model.BlackListEntry;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/** The call back, SMS and ignore actions of the notification about a blocked message. */
public class NotificationActionsTest extends AppTestBase {

    @Test
    public void callBackSmsAndIgnoreCancelTheNotification() {
        setDefaultSms();
        BlackListEntry e = new BlackListEntry("Spam", SmsBlockingTest.SENDER);
        // The test relies on action 5 to block the message and post a notification with three
        // actions; the value itself is not checked here.
        e.action = 5;
        Config.getInstance(app).mBlacklist.addBlackListEntry(e);
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Expected action and data prefix of the started activity, one per button index; null for
        // Ignore, which must start nothing. The sender number is appended before comparing.
        String[] expected = {"android.intent.action.CALL tel:", "android.intent.action.SENDTO smsto:", null};
        for (int k = 0; k < 3; k++) {
            // A new SMS for each round, because the previous round's button cancelled notification
            // 1.
            assertTrue(SmsBlockingTest.receiveSms(this));
            Notification n = nm.getNotification(1);
            assertEquals(3, n.actions.length);
            Intent fired = shadowOf(n.actions[k].actionIntent).getSavedIntent();
            DummyActivity d = Robolectric.buildActivity(DummyActivity.class, fired).setup().get();
            Intent next = shadowOf(d).getNextStartedActivity();
            // Joining action and data string into one value lets a single comparison cover both
            // fields and the no-activity case.
            assertEquals(expected[k] == null ? null : expected[k] + SmsBlockingTest.SENDER,
                    next == null ? null : next.getAction() + " " + next.getDataString());
            assertNull(nm.getNotification(1));
            assertTrue(d.isFinishing());
        }

        // A blocked private call can be neither called back nor answered: only "Ignore".
        Config.getInstance(app).mBlockPrivateNumber = 2;
        // A ringing state with an empty incoming number is the private call that
        // mBlockPrivateNumber set to 2 blocks here.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, ""));
        idle();
        Notification n = nm.getNotification(1);
        assertEquals(1, n.actions.length);
        assertEquals(app.getString(R.string.notif_action_ignore), n.actions[0].title.toString());
    }
}
