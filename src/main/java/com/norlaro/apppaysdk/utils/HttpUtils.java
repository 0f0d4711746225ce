/*
 * Sends GET and form POST requests and returns the response body as text. Both calls open the
 * connection through open for the shared timeouts and read it through readResponse. Both turn
 * every I/O failure and every non-2xx status into null, so a caller cannot tell these apart. Each
 * call disconnects its connection when done.
 */
package com.norlaro.apppaysdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread (AnsynHttpRequest does).
 */
public class HttpUtils {

    /**
     * Milliseconds for connecting and, separately, for each read, not for the whole call.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Posts the params as a UTF-8 form. The response body, or null when the call fails.
     */
    public static String httpPostString(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    // A null value is sent as key= with nothing after it, instead of failing.
                    if (entry.getValue() != null) {
                        body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            }
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return readResponse(conn);
        } catch (IOException e) {
            LogUtil.info(HttpUtils.class, "POST " + url + " failed: " + e);
            return null;
        } finally {
            // conn is still null when building the body or opening the connection fails, hence the
            // check.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The response body of a GET, or null when the call fails.
     */
    public static String httpGetString(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("GET");
            return readResponse(conn);
        } catch (IOException e) {
            LogUtil.info(HttpUtils.class, "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        // Only 2xx responses are read: a 304 or a 404 gives null, just like a network failure.
        if (status < 200 || status >= 300) {
            LogUtil.info(HttpUtils.class, "HTTP " + status + " from " + conn.getURL());
            return null;
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server names.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
