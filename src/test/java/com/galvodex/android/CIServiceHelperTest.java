/*
 * Drives the CI update service end to end against a LocalServer serving a temp folder tree, whose
 * URL goes into the crazycell.ci_url property. Each test lays out projects/<package>/<version> and
 * then starts UnityPlayerActivity, which starts the service; it sends a login to /create_udid.php
 * and a version check to /latestversion_session.php. A newer version brings a "New version
 * arrival" dialog, whose buttons the tests press. The service works off the main thread and posts
 * to the UI, so every wait goes through until, which keeps turning the main looper.
 */
package com.galvodex.android;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.galvodex.stubs.LocalServer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CIServiceHelperTest {
    static final String PKG = "com.galvodex.crazycell";
    /**
     * The APK body; the installer's file is checked byte for byte against it.
     */
    static final byte[] APK = "apk 1.0.1".getBytes();
    static File root;
    static LocalServer server;
    ActivityController<UnityPlayerActivity> activity;
    LocalServer.Request login, check;

    @BeforeClass
    public static void startServer() throws Exception {
        root = Files.createTempDirectory("ci").toFile();
        server = new LocalServer(root);
        // Set before any activity starts so the service is pointed at the local server.
        System.setProperty("crazycell.ci_url", server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("crazycell.ci_url");
    }

    @After
    public void destroy() {
        // Tears the activity down so each test starts a fresh engine.
        if (activity != null) activity.pause().stop().destroy();
    }

    @Test
    public void newVersionIsOfferedAndYesDownloadsAndOpensTheInstaller() throws Exception {
        start("1.0.1", true);
        // The installed version is 1.0.0; the login must also carry locale and device fields taken
        // from Locale and Build.
        for (String[] kv : new String[][] {{"project", PKG}, {"version", "1.0.0"},
                {"os.language", Locale.getDefault().getLanguage()}, {"os.countrycode", Locale.getDefault().getCountry()},
                {"hw.machine", Build.HARDWARE}, {"user.deviceName", Build.DEVICE}, {"hw.model", Build.MODEL},
                {"os.version", Build.VERSION.RELEASE}}) {
            assertEquals(kv[0], kv[1], login.params.get(kv[0]));
        }
        assertEquals(PKG, check.params.get("project"));
        assertEquals("0", check.params.get("time"));
        // A 36-character string of uppercase hex digits and dashes, the UUID text form.
        assertTrue(check.params.get("session").matches("[0-9A-F-]{36}"));

        AlertDialog offer = dialog("New version arrival");
        // The offer names the served version in quotes.
        assertTrue(shadowOf(offer).getMessage().toString().contains("'1.0.1'"));
        offer.getButton(BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // The download runs off the main thread, so poll until an activity start is recorded.
        until("installer", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // The installer is an ACTION_VIEW with the APK MIME type on a file holding exactly the
        // served bytes.
        assertArrayEquals(APK, FileUtils.readFileToByteArray(new File(started[0].getData().getPath())));
    }

    @Test
    public void failedDownloadShowsTheFailureDialog() throws Exception {
        start("1.0.1", false);
        dialog("New version arrival").getButton(BUTTON_POSITIVE).performClick();
        // The version folder exists without its APK, so the download fails and the message ends
        // with the APK's path, /projects/com.galvodex.crazycell/1.0.1/com.galvodex.crazycell.apk.
        assertTrue(shadowOf(dialog("New version download failure")).getMessage().toString()
                .endsWith("/projects/" + PKG + "/1.0.1/" + PKG + ".apk"));
    }

    @Test
    public void noStopsTheService() throws Exception {
        start("1.0.1", false);
        dialog("New version arrival").getButton(BUTTON_NEGATIVE).performClick();
        // Runs the posts from the click handler before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CIServiceHelper.getInstance().isServiceStop());
    }

    @Test
    public void sameVersionOpensNoDialog() throws Exception {
        // Served version equals the installed 1.0.0, so nothing is offered.
        assertNoOffer("1.0.0");
    }

    @Test
    public void emptyAnswerOpensNoDialog() throws Exception {
        // null lays out no version folder at all.
        assertNoOffer(null);
    }

    @Test
    public void withoutUrlTheServiceDoesNotStartAndSaysSo() {
        // With the files-folder config gone, GameConfig is read again; the test expects no usable
        // CI URL, so startCiService keeps the service stopped and logs the reason.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.json").delete();
        GameConfig.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ApplicationHelper.startCiService(GameConfig.getInstance().getCiURL());
        assertTrue(CIServiceHelper.getInstance().isServiceStop());
        assertTrue(ShadowLog.getLogsForTag(CIServiceHelper.TAG).stream().anyMatch(
                l -> l.msg.equals("Bundle Helper can't be started because no url setting in config")));
    }

    /** Serves version (none when null), with or without its APK, and lets the engine start the check. */
    private void start(String version, boolean apk) throws Exception {
        File dir = new File(root, "projects/" + PKG);
        // Removes the previous test's layout so the server answers only from this one.
        FileUtils.deleteDirectory(dir);
        if (version != null) FileUtils.forceMkdir(new File(dir, version));
        if (apk) FileUtils.writeByteArrayToFile(new File(dir, version + "/" + PKG + ".apk"), APK);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Waits until the service instance exists and is running before expecting its requests.
        until("service", () -> CIServiceHelper.getInstance() != null && !CIServiceHelper.getInstance().isServiceStop());
        // Each request is awaited for up to 20 s; null means it never arrived.
        login = server.await("/create_udid.php", 20000);
        check = server.await("/latestversion_session.php", 20000);
        assertTrue(login != null && check != null);
    }

    private void assertNoOffer(String version) throws Exception {
        start(version, false);
        // With no dialog to wait for, wait instead until no thread is inside
        // processApkVersionUpdate, meaning the check has finished, then flush the looper.
        until("check done", () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getMethodName().equals("processApkVersionUpdate")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static AlertDialog dialog(String title) throws InterruptedException {
        until(title, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Matches on the title of the latest showing dialog, since an earlier dialog may still
            // be the latest one.
            return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Turns the main looper until done, for up to 20 s. */
    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Each round idles the looper, tests the condition, fails once 20 s have passed, then
        // sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("no " + what, System.currentTimeMillis() < end);
        }
    }
}
