/*
 * Handles notification actions without showing its own UI. For "action.call", "action.sms" and
 * "action.ignore" it cancels the notification named by the "id" extra, then places a call, opens
 * an SMS composer to the "number" extra, or does nothing more; it finishes afterwards.
 */
package com.mivavan.blacklist.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DummyActivity extends Activity {

	private void cancelNotification(Intent intent) {
		// A missing id extra cancels notification 0.
		int id = intent.getIntExtra("id", 0);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(android.R.style.Theme_Translucent_NoTitleBar);

		Intent i = getIntent();

		if (i != null) {
			String action = i.getAction();

			if ("action.call".equals(action)) {
				cancelNotification(i);

				String number = i.getStringExtra("number");
				i = new Intent("android.intent.action.CALL", Uri
						.parse("tel:" + number));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			} else if ("action.sms".equals(action)) {
				cancelNotification(i);

				String number = i.getStringExtra("number");
				Uri smsToUri = Uri.parse("smsto:" + number);
				i = new Intent("android.intent.action.SENDTO", smsToUri);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// An empty body opens the composer with no text.
				i.putExtra("sms_body", "");
				startActivity(i);

			} else if ("action.ignore".equals(action)) {
				cancelNotification(i);
			}
		}

		// Reached for every action, unknown ones and a null intent included, so the activity
		// closes right after launching.
		finish();
	}

}
