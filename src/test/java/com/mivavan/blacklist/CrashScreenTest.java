/*
 * Calls the default uncaught exception handler directly and checks that it starts
 * ExceptionActivity. The screen's two buttons pass the same subject and report body to a mail app.
 * The guide button uses a SENDTO mailto intent and leaves the screen open; the report button uses
 * a SEND intent with an address list and then finishes.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivavan.exception.ExceptionActivity;

import org.dalritro.app.blacklist.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A crash opens the crash screen, which mails the report or opens support with it. */
public class CrashScreenTest extends AppTestBase {

    @Test
    public void crashOpensScreenThatReportsAndGuides() {
        // The thread is never started; it is only passed in as the thread that crashed.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        Intent crash = shadowOf(app).getNextStartedActivity();
        // Cleared so that the next getNextStartedActivity returns the intent fired by a button.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(ExceptionActivity.class.getName(), crash.getComponent().getClassName());
        ExceptionActivity a = Robolectric.buildActivity(ExceptionActivity.class, crash).setup().get();
        // The subject is a bracketed app tag followed by the exception's class name.
        String subject = "[Blacklist 1.0] Report - java.lang.IllegalStateException";

        a.findViewById(R.id.btn_guide).performClick();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, guide.getAction());
        assertEquals("mailto:support@appmaker.example", guide.getDataString());
        assertEquals(subject, guide.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = guide.getStringExtra(Intent.EXTRA_TEXT);
        // The body is also the failure message, so a mismatch prints the whole report.
        assertTrue(body, body.contains("Package: org.dalritro.app.blacklist\n\n\nEXCEPTION DETAILS:\njava.lang.IllegalStateException: boom"));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.btn_report).performClick();
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, report.getAction());
        assertArrayEquals(new String[]{"support@appmaker.example"}, report.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(subject, report.getStringExtra(Intent.EXTRA_SUBJECT));
        // Both buttons send the same body text.
        assertEquals(body, report.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(a.isFinishing());
    }
}
