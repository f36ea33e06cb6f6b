/*
 * Null-tolerant string helpers: UTF-8 URL encoding and a null-or-empty test.
 */
package com.misarel.gsp.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * @return The string URL-encoded as UTF-8; "" for null.
     */
    public static String urlEnocdeUtf8(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
