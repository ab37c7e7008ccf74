// Stand-in for the spam-report server (not rebuilt): it takes the report (/v1/report, one JSON object)
// and batch-report (/v1/reports, a JSON array) requests SendReportService sends, keeps the reports and
// answers {"code":0}; a body it can't read (bad JSON, no number) gets HTTP 400 and {"code":1}.
package com.mivavan.blacklist.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportServer implements HttpHandler {

    /** Every report received, in order; a batch adds each of its reports. */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    private HttpServer mServer;

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        String body = bytes.toString("UTF-8");
        String path = exchange.getRequestURI().getPath();

        List<JSONObject> got = new ArrayList<JSONObject>();
        boolean ok = false;
        try {
            if ("/v1/report".equals(path)) {
                got.add(new JSONObject(body));
                ok = true;
            } else if ("/v1/reports".equals(path)) {
                JSONArray array = new JSONArray(body);
                for (int i = 0; i < array.length(); i++) {
                    got.add(array.getJSONObject(i));
                }
                ok = true;
            }
            for (JSONObject report : got) {
                ok = ok && !report.optString("number").isEmpty();
            }
        } catch (JSONException e) {
            // not JSON of the expected shape: ok stays false
        }

        if (ok) {
            reports.addAll(got);
            System.out.println(path + " " + body);
        }
        byte[] answer = (ok ? "{\"code\":0}" : "{\"code\":1}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(ok ? 200 : 400, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** Listens on the port given (default 80, the port of http://report.example/) until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new ReportServer().start(port);
        System.out.println("Spam-report server listening on port " + port);
    }
}
