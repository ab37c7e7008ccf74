/*
 * Sends PHONE_STATE_CHANGED broadcasts the way telephony does and checks what PhoneReceiver
 * decides: end the call through TelecomManager, silence the ringer for a quiet entry, or let it
 * ring and start the caller-info overlay service. A shadow counts endCall. setUp resets that count
 * along with PhoneReceiver's static last state and ringer mode, since these statics would
 * otherwise carry over from earlier tests. An idle broadcast follows a ringing one wherever the
 * test needs the after-call steps: restoring the ringer and taking down the overlay.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.WhiteListEntry;
import com.mivavan.blacklist.service.CallerInfoViewService;
import com.mivavan.blacklist.service.ClearCallLogService;
import com.mivavan.blacklist.service.PhoneReceiver;

import org.dalritro.app.blacklist.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Incoming calls through PHONE_STATE broadcasts to PhoneReceiver, as the system sends them. */
@org.robolectric.annotation.Config(shadows = CallBlockingTest.CountingTelecom.class)
public class CallBlockingTest extends AppTestBase {

    /** Counts the calls the app ends; Robolectric's own endCall does nothing. */
    @Implements(TelecomManager.class)
    public static class CountingTelecom extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow instance; setUp sets it back to zero for
         * each test.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    private Config conf;

    @Before
    public void setUp() throws Exception {
        CountingTelecom.ended = 0;
        // Starting from idle makes the first RINGING broadcast count as a new incoming call.
        setStatic(PhoneReceiver.class, "mLastState", TelephonyManager.EXTRA_STATE_IDLE);
        // Reset to -1 before each test so that no ringer mode saved by an earlier test is
        // restored.
        setStatic(PhoneReceiver.class, "mRingerMode", -1);
        conf = Config.getInstance(app);
    }

    private void phone(String state, String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // Idle broadcasts carry no number, so the extra is left out for them.
        if (number != null) i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(i);
        idle();
    }

    private List<View> overlays() {
        // The views added to the window manager are the caller-info overlays on screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void blacklistEndsOrSilencesOthersRingWithCallerInfo() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("caller_info_position", "0").commit();
        // This entry keeps the default action, which ends the call; the second entry is given
        // action 3, which silences the ringer instead.
        conf.mBlacklist.addBlackListEntry(new BlackListEntry("Spam", "5551234"));
        BlackListEntry quiet = new BlackListEntry("Quiet", "5557777");
        quiet.action = 3;
        conf.mBlacklist.addBlackListEntry(quiet);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals(1, CountingTelecom.ended);
        assertEquals("5551234", DbHelper.getInstance(app).queryLogs(null, null, "ASC").get(0).mNumber);
        assertNotNull(shadowOf(nm).getNotification(1));
        // A blocked call also switches the active page to 2, the page that opens the log tab in
        // BlockedLogsTest.
        assertEquals(2, conf.getActivePage());
        Intent clear = shadowOf(app).getNextStartedService();
        assertEquals(ClearCallLogService.class.getName(), clear.getComponent().getClassName());
        assertEquals("5551234", clear.getStringExtra("number"));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Cleared so that the later getNextStartedService checks see only services started by the
        // next call.
        shadowOf(app).clearStartedServices();

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5557777");
        // Action 3 silences the ringer, does not end the call and starts no clear service, but the
        // call is still logged.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(1, CountingTelecom.ended);
        assertEquals(2, DbHelper.getInstance(app).queryLogs(null, null, "ASC").size());
        assertNull(shadowOf(app).getNextStartedService());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The idle broadcast puts back the ringer mode that was in force before the call.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        shadowOf(app).clearStartedServices();

        // A number not on the list is neither ended nor logged; instead CallerInfoViewService is
        // started with that number.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+12025550123");
        assertEquals(1, CountingTelecom.ended);
        assertEquals(2, DbHelper.getInstance(app).queryLogs(null, null, "ASC").size());
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals("+12025550123", show.getStringExtra("number"));
        ServiceController<CallerInfoViewService> info =
                Robolectric.buildService(CallerInfoViewService.class, show).create().startCommand(0, 1);
        // Running that start command adds one overlay, showing the region found for the number.
        assertEquals(1, overlays().size());
        TextView country = overlays().get(0).findViewById(R.id.hint_tv_country);
        assertEquals("Washington D.C.", country.getText().toString());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The idle broadcast starts the service again, and handling that second command removes
        // the overlay.
        info.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(0, overlays().size());
    }

    @Test
    public void blockAllEndsEveryCallButExceptionsWhenExcluded() {
        conf.mIsBlockAll = true;
        // Block-all with exceptions excluded ends every call except whitelisted numbers.
        conf.mIsExcludeException = true;
        conf.mWhitelist.contacts.add(new WhiteListEntry("Friend", "5550000"));

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5559999");
        // Idle between calls so that each RINGING counts as a new call.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(1, CountingTelecom.ended);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(1, CountingTelecom.ended);

        // With exclusion off, block-all ends the whitelisted number too.
        conf.mIsExcludeException = false;
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        assertEquals(2, CountingTelecom.ended);
    }
}
