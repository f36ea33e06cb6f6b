/*
 * Opens a GET connection with 30-second timeouts and checks the status before any body is read. It
 * then either returns the body as text or streams it into a file, and disconnects once the body is
 * read or copied.
 */
package com.galvodex.android.utils;

import org.apache.commons.io.IOUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET helpers. A failed request or a non-2xx answer is an IOException.
 */
public class HttpUtil {
    /**
     * In milliseconds; applies to connecting and to each read.
     */
    static final int TIMEOUT = 30 * 1000;

    /** Returns the body (UTF-8). */
    public static String get(String url) throws IOException {
        HttpURLConnection conn = open(url);
        try (InputStream in = conn.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    /** Writes the body to file. */
    public static void download(String url, String file) throws IOException {
        HttpURLConnection conn = open(url);
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            IOUtils.copy(in, out);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reading the response code sends the request, so a non-2xx answer fails here. For example,
     * 204 / 100 is 2 and passes, while 404 / 100 is 4 and is refused after disconnecting.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " from " + url);
        }
        return conn;
    }
}
