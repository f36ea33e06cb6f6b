/*
 * Throws from a named thread under Robolectric and follows the crash path. The report goes to a
 * Lua function reached through LuaHelper, then is written to one file in the app's Error folder,
 * named with the crash time in seconds. Finally, exit is requested with status 1. A
 * SecurityManager intercepts that exit so the JVM keeps running and the status can be checked.
 */
package com.galvodex.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvodex.android.utils.FileUtils;

import java.io.File;
import java.security.Permission;

import org.keplerproject.luajava.CPtr;
import org.keplerproject.luajava.LuaHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Globals;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    /**
     * Written on the crashing thread's exit path and read by the test thread, hence volatile.
     */
    private volatile Integer exitStatus;

    @After
    public void clearLua() {
        LuaHelper.clearLuaStateList();
    }

    @Test
    public void uncaughtExceptionGoesToLuaThenToTheCrashFileThenEndsTheProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Globals lua = JsePlatform.standardGlobals();
        // The handler stores the report in the Lua global got and returns true.
        lua.load("function onAnimalCrashOccurred(report, handled) got = report return true end").call();
        // Earlier states are cleared so that only this Globals is registered when the crash is
        // handled.
        LuaHelper.clearLuaStateList();
        LuaHelper.setLuaState(new CPtr(lua));
        // In seconds, the same unit as the crash file's name, so the file's time can be bounded
        // from below.
        long start = System.currentTimeMillis() / 1000;
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("cell overflow");
        }, "GameWorker");
        // checkPermission allows everything so the rest of the test still runs. checkExit records
        // the status and throws, which stops System.exit from ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            worker.start();
            // Waits at most 20 seconds for the handler to finish and request exit.
            worker.join(20000);
        } finally {
            // Removed in finally so that a failed join does not leave exits blocked for later
            // tests.
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(1), exitStatus);

        String report = lua.get("got").tojstring();
        assertTrue(report, report.startsWith("GameWorker crashed\njava.lang.IllegalStateException: cell overflow\n"));
        // The stack trace has to include a frame from this test class, where the throwing lambda
        // is defined.
        assertTrue(report, report.contains("at " + getClass().getName()));
        File[] files = new File(app.getFilesDir().getParentFile(), "Error").listFiles();
        assertEquals(1, files.length);
        // The name has the form ANDROID_JAVA_<seconds>.crash. The regex keeps only the seconds,
        // which must fall between the test's start and now.
        long time = Long.parseLong(files[0].getName().replaceAll("^ANDROID_JAVA_(\\d+)\\.crash$", "$1"));
        assertTrue(time >= start && time <= System.currentTimeMillis() / 1000);
        assertEquals(report, FileUtils.readFileToString(files[0]));
    }
}
