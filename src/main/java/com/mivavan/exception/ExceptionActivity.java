/*
 * Shows a crash screen built from an exception name and stack trace that arrive as EXCEPTION and
 * STACKTRACE extras on the launching intent. Both buttons build the same title and report. The
 * title carries the app name, version and exception name, and the report joins device details, app
 * details and the trace. The report button hands them to an email app addressed to the feedback
 * resource and then closes the screen. The guide button passes them to a support page and leaves
 * the screen open.
 */
package com.mivavan.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.mivavan.about.Intents;
import com.mivavan.about.R;
import com.mivavan.util.LocaleUtil;

public class ExceptionActivity extends Activity implements View.OnClickListener {
	private String mStackTrace;

	private String mExceptionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lib_activity_exception);
		// Missing extras leave these null, and String.format then prints the text null in their
		// place.
		mExceptionName = getIntent().getStringExtra("EXCEPTION");
		mStackTrace = getIntent().getStringExtra("STACKTRACE");

		findViewById(R.id.btn_report).setOnClickListener(this);
		findViewById(R.id.btn_guide).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_report) {
			startEmailIntent(this, getString(R.string.feedback_email), buildTitle(mExceptionName), buildReport(mStackTrace));
			finish();
		} else if (v.getId() == R.id.btn_guide) {
			Intents.openMivaVanSupport(getApplicationContext(), buildTitle(mExceptionName), buildReport(mStackTrace));

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private String buildTitle(String exception) {
		// With app name Foo, version 1.2 and exception name E, the result is "[Foo 1.2] Report -
		// E".
		return String.format("[%s %s] Report - %s", getString(R.string.app_name), getAppVersionName(getPackageName(), this), exception);
	}

	private String buildReport(String stackTrace) {
		// The device block ends with a newline, so one blank line separates it from the app block
		// before the three-newline gap and the trace.
		return String.format("INFORMATION:\n%s\n%s\n\n\nEXCEPTION DETAILS:\n%s", getDeviceInfo(), getAppInfo(this), stackTrace);
	}

	private String getAppInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("Application: " + context.getString(R.string.app_name));
		sb.append(" ");
		sb.append(getAppVersionName(context.getPackageName(), context));
		sb.append("\n");

		sb.append("Package: " + context.getPackageName());
		return sb.toString();
	}

	public static String getAppVersionName(String packageName, Context context) {
		String versionName = "";
		try {
			// Reads the version from the running app's own package info. If the lookup throws, the
			// method falls through and returns the empty string.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			// just ignore
		}
		return versionName;
	}

	private String getDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("Manufactor: " + android.os.Build.MANUFACTURER);
		sb.append("\n");
		sb.append("Model: " + Build.MODEL);
		sb.append("\n");
		sb.append("Android version: " + Build.VERSION.RELEASE);
		sb.append("\n");
		// This is the language saved in preferences, which is null when none has been chosen.
		sb.append("Langcode: " + LocaleUtil.getLangCode(getApplicationContext()));
		sb.append("\n");
		return sb.toString();
	}

	public static void startEmailIntent(Context context, String emailAddress, String title, String emailText) {
		try {
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			// EXTRA_EMAIL takes a String array, so the single recipient is wrapped in a
			// one-element array.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
			// NEW_TASK lets this static helper start from a non-Activity context. Any launch
			// failure, such as no app handling the intent, is printed and swallowed.
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

}
