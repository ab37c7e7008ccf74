/*
 * Writes a database file with an older schema version at the app's database path, and stores the
 * blacklist as one delimited string in the BLACKLIST preference. It then lets DbHelper and Config
 * open them. The checks show that the upgrade moves the entries into Config's blacklist in reverse
 * order, keeps the templates rows, and leaves a logs table whose group cursor returns a reason
 * column, whether or not the old table had one.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.LogEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalritro.app.blacklist.R;
import org.junit.Test;

/** Opening a version 2 or 3 database moves the blacklist from the BLACKLIST preference into its table. */
public class DbUpgradeTest extends AppTestBase {

    /** A database as the old version left it: logs (with reason from version 3 on) and one template. */
    private void oldDatabase(int version) {
        // Uses the db_name file name, the same file DbHelper opens, so that opening the helper
        // upgrades this file.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(app.getString(R.string.db_name)), null);
        db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY, mbody TEXT, mnumber TEXT, mname TEXT, mtype INTEGER, mcount INTEGER, created INTEGER"
                + (version >= 3 ? ", reason TEXT)" : ")"));
        db.execSQL("CREATE TABLE templates (_id INTEGER PRIMARY KEY, mbody TEXT, created INTEGER)");
        db.execSQL("INSERT INTO templates (mbody, created) VALUES ('On my way', 1)");
        // Marks the old schema version so that DbHelper's upgrade path runs.
        db.setVersion(version);
        db.close();
        // The version 3 string has extra fields on its last entry; assertMigrated expects them as
        // that entry's match, and -1 where they are absent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("BLACKLIST",
                "Ann;;;111;;;4;;;1###Bob;;;222;;;5;;;3;;;2###Home;;;5551234;;;1" + (version >= 3 ? ";;;0;;;4#" : "#")).commit();
    }

    private static List<String> rows(List<BlackListEntry> list) {
        List<String> out = new ArrayList<>();
        for (BlackListEntry e : list) out.add(e.name + " " + e.number + " " + e.action + " " + e.actionLog + " " + e.match);
        return out;
    }

    private void assertMigrated(int homeMatch) {
        // The last entry in the old string comes first in the migrated list.
        assertEquals(Arrays.asList("Home 5551234 1 0 " + homeMatch, "Bob 222 5 3 2", "Ann 111 4 1 -1"),
                rows(Config.getInstance(app).mBlacklist.contacts));
        assertEquals(1, DbHelper.getInstance(app).queryTemplates(null, null).size());
        LogEntry log = new LogEntry();
        log.mNumber = "333";
        log.mReason = "spam";
        // A log stored with a reason and read back through the group cursor shows the reason
        // column exists even after upgrading from version 2.
        DbHelper.getInstance(app).addHistory(log);
        Cursor c = DbHelper.getInstance(app).getLogGroupCursor(null, null);
        c.moveToFirst();
        assertEquals("spam", c.getString(c.getColumnIndex("reason")));
        c.close();
    }

    @Test
    public void fromVersion2() {
        oldDatabase(2);
        assertMigrated(-1);
    }

    @Test
    public void fromVersion3() {
        oldDatabase(3);
        assertMigrated(4);
    }
}
