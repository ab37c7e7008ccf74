package com.mivavan.blacklist.util;

import com.mivavan.blacklist.model.BlackListEntry;
import com.mivavan.blacklist.model.ResultEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Spam reports. Request: HTTP POST to the given URL with header
 * "Content-Type: application/json; charset=utf-8" and a UTF-8 JSON body, for one report an object
 * {"number": "...", "name": "...", "reasonId": 10, "reason": "..."} and for a batch report a JSON
 * array of such objects. Answer: a JSON object {"code": 0} where code 0 means accepted.
 */
public class WebServiceUtils {

    private static JSONObject toJson(BlackListEntry entry) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("number", entry.number);
        o.put("name", entry.name);
        o.put("reasonId", entry.reasonId);
        o.put("reason", entry.reason);
        return o;
    }

    public static String convertBlackEntryToSentString(BlackListEntry entry) {
        try {
            return toJson(entry).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static String convertBlackEntriesToSentString(ArrayList<BlackListEntry> entries) {
        JSONArray array = new JSONArray();
        try {
            for (BlackListEntry entry : entries) {
                array.put(toJson(entry));
            }
        } catch (JSONException e) {
        }
        return array.toString();
    }

    /**
     * Posts the content and returns the response body. A status outside 2xx throws IOException.
     */
    public static String send(String url, String content) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = content.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Returns null when the text is not a JSON object with a "code".
     */
    public static ResultEntry convertJsonToResultEntry(String json) {
        try {
            ResultEntry result = new ResultEntry();
            result.code = new JSONObject(json).getInt("code");
            return result;
        } catch (Throwable e) {
            return null;
        }
    }
}
