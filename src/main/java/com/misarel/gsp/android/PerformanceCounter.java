/*
 * A single shared instance times steps across all callers.
 */
package com.misarel.gsp.android;

import android.util.Log;

/**
 * Logs named steps with the milliseconds since the step before.
 */
public class PerformanceCounter {
    private static final String TAG = "PerformanceCounter";
    private static final PerformanceCounter INSTANCE = new PerformanceCounter();

    private long last;

    private PerformanceCounter() {
    }

    public static PerformanceCounter getInstance() {
        return INSTANCE;
    }

    public synchronized void add(String step) {
        long now = System.nanoTime();
        // The first step has no earlier one and gets no delta; nanoseconds are cut to whole
        // milliseconds, so 2,700,000 ns logs "+2 ms".
        Log.d(TAG, step + (last == 0 ? "" : " +" + (now - last) / 1000000 + " ms"));
        last = now;
    }
}
