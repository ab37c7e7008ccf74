/*
 * Gives Robolectric tests a common base. Before and after each test it clears the Config and
 * DbHelper singletons by reflection. Before each test it also registers in-memory providers for
 * the call log, SMS, MMS and contacts authorities, runs AsyncTasks inline and grants permissions.
 * Subclasses fill the contacts provider with contacts() and seed or inspect the SQL providers
 * through the callLog, sms and mms fields. Helpers cover the licence, the default SMS app, looper
 * draining, layout, view search and fake menu items.
 */
package com.mivavan.blacklist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.LogEntry;
import com.mivavan.common.utils.LicenseUtil;

import org.dalritro.app.blacklist.R;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up for the tests: a fresh Config and DbHelper for each test, the system's call log,
 * SMS and MMS providers as in-memory tables, a contacts provider with fixed rows, and the
 * permissions the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    /**
     * Each field holds a separate SqlProvider instance with its own database, registered under one
     * authority in setUpApp.
     */
    protected SqlProvider callLog, sms, mms;

    /** The call log, SMS and MMS providers: one in-memory table each, queried by plain SQL. */
    public static class SqlProvider extends ContentProvider {
        public SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path gives a database that lives only in memory. Every instance builds all
            // four tables but, through table(), uses only those of its authority.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table calls(_id integer primary key, name text, number text, type integer, date integer, duration integer, numbertype integer, numberlabel text, new integer)");
            db.execSQL("create table sms(_id integer primary key, address text, body text, date integer, type integer, read integer, status integer, thread_id integer)");
            db.execSQL("create table pdu(_id integer primary key, read integer, thread_id integer, date integer, msg_box integer)");
            db.execSQL("create table addr(_id integer primary key, msg_id integer, address text)");
            return true;
        }

        String table(Uri uri) {
            if ("call_log".equals(uri.getAuthority())) return "calls";
            if ("sms".equals(uri.getAuthority())) return "sms";
            return uri.getPath() != null && uri.getPath().endsWith("/addr") ? "addr" : "pdu";
        }

        String where(Uri uri, String sel) {
            List<String> seg = uri.getPathSegments();
            String and = sel == null ? "" : " AND (" + sel + ")";
            if (table(uri).equals("sms") && seg.size() == 1 && seg.get(0).matches("\\d+")) return "_id=" + seg.get(0) + and;
            if (table(uri).equals("addr")) return "msg_id=" + seg.get(0) + and;
            return sel;
        }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return db.query(table(uri), p, where(uri, s), a, null, null, o);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) {
            // Appends the new row id to the given uri; a failed insert gets -1 from
            // SQLiteDatabase, which then ends the uri.
            return Uri.withAppendedPath(uri, "" + db.insert(table(uri), null, v));
        }
        @Override public int delete(Uri uri, String s, String[] a) { return db.delete(table(uri), where(uri, s), a); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return db.update(table(uri), v, where(uri, s), a); }

        /**
         * Lets tests check how many rows a table holds after the code under test has run.
         */
        public int count(String table) {
            Cursor c = db.rawQuery("select count(*) from " + table, null);
            c.moveToFirst();
            int n = c.getInt(0);
            c.close();
            return n;
        }
    }

    /** The contacts provider: answers every query with ROWS, projected by the names in COLUMNS. */
    public static class ContactsProvider extends ContentProvider {
        public static String[] COLUMNS = {};
        public static final List<Object[]> ROWS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // A null projection returns every column, in COLUMNS order.
            String[] proj = projection == null ? COLUMNS : projection;
            MatrixCursor c = new MatrixCursor(proj);
            for (Object[] row : ROWS) {
                Object[] out = new Object[proj.length];
                for (int i = 0; i < proj.length; i++)
                    for (int j = 0; j < COLUMNS.length; j++) if (COLUMNS[j].equals(proj[i])) out[i] = row[j];
                c.addRow(out);
            }
            // Selection and sort order are ignored, so every query sees all of ROWS.
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUpApp() throws Exception {
        // Clearing first keeps a singleton left by an earlier test from carrying its state into
        // this one.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run on the calling thread as soon as they are executed, so their results
        // exist when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        callLog = Robolectric.setupContentProvider(SqlProvider.class, "call_log");
        sms = Robolectric.setupContentProvider(SqlProvider.class, "sms");
        mms = Robolectric.setupContentProvider(SqlProvider.class, "mms");
        // ROWS is static, so rows from an earlier test are dropped here.
        ContactsProvider.ROWS.clear();
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDownApp() throws Exception {
        resetStatics();
    }

    /** Config and DbHelper are process-wide singletons; each test starts from new ones. */
    static void resetStatics() throws Exception {
        // The names must match the private static fields of those classes, or getDeclaredField
        // throws NoSuchFieldException.
        setStatic(Config.class, "instance", null);
        setStatic(DbHelper.class, "mDbHelper", null);
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The target object is null because the field is static.
        f.set(null, value);
    }

    protected static void contacts(String[] columns, Object[]... rows) {
        // Row values are matched to columns by position, so each row must list its values in the
        // order of columns.
        ContactsProvider.COLUMNS = columns;
        ContactsProvider.ROWS.clear();
        for (Object[] row : rows) ContactsProvider.ROWS.add(row);
    }

    /** A paid licence, set by the tests alone. */
    protected void setPro() {
        LicenseUtil.setLicenseStatus(app, R.string.pro_license_key, LicenseUtil.LICENSE_STATUS_VALID);
    }

    protected void setDefaultSms() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    protected static void idle() {
        // Draining five times also runs messages posted during the previous pass, up to five
        // rounds deep.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out at 480 x 2000 so that its rows exist as child views. */
    protected static <T extends View> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Stores a blocked-log entry as the receivers do. */
    protected void log(String number, int type, long created, String body) {
        LogEntry e = new LogEntry();
        e.mNumber = number;
        e.mType = type;
        e.mCreated = created;
        e.mBody = body;
        DbHelper.getInstance(app).addHistory(e);
    }

    protected static <T extends View> List<T> find(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        collect(root, cls, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> cls, List<T> out) {
        // Walks depth-first in pre-order, starting with root itself, so a parent comes before its
        // children in the result.
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
    }

    /** A menu item as the framework hands it to onContextItemSelected / onOptionsItemSelected. */
    protected static MenuItem menuItem(int id, ContextMenu.ContextMenuInfo info) {
        return (MenuItem) Proxy.newProxyInstance(AppTestBase.class.getClassLoader(), new Class[]{MenuItem.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getItemId": return id;
                        case "getMenuInfo": return info;
                        // Identity hashCode and equals let the proxy serve as a map key or be
                        // compared like a real item.
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "isEnabled": case "isVisible": return true;
                    }
                    Class<?> r = m.getReturnType();
                    // Any other method returns false for boolean, 0 for int, 'a' for char and null
                    // for every other return type.
                    return r == boolean.class ? false : r == int.class ? 0 : r == char.class ? (Object) 'a' : null;
                });
    }
}
