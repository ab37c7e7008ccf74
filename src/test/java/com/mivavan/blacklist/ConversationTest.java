/*
 * Opens ComposeActivity with NAME and NUMBER extras and checks that it lists only that number's
 * log, oldest first, showing calls as a missed-call text. A reply is sent through SmsManager,
 * logged with type 3 and appended to the list, and the input is cleared. A null number opens the
 * private-number view, which collects entries whose number is empty or null and hides the reply
 * bar.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.blacklist.activity.ComposeActivity;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.LogEntry;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

/** The conversation screen of one number and its SMS reply. */
public class ConversationTest extends AppTestBase {
    private static final String NUM = "+31641600986";

    private static String bodies(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Starts after the header views so that only log rows are read.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++)
            sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.compose_body)).getText()).append(';');
        return sb.toString();
    }

    private ComposeActivity open(String name, String number) {
        ComposeActivity a = Robolectric.buildActivity(ComposeActivity.class,
                new Intent().putExtra("NAME", name).putExtra("NUMBER", number)).setup().get();
        idle();
        return a;
    }

    @Test
    public void logOfOneNumberInOrderAndReplyIsSentAndLogged() {
        setPro();
        long now = System.currentTimeMillis();
        // Timestamps are out of insertion order, and an SMS from another number is mixed in, to
        // check both the sorting and the number filter.
        log(NUM, 2, now - 1_000_000, "third");
        log(NUM, 2, now - 3_000_000, "first");
        log("+15550000000", 2, now - 2_500_000, "other");
        log(NUM, 1, now - 2_000_000, null);
        ComposeActivity a = open("Bob", NUM);
        ListView lv = a.findViewById(R.id.listview);
        assertEquals("first;Missed call;third;", bodies(lv));
        assertEquals("Bob", a.getSupportActionBar().getTitle());

        EditText text = a.findViewById(R.id.txtMessage);
        text.setText("call me later");
        a.findViewById(R.id.btnSend).performClick();
        idle();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(NUM + ":call me later", sent.getDestinationAddress() + ":" + sent.getText());
        // DESC puts the newest entry, the reply just sent, at index 0.
        List<LogEntry> logged = DbHelper.getInstance(app).queryLogs("mnumber = ?", new String[]{NUM}, "DESC");
        assertEquals(4, logged.size());
        assertEquals(3, logged.get(0).mType);
        assertEquals("call me later", logged.get(0).mBody);
        assertEquals("first;Missed call;third;call me later;", bodies(lv));
        assertEquals("", text.getText().toString());
    }

    @Test
    public void privateNumberShowsItsCallsAndHasNoReply() {
        setPro();
        long now = System.currentTimeMillis();
        // An empty number and a null number both count as private; the SMS from a real number is
        // left out.
        log("", 1, now - 3000, null);
        log(null, 1, now - 2000, null);
        log(NUM, 2, now - 1000, "x");
        ComposeActivity a = open(null, null);
        assertEquals("Missed call;Missed call;", bodies((ListView) a.findViewById(R.id.listview)));
        assertEquals(a.getString(R.string.private_number), a.getSupportActionBar().getTitle());
        assertEquals(View.GONE, a.findViewById(R.id.send_message_view).getVisibility());
    }
}
