/*
 * Stores and reads this app's blacklist entries, reply templates and call/SMS logs in one local
 * SQLite database, and looks up contact names for numbers. One instance, created on the first
 * getInstance call, opens the writable database once; every instance method then works through
 * that shared handle. The nested DatabaseHelper builds the schema, seeds two templates on first
 * creation, and on upgrade moves a blacklist kept in default shared preferences into the blacklist
 * table. Query methods either fill model lists and close their cursors, or hand back open cursors
 * that the caller must close.
 */
package com.mivavan.blacklist.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.LogEntry;
import com.mivavan.blacklist.model.Template;
import com.mivavan.blacklist.util.TimeUtils;

import java.util.ArrayList;

import org.dalritro.app.blacklist.R;

public class DbHelper {
	private Context mContext = null;
	/**
	 * Writable handle opened once in the constructor and shared by every instance method; it is
	 * never closed here.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Singleton, set on the first getInstance call; later calls return it whatever context they
	 * pass.
	 */
	private static DbHelper mDbHelper = null;

	private DbHelper(Context context) {
		mContext = context;
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);
		mDb = dbHelper.getWritableDatabase();
	}

	public static DbHelper getInstance(Context context) {
		// Locking on the class keeps two threads from both seeing null and opening two database
		// handles.
		synchronized (DbHelper.class) {
			if (mDbHelper == null) {
				mDbHelper = new DbHelper(context);
			}
		}
		return mDbHelper;
	}

	/**
	 * Returns the private-number string for a null or empty number, the contact's display name
	 * when the phone lookup matches, and null when nothing matches.
	 */
	public static String getSenderName(Context mContext, String senderNumber) {
		if (TextUtils.isEmpty(senderNumber)) {
			return mContext.getString(R.string.private_number_);
		}
		String name = null;
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(senderNumber));
		String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cur = mContext.getContentResolver().query(lookupUri,
				mPhoneNumberProjection, null, null, null);
		try {
			if (cur != null && cur.moveToFirst()) {
				// Index 2 is DISPLAY_NAME in the projection above.
				name = cur.getString(2);
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return name;
	}

	/**
	 * Closes a possibly null cursor and swallows any failure, so the callers' finally blocks
	 * cannot throw.
	 */
	public static void tryCloseCursor(Cursor cursor) {
		try {
			if (cursor != null)
				cursor.close();
		} catch (Throwable t) {

		}
	}

	/**
	 * Integer flags stored in columns such as blackreportfail; false is 2 and true is 1.
	 */
	public static int FALSE = 2;
	public static int TRUE = 1;
	public static class DatabaseHelper extends SQLiteOpenHelper {
		private Context mContext;

		DatabaseHelper(Context context) {
			// The database name comes from resources; schema version 4 decides which onUpgrade
			// branches run for an existing file.
			super(context, context.getString(R.string.db_name), null, 4);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if not exists logs (_id INTEGER PRIMARY KEY,"
					+ "mbody TEXT,"
					+ "mnumber TEXT,"
					+ "mname TEXT,"
					+ "mtype INTEGER,"
					+ "mcount INTEGER," + "created INTEGER," + "reason TEXT" + ");");

			db.execSQL("CREATE TABLE if not exists templates (_id INTEGER PRIMARY KEY,"
					+ "mbody TEXT," + "created INTEGER" + ");");

			// Seeds two sample templates; a failed insert is ignored so that creating the schema
			// still succeeds.
			createBlackListTable(db);
			try {
				ContentValues cv = new ContentValues();
				cv.put("mbody", "Can't pick call, I'm driving");
				cv.put("created", TimeUtils.getTime());
				db.insert("templates", null, cv);
				cv.put("mbody", "Can't pick call, I'm in a meeting");
				cv.put("created", TimeUtils.getTime());
				db.insert("templates", null, cv);
			} catch (Throwable t) {

			}

		}

		private void createBlackListTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if not exists blacklist (_id INTEGER PRIMARY KEY,blackname TEXT,blacknumber TEXT, blackblock INTEGER, blacklog INTEGER, blackmatch INTEGER,blackspam INTEGER,blackreportfail INTEGER,blackreasonid INTEGER,blackreason TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The three checks are independent. An upgrade from 3 to 4 runs only the last one; an
			// upgrade from 2 to 4 first adds the reason column and then creates and fills the
			// blacklist table.
			if (newVersion <= 2) {
				onCreate(db);
			}
			if (oldVersion <= 2) {
				db.execSQL("ALTER TABLE logs ADD COLUMN reason TEXT ");
			}

			if (oldVersion < 4) {
				createBlackListTable(db);

				// Runs right after the table is created because the migrated rows are inserted
				// into it.
				migratePreferenceToDB(db);

			}
		}

		private void migratePreferenceToDB(SQLiteDatabase db) {
			// migrate black list from preference to sqlite database
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			// The stored value holds records split by "###", with fields split by ";;;". A missing
			// or empty value means there is nothing to migrate.
			String strBlockPerson = pref.getString("BLACKLIST", null);
			if (TextUtils.isEmpty(strBlockPerson)) {
				return;
			}
			ArrayList<BlackListEntry> listBlock = new ArrayList<BlackListEntry>();
			String[] arrBlockPerson = strBlockPerson.split("###");
			for (String person : arrBlockPerson) {
				if (TextUtils.isEmpty(person))
					continue;
				String[] parts = person.split(";;;");

				// A record needs at least three fields. Any '#' left in a numeric field is removed
				// before parsing. For example, "A;;;123;;;1#" gives action 1, actionLog 0 and
				// match -1, because the fourth and fifth fields are absent.
				final BlackListEntry entry = new BlackListEntry(parts[0], parts[1]);
				entry.action = Integer.parseInt(parts[2].replace("#", ""));
				if (parts.length >= 4)
					entry.actionLog = Integer.parseInt(parts[3].replace("#", ""));
				else
					entry.actionLog = 0;
				if (parts.length >= 5) {
					entry.match = Integer.parseInt(parts[4].replace("#", ""));
				} else {
					entry.match = -1;
				}
				listBlock.add(entry);
			}

			for (final BlackListEntry entry : listBlock) {
				// Each insert is tried on its own, so one bad row does not stop the others.
				try {
					final ContentValues values = new ContentValues();
					values.put("blackname", entry.name);
					values.put("blacknumber", entry.number);
					values.put("blackblock", entry.action);
					values.put("blacklog", entry.actionLog);
					values.put("blackmatch", entry.match);
					values.put("blackreason", "");
					db.insert("blacklist", null, values);
				} catch (Exception e) {

				}

			}
		}

	}

	public void addTemplate(Template entry) {
		ContentValues values = new ContentValues();
		values.put("created", entry.mCreated);
		values.put("mbody", entry.mBody);

		mDb.insert("templates", null, values);
	}

	public void addHistory(LogEntry entry) {
		ContentValues values = new ContentValues();
		values.put("created", entry.mCreated);
		values.put("mbody", entry.mBody);
		values.put("mnumber", entry.mNumber);
		values.put("mtype", entry.mType);
		values.put("reason", entry.mReason);
		mDb.insert("logs", null, values);
	}

	// Add entry call log to history.
	public void addCallLog(String number, long timestamp, int type) {
		ContentValues values = new ContentValues();
		values.put("created", timestamp);
		values.put("mnumber", number);
		values.put("mtype", type);

		mDb.insert("logs", null, values);
	}

	// Add entry sms to history.
	public void addSMSLog(String mbody, String mnumber, long timestamp, int type) {
		ContentValues values = new ContentValues();
		values.put("created", timestamp);
		values.put("mbody", mbody);
		values.put("mnumber", mnumber);
		values.put("mtype", type);

		mDb.insert("logs", null, values);
	}

	public void addBlackListEntry(BlackListEntry entry) {
		final ContentValues values = new ContentValues();
		values.put("blackname", entry.name);
		values.put("blacknumber", entry.number);
		values.put("blackblock", entry.action);
		values.put("blacklog", entry.actionLog);
		values.put("blackmatch", entry.match);
		values.put("blackreason", entry.reason);
		values.put("blackreasonid", entry.reasonId);
		values.put("blackspam", entry.isSpam);
		values.put("blackreportfail", entry.isReportFail);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so entry.id becomes -1
		// when the insert fails.
		entry.id = (int) mDb.insert("blacklist", null, values);
	}

	public void updateTemplate(Template template) {
		final ContentValues values = new ContentValues();
		values.put("created", template.mCreated);
		values.put("mbody", template.mBody);
		String where =  "_id=?";
		// Matches on the template's string id; rows that do not match are left unchanged.
		mDb.update("templates", values, where, new String[]{template.mId});
	}

	public void updateBlackListEntry(BlackListEntry entry) {
		final ContentValues values = new ContentValues();
		values.put("blackname", entry.name);
		values.put("blacknumber", entry.number);
		values.put("blackblock", entry.action);
		values.put("blacklog", entry.actionLog);
		values.put("blackmatch", entry.match);
		values.put("blackreason", entry.reason);
		values.put("blackreasonid", entry.reasonId);
		values.put("blackspam", entry.isSpam);
		values.put("blackreportfail", entry.isReportFail);
		String where = "_id=?";
		// Writes every column, so fields left unset on entry overwrite the stored values.
		mDb.update("blacklist", values, where, new String[]{String.valueOf(entry.id)});
	}

	/**
	 * The selection text is placed after WHERE as given, and its "?" placeholders are bound from
	 * selectionArgs. Results come newest first by created.
	 */
	public ArrayList<Template> queryTemplates(String selection, String[] selectionArgs) {
		String query = "select _id, mbody, created from templates";
		if (!TextUtils.isEmpty(selection)) {
			query += " WHERE " + selection;
		}
		query += " ORDER BY created DESC ";
		Cursor cursor = mDb.rawQuery(query, selectionArgs);
		ArrayList<Template> list = new ArrayList<Template>();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Template entry = new Template();
						entry.mId = cursor.getString(0);
						entry.mBody = cursor.getString(1);
						entry.mCreated = cursor.getLong(2);
						list.add(entry);
					} while (cursor.moveToNext());
				}
			} finally {
				// tryCloseCursor ignores errors, so closing again after the finally block does no
				// harm.
				DbHelper.tryCloseCursor(cursor);
			}
		}
		DbHelper.tryCloseCursor(cursor);
		return list;
	}

	/**
	 * sortOrder is placed after "ORDER BY created", for example "DESC" for newest first. Each row
	 * also gets a contact lookup for its number, so the cost grows with the number of rows.
	 */
	public ArrayList<LogEntry> queryLogs(String selection, String[] selectionArgs, String sortOrder) {
		String query = "select _id, mbody, mnumber, created, mtype  from logs";
		if (!TextUtils.isEmpty(selection)) {
			query += " WHERE " + selection;
		}
		query += " ORDER BY created " + sortOrder + " ";
		Cursor cursor = mDb.rawQuery(query, selectionArgs);
		ArrayList<LogEntry> list = new ArrayList<LogEntry>();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						LogEntry entry = new LogEntry();
						entry.mId = cursor.getString(0);
						entry.mBody = cursor.getString(1);
						entry.mNumber = cursor.getString(2);
						entry.mName = DbUtil.getSenderName(mContext, entry.mNumber);
						entry.mCreated = cursor.getLong(3);
						entry.mType = cursor.getInt(4);
						list.add(entry);
					} while (cursor.moveToNext());
				}
			} finally {
				DbHelper.tryCloseCursor(cursor);
			}
		}
		DbHelper.tryCloseCursor(cursor);
		return list;
	}

	public void deleteBlackListEntry(int id) {
		mDb.delete("blacklist", "_id=?", new String[]{String.valueOf(id)});
	}

	public ArrayList<BlackListEntry> queryBlackList(String selection,
			String[] selectionArg) {
		String[] projection = new String[] { "_id", "blackname", "blacknumber",
				"blackblock", "blacklog", "blackmatch", "blackreason",
				"blackreasonid", "blackspam", "blackreportfail" };
		// Same ordering rule as the other queries: null selection returns every row, and _id DESC
		// lists the most recently added first.
		Cursor cursor = mDb.query("blacklist", projection, selection, selectionArg, null,
				null, "_id DESC");
		ArrayList<BlackListEntry> list = new ArrayList<BlackListEntry>();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						final BlackListEntry block = new BlackListEntry();
						// Columns are read by name, so changing the projection order does not
						// break the mapping.
						block.id = cursor.getInt(cursor.getColumnIndex("_id"));
						block.name = cursor.getString(cursor.getColumnIndex("blackname"));
						block.number = cursor.getString(cursor.getColumnIndex("blacknumber"));
						block.action = cursor.getInt(cursor.getColumnIndex("blackblock"));
						block.actionLog = cursor.getInt(cursor.getColumnIndex("blacklog"));
						block.match = cursor.getInt(cursor.getColumnIndex("blackmatch"));
						block.reason = cursor.getString(cursor.getColumnIndex("blackreason"));
						block.reasonId = cursor.getInt(cursor.getColumnIndex("blackreasonid"));
						block.isSpam = cursor.getInt(cursor.getColumnIndex("blackspam"));
						block.isReportFail = cursor.getInt(cursor.getColumnIndex("blackreportfail"));
						list.add(block);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		if (cursor != null)
			cursor.close();
		return list;
	}

	public ArrayList<BlackListEntry> queryReportFailBlackList() {
		String[] projection = new String[] { "_id", "blackname", "blacknumber",
				"blackblock", "blacklog", "blackmatch", "blackreason", "blackreasonid", "blackspam",
				"blackreportfail"};
		String selection = "blackreportfail=?";
		// TRUE is 1, so this keeps only rows whose blackreportfail is 1.
		String[] selectionArg = new String[] { String.valueOf(TRUE) };
		Cursor cursor = mDb.query("blacklist", projection, selection, selectionArg, null, null,
				"_id DESC");
		ArrayList<BlackListEntry> list = new ArrayList<BlackListEntry>();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						final BlackListEntry block = new BlackListEntry();
						block.id = cursor.getInt(cursor.getColumnIndex("_id"));
						block.name = cursor.getString(cursor.getColumnIndex("blackname"));
						block.number = cursor.getString(cursor.getColumnIndex("blacknumber"));
						block.action = cursor.getInt(cursor.getColumnIndex("blackblock"));
						block.actionLog = cursor.getInt(cursor.getColumnIndex("blacklog"));
						block.match = cursor.getInt(cursor.getColumnIndex("blackmatch"));
						block.reason = cursor.getString(cursor.getColumnIndex("blackreason"));
						block.reasonId = cursor.getInt(cursor.getColumnIndex("blackreasonid"));
						block.isSpam = cursor.getInt(cursor.getColumnIndex("blackspam"));
						block.isReportFail = cursor.getInt(cursor.getColumnIndex("blackreportfail"));
						list.add(block);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		if (cursor != null)
			cursor.close();
		return list;
	}

	/**
	 * Returns one row per distinct mnumber, with count holding how many log rows share it. The
	 * other bare columns come from a row that SQLite picks within each group. The caller owns the
	 * returned cursor and must close it.
	 */
	public Cursor getLogGroupCursor(String selection, String[] selectionArgs) {
		String query = "select _id, mbody, mnumber, created, mtype, count(mnumber) as count, reason from logs";
		if (!TextUtils.isEmpty(selection)) {
			query += " WHERE " + selection;
		}
		// WHERE has to come before GROUP BY in SQL
		query += " group by mnumber";
		query += " ORDER BY (created) DESC ";

		Cursor cursor = mDb.rawQuery(query, selectionArgs);
		return cursor;
	}

	/**
	 * Like queryLogs, but it returns the open cursor without looking up names; the caller must
	 * close it.
	 */
	public Cursor getBlockedCursor(String selection, String[] selectionArgs, String sortOrder) {
		String query = "select _id, mbody, mnumber, created, mtype  from logs";
		if (!TextUtils.isEmpty(selection)) {
			query += " WHERE " + selection;
		}
		query += " ORDER BY created " + sortOrder + " ";
		return mDb.rawQuery(query, selectionArgs);
	}

	public void deleteTemplate(String id) {
		mDb.delete("templates", "_id=?", new String[] {id});
	}

	public void deleteLog(String where) {
		// The argument is appended directly after "_id=", so "5" deletes the row where _id=5.
		mDb.delete("logs", "_id=" + where, null);
	}

	public void deleteLogsByNumner(String number) {
		// Removes every log row whose stored number equals number exactly.
		mDb.delete("logs", "mnumber=?", new String[] {number});
	}

}
