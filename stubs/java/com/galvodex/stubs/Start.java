// Stand-in for a device launching the app: starts the local server, points the app's settings at
// it, and runs StartRun (the app under Robolectric) until standard input ends.
package com.galvodex.stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.nio.file.Files;

public class Start {

    /** args[0], optional: the CI server's folder (default, or empty: a new empty one, so no new version). */
    public static void main(String[] args) throws Exception {
        File folder = args.length > 0 && !args[0].isEmpty() ? new File(args[0]) : Files.createTempDirectory("ci").toFile();
        LocalServer server = new LocalServer(folder);
        String base = server.start();
        System.out.println("Start: local server " + base + " serving " + folder);
        System.setProperty("gsp.dc.url", base + "/dc");
        System.setProperty("gsp.push.url", base + "/push");
        System.setProperty("crazycell.ci_url", base);

        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.out.println("Start: app ended" + (result.wasSuccessful() ? "" : " with a failure"));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
