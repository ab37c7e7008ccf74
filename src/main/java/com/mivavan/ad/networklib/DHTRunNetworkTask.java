package com.mivavan.ad.networklib;

import android.content.Context;
import android.os.AsyncTask;

import com.mivavan.ad.MiscUtils;
import com.mivavan.util.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * Fetches the own-apps ad list (a JSON array) from the url given to execute and stores it in
 * MiscUtils' cache, valid for a day. Any failure leaves the old cache and expiration as they were.
 */
public class DHTRunNetworkTask extends AsyncTask<String, Void, Void> {

    private static final long CACHE_VALIDITY = 24 * 60 * 60 * 1000L;

    private final Context mContext;

    public DHTRunNetworkTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                String json = out.toString("UTF-8");
                // Only a valid list replaces the cache.
                new JSONArray(json);
                MiscUtils.saveJsonCache(mContext, json);
                // The list may name other icons now.
                MiscUtils.clearImageCache(mContext);
                PrefUtils.setLong(mContext, "pref_expiration_time_key", System.currentTimeMillis() + CACHE_VALIDITY);
            } finally {
                conn.disconnect();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
