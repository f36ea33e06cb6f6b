// Stand-in for the device's run of the app (used by Start, not a test): the app is created from the
// manifest, the launcher activity is launched, and the main looper turns until standard input ends;
// then the activity is destroyed, and Robolectric's teardown ends the app (Application.onTerminate).
package com.galvodex.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() throws Exception {
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        Thread input = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                while (System.in.read(buffer) != -1) {
                    // read to the end
                }
            } catch (IOException e) {
                // ends the run as well
            }
        }, "stdin");
        input.setDaemon(true);
        input.start();
        // idleFor runs delayed work too; the join keeps the looper's clock near real time.
        while (input.isAlive()) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            input.join(100);
        }

        System.out.println("Start: input ended");
        controller.pause().stop().destroy();
    }
}
