/*
 * Checks what application start-up wired: a crash reporter as default handler wrapping
 * ApplicationHelper's handler, package and config, the GSP environment, a single game_install DC
 * event, Adjust with a placeholder token, and termination reaching the app listeners. DC uploads
 * reach a LocalServer because DcServerNode.getDcUrl prefers the gsp.dc.url property over its
 * placeholders.
 */
package com.galvodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.galvodex.adjust.AdjustAppListener;
import com.galvodex.crashreport.CrashReporter;
import com.galvodex.gsp.GspAppListener;
import com.galvodex.gsp.GspUtils;
import com.galvodex.stubs.LocalServer;
import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.GspDcAgent;

import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer(Files.createTempDirectory("dc").toFile());
        // Set before any DC upload; the "/dc" path is what the test awaits.
        System.setProperty("gsp.dc.url", server.start() + "/dc");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("gsp.dc.url");
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startReportsInstallOnceConfiguresAdjustAndStopReachesEveryListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashReporter.class, handler.getClass().getEnclosingClass());
        // The crash reporter's handler keeps the previous handler in its first declared field,
        // expected to belong to ApplicationHelper.
        Field next = handler.getClass().getDeclaredFields()[0];
        next.setAccessible(true);
        assertSame(ApplicationHelper.class, next.get(handler).getClass().getEnclosingClass());
        assertEquals("com.galvodex.crazycell", MetaInfo.getPackageName());
        assertEquals("googleplay", GameConfig.getInstance().getChannelName());
        assertSame(app, BasicEnvironment.getInstance().getApplication());

        // Start-up has already stored the install flag.
        assertTrue(GspUtils.read_boolean_preference(app, GspUtils.PREFERENCE_KEY_GAME_INSTALL_11));
        // A second onCreate must not report the install again; checked by the count below.
        new GspAppListener().onCreate(app);
        // Forces a DC pulse so queued events are uploaded.
        GspDcAgent.getInstance().dcPollServicePulse();
        StringBuilder sent = new StringBuilder();
        // Collects uploaded batches until one contains user_zombie, each awaited for up to 20 s.
        for (LocalServer.Request batch; sent.indexOf("user_zombie") < 0; sent.append(batch.params)) {
            assertNotNull("not sent: " + sent, batch = server.await("/dc", 20000));
        }
        // Splitting with limit -1 turns n occurrences into n + 1 parts, so this demands exactly
        // one game_install event.
        assertEquals(sent.toString(), 1, sent.toString().split("\"ac_type\":\"game_install\"", -1).length - 1);

        // The placeholder token is rejected, and the activity's lifecycle calls then log that
        // Adjust can't resume or pause.
        assertTrue(logged("Adjust", "Malformed App Token 'YOUR_ADJUST_APP_TOKEN'"));
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertTrue(logged("Adjust", "can't perform onResume"));
        assertTrue(logged("Adjust", "can't perform onPause"));

        // Termination must reach both the GSP and Adjust listeners.
        app.onTerminate();
        assertTrue(logged(GspAppListener.TAG, "onTerminate: "));
        assertTrue(logged(AdjustAppListener.TAG, "onTerminate: "));
    }
}
