package com.galvodex.crashreport;

import android.content.Context;
import android.util.Log;

import org.keplerproject.luajava.LuaHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Puts crash reporting in front of the default handler set before it (the one that writes the
 * crash file and ends the process): the report goes to the game's Lua first, then the crash is
 * handed on.
 */
public class CrashReporter {
    static final String TAG = CrashReporter.class.getName();

    public static void Init(Context context) {
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    StringWriter sw = new StringWriter();
                    sw.write(t.getName() + " crashed\n");
                    e.printStackTrace(new PrintWriter(sw));
                    boolean handled = LuaHelper.callOnCrashOccurredHandler(sw.toString());
                    Log.i(TAG, "crash report offered to lua: " + handled);
                } catch (Throwable report) {
                    Log.e(TAG, "crash report error", report);
                }
                if (next != null) {
                    next.uncaughtException(t, e);
                }
            }
        });
    }
}
