package com.misarel.gsp.android.utils;

import java.util.Map;

public final class ListUtils {
    private ListUtils() {
    }

    /**
     * @return Whether the map is null or empty.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
