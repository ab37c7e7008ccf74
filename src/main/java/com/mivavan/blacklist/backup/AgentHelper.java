package com.mivavan.blacklist.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.model.BlackListEntry;

import org.dalritro.app.blacklist.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Backup file: a JSON object with one entry per default preference, {"t": type, "v": value}, where
 * type is one of boolean, int, long, float, string. The blacklist travels as the BLACKLIST string.
 * The licence status is neither written nor restored.
 */
public class AgentHelper {
    private static final String BLACKLIST = "BLACKLIST";

    public static String getBackupDir() {
        return new File(Environment.getExternalStorageDirectory(), "Blacklist").getAbsolutePath();
    }

    public static boolean onBackup(Context context, String path) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            JSONObject json = new JSONObject();
            String licenseKey = context.getString(R.string.pro_license_key);
            for (Map.Entry<String, ?> e : pref.getAll().entrySet()) {
                if (licenseKey.equals(e.getKey())) continue; // the licence status stays on this device
                Object v = e.getValue();
                String type;
                if (v instanceof Boolean) type = "boolean";
                else if (v instanceof Integer) type = "int";
                else if (v instanceof Long) type = "long";
                else if (v instanceof Float) type = "float";
                else if (v instanceof String) type = "string";
                else continue; // string sets are not used by the app
                json.put(e.getKey(), new JSONObject().put("t", type).put("v", v));
            }
            // The blacklist lives in the database; the BLACKLIST preference may be stale. Rows come
            // newest first, the order onRestore expects.
            Config.BlackList blacklist = new Config.BlackList();
            blacklist.contacts.addAll(DbHelper.getInstance(context).queryBlackList(null, null));
            json.put(BLACKLIST, new JSONObject().put("t", "string").put("v", blacklist.toPrefString()));

            OutputStream out = new FileOutputStream(path);
            try {
                out.write(json.toString(1).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the stored values back into the default preferences and rebuilds the blacklist table
     * from the BLACKLIST string. The file is parsed completely before anything is written. The
     * caller reloads Config afterwards.
     */
    public static boolean onRestore(Context context, String path) {
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try {
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0)
                    buf.write(b, 0, n);
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(buf.toString("UTF-8"));

            Config.BlackList blacklist = null;
            if (json.has(BLACKLIST)) {
                blacklist = new Config.BlackList();
                blacklist.loadPrefString(json.getJSONObject(BLACKLIST).getString("v"));
            }

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            String licenseKey = context.getString(R.string.pro_license_key);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (licenseKey.equals(key)) continue;
                JSONObject item = json.getJSONObject(key);
                String type = item.getString("t");
                if ("boolean".equals(type)) editor.putBoolean(key, item.getBoolean("v"));
                else if ("int".equals(type)) editor.putInt(key, item.getInt("v"));
                else if ("long".equals(type)) editor.putLong(key, item.getLong("v"));
                else if ("float".equals(type)) editor.putFloat(key, (float) item.getDouble("v"));
                else editor.putString(key, item.getString("v"));
            }
            editor.commit();

            if (blacklist != null) {
                DbHelper helper = DbHelper.getInstance(context);
                for (BlackListEntry entry : helper.queryBlackList(null, null))
                    helper.deleteBlackListEntry(entry.id);
                // The string lists the newest entry first; adding from the end keeps the order.
                for (int i = blacklist.contacts.size() - 1; i >= 0; i--)
                    helper.addBlackListEntry(blacklist.contacts.get(i));
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }
}
