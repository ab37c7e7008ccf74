package com.mivavan.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Intents {

    /**
     * Opens an email to the support address with the given subject and body. Failures, such as no
     * mail app, are logged and ignored. NEW_TASK allows a non-Activity context.
     */
    public static void openMivaVanSupport(Context context, String title, String body) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
