/*
 * Joins a parameter map into a form body, compresses it with a DeflaterOutputStream and POSTs it
 * with 30-second timeouts. It then returns the answer text, or throws for a non-2xx status.
 */
package com.misarel.gsp.android.dc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * HTTP POST of a form whose body is deflate (zlib) compressed.
 */
public final class DataHelper {
    private static final int TIMEOUT_MS = 30000;

    private DataHelper() {
    }

    /**
     * POSTs params as "k=v&k=v" (values as given, already encoded where needed) and returns the
     * answer's body; IOException on a failed or non-2xx answer.
     */
    public static String respFromPostDeflate(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Pairs follow the map's iteration order and are joined raw; an empty map gives an empty
        // body that is still compressed.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(param.getKey()).append('=').append(param.getValue());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Encoding", "deflate");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the deflater stream finishes the compressed data and its trailer, which must
            // happen before the response is read.
            try (OutputStream out = new DeflaterOutputStream(conn.getOutputStream())) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Integer division groups the statuses: 200 to 299 pass, while 302 / 100 is 3 and
            // throws.
            if (code / 100 != 2) {
                throw new IOException("POST " + url + " answered " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on every exception inside the try, including the non-2xx throw.
            conn.disconnect();
        }
    }
}
