/*
 * Sets a password through PasswordActivity with ACTION 1, then launches MainActivity as the
 * launcher does and plays both sides of the password check. The request main starts for a result
 * is captured, answered by a separately built PasswordActivity, and that activity's result code is
 * fed back into main. enter() types a password and presses OK.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mivavan.blacklist.activity.MainActivity;
import com.mivavan.blacklist.activity.PasswordActivity;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** With a password set, the launcher's main screen asks for it before letting the user in. */
public class StartPasswordTest extends AppTestBase {

    private static Activity enter(Intent intent, String password) {
        Activity a = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.password_input)).setText(password);
        a.findViewById(R.id.password_ok).performClick();
        return a;
    }

    private static Activity launch() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void launcherAsksForPasswordAndRightOneLetsIn() {
        Activity set = Robolectric.buildActivity(PasswordActivity.class,
                new Intent().putExtra(PasswordActivity.ACTION, 1)).setup().get();
        ((EditText) set.findViewById(R.id.password_input)).setText("4711");
        ((EditText) set.findViewById(R.id.password_confirm)).setText("4711");
        set.findViewById(R.id.password_ok).performClick();

        Activity main = launch();
        // Main asks through startActivityForResult, so the request is read from the for-result
        // queue.
        IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PasswordActivity.class.getName(), ask.intent.getComponent().getClassName());

        Activity wrong = enter(ask.intent, "0000");
        // A wrong password keeps the screen open and puts the main_password_wrong error on the
        // input field.
        assertFalse(wrong.isFinishing());
        assertEquals(app.getString(R.string.main_password_wrong),
                ((EditText) wrong.findViewById(R.id.password_input)).getError().toString());

        Activity right = enter(ask.intent, "4711");
        assertTrue(right.isFinishing());
        // Forwards whatever code the accepting screen set; main must then stay open.
        shadowOf(main).receiveResult(ask.intent, shadowOf(right).getResultCode(), null);
        assertFalse(main.isFinishing());

        Activity other = launch();
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
    }
}
