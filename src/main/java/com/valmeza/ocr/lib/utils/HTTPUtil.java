/*
 * Sends POST requests with HttpURLConnection and returns the answer as UTF-8 text. post encodes
 * the map as a form body, runs on the network executor from AppExecutors, and then passes the
 * status and answer to the callback; status stays -1 and the answer empty when an IOException
 * comes before a status is read. doPost runs on the calling thread and returns the answer or an
 * empty string. Both share open, which sets the 15-second timeouts and writes the body, and read,
 * which drains a response stream.
 */
package com.valmeza.ocr.lib.utils;

import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.ocr.lib.callback.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HTTPUtil {
    private static final int TIMEOUT = 15000;

    /**
     * Posts the params as a form, with the app code in the Authorization header, on the network
     * executor; the callback gets the HTTP status and the answer, or -1 and "" when the service
     * could not be reached.
     */
    public static void post(final String url, final String appCode, final HashMap<String, String> params, final HttpCallback callback) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder body = new StringBuilder();
                int status = -1;
                String answer = "";
                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Puts & only between pairs: {a=1, b=x y} gives a=1&b=x+y, in the
                        // HashMap's iteration order.
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = open(url, body.toString(), "APPCODE " + appCode);
                    status = conn.getResponseCode();
                    // Statuses of 400 and up are read from the error stream, which can be null;
                    // read turns that into an empty answer.
                    answer = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                } catch (IOException e) {
                    MyLog.error("HTTPUtil post " + url + " : " + e.getMessage());
                }
                callback.onCompeleted(status, answer);
            }
        });
    }

    /**
     * Posts the body and returns the answer; "" when the service answers an error status or can't
     * be reached.
     */
    public static String doPost(String url, String body) {
        try {
            HttpURLConnection conn = open(url, body, null);
            return conn.getResponseCode() < 400 ? read(conn.getInputStream()) : "";
        } catch (IOException e) {
            return "";
        }
    }

    private static HttpURLConnection open(String url, String body, String authorization) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (authorization != null) {
            conn.setRequestProperty("Authorization", authorization);
        }
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("POST");
        // Must come before getOutputStream, which receives the body; the answer is read later
        // through getResponseCode.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Stops at the end of the stream, where read returns -1.
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
