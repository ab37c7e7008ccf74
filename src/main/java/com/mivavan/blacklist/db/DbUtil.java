/*
 * Static helpers that query and write the device's contacts, call log and SMS providers through
 * the content resolver. The contact lookups return a boolean or a display name and close their own
 * cursors. The call-log and SMS queries return open cursors sorted newest first, which the caller
 * must close. The restore methods write log entries back into the system call log and SMS store.
 */
package com.mivavan.blacklist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.mivavan.blacklist.model.LogEntry;
import com.mivavan.blacklist.util.Logging;
import com.mivavan.blacklist.util.PhoneUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class DbUtil {

	/**
	 * True when the phone lookup returns at least one row; any failure is printed and reported as
	 * false.
	 */
	public static boolean isNumberInMyContacts(Context mContext, String senderNumber) {
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(senderNumber));
		String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cur = null;
		try {
			cur = mContext.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				return true;
			}

		}
		catch(Throwable t) {
			t.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}

	/**
	 * Returns the display name at projection index 2, or null when there is no match or the query
	 * fails. Unlike DbHelper.getSenderName, it has no special case for empty numbers.
	 */
	public static String getSenderName(Context mContext, String senderNumber) {
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(senderNumber));
		String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cur = null;
		try {
			cur = mContext.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				return cur.getString(2);
			}

		}
		catch(Throwable t) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	public static Cursor getLastCallCursorFromNumber(Context mContext, String number) {
		android.net.Uri uri = Uri.withAppendedPath(CallLog.Calls.CONTENT_FILTER_URI,
				Uri.encode(number));
		String[] projection = new String[] { CallLog.Calls.DATE };
		String selection = CallLog.Calls.NUMBER + " = ?";
		String[] selectionArgs = new String[] {number };

		// Sorted by date descending, so the first row is the most recent call with this number.
		return mContext.getContentResolver().query(uri, projection, selection,
				selectionArgs, CallLog.Calls.DATE + " DESC");
	}

	public static Cursor getLastSMSCursorFromNumber(Context mContext, String number) {
		Cursor cursor = null;
		try {
			android.net.Uri uri = Uri.parse("content://sms/");
			String[] projection = new String[] { "body", "date", "type", "address"};
			// Parses the number against the device's country code and rebuilds it in international
			// form: country code 44 and national number 2071234567 become "+442071234567". Only
			// messages stored with that exact address match.
			Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, PhoneUtils.getCountryCode(mContext));
			String countryCode = "+" + phoneNumber.getCountryCode();
			String internationalNumber = countryCode + phoneNumber.getNationalNumber();
			String selection = "address" + " = ? AND ( " + "type" + " = ? OR " + "type" + " = ? ) ";
			// message types: 1 = inbox, 2 = sent
			String[] selectionArgs = new String[] { internationalNumber,
					Integer.toString(Telephony.Sms.MESSAGE_TYPE_INBOX),
					Integer.toString(Telephony.Sms.MESSAGE_TYPE_SENT) };

			cursor = mContext.getContentResolver().query(uri, projection, selection,
					selectionArgs, "date DESC");
		} catch (Throwable e) {
			// A parse or query failure is logged here and the method returns null.
			Logging.e("NumberParseException was thrown: " + e.toString());
		}
		return cursor;
	}


	public static void restoreCallLog(Context mContext, LogEntry entry) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, entry.mNumber);
		values.put(CallLog.Calls.DATE, entry.mCreated);
		// Duration is fixed at 1 because the entry does not record one.
		values.put(CallLog.Calls.DURATION, 1);
		values.put(CallLog.Calls.TYPE, entry.getLogType());
		mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	public static void restoreSMS(Context mContext, LogEntry entry) {

		ContentValues values = new ContentValues();
		values.put("address", entry.mNumber);
		values.put("date", entry.mCreated);
		// Restored messages are marked read with no delivery status; getLogType supplies the inbox
		// or sent type.
		values.put("read", 1);
		values.put("status", Telephony.Sms.STATUS_NONE);
		values.put("type", entry.getLogType());
		values.put("body", entry.mBody);
		mContext.getContentResolver().insert(Uri.parse("content://sms"), values);
	}
}
