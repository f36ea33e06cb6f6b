/*
 * Checks the bridge between UnityPlayerActivity and the engine side: HeContext's activity and
 * thread hops, the native context properties and writable path, notch-screen handling, and
 * LuaHelper's crash callback over LuaJ states. Lua states and the two teddy properties are static,
 * so @Before clears them to keep tests apart.
 */
package com.galvodex.android;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.galvodex.crazycell.NotchScreenHelper;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.CompletableFuture;

import org.keplerproject.luajava.CPtr;
import org.keplerproject.luajava.LuaHelper;
import org.keplerproject.luajava.LuaStateFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Globals;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import teddy.TeddyContext;

@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

    @Before
    public void clear() {
        LuaHelper.clearLuaStateList();
        System.clearProperty("teddy.native.context");
        System.clearProperty("teddy.native.assets");
    }

    private static int cutoutMode(UnityPlayerActivity activity) {
        return activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
    }

    @Test
    public void engineGetsContextThreadsNativeContextAndStatusBarUntilDestroyed() throws Exception {
        ActivityController<UnityPlayerActivity> engine = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = engine.get();
        assertSame(activity, HeContext.getActivity());
        // Futures capture which thread runs each posted task.
        CompletableFuture<Thread> gl = new CompletableFuture<>(), ui = new CompletableFuture<>();
        HeContext.runOnGLThread(() -> {
            // Posted from the GL thread to the UI thread; it only runs once the main looper is
            // idled below.
            HeContext.runOnUiThread(() -> ui.complete(Thread.currentThread()));
            gl.complete(Thread.currentThread());
        });
        Thread glThread = gl.get(20, SECONDS);
        assertNotSame(Thread.currentThread(), glThread);
        // LuaHelper records the GL thread's id, and by then a Lua state is registered at index 0.
        assertEquals(glThread.getId(), LuaHelper.getGlThreadID());
        assertNotNull(LuaStateFactory.getExistingState(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ui.getNow(null));

        // The properties are expected to name the activity class and the AssetManager class.
        assertEquals(UnityPlayerActivity.class.getName(), System.getProperty("teddy.native.context"));
        assertEquals("android.content.res.AssetManager", System.getProperty("teddy.native.assets"));
        assertEquals(activity.getFilesDir().getParent(), TeddyContext.getWritablePath());

        // With Robolectric's default manufacturer there is no notch, so the short-edges cutout
        // mode is not set.
        assertFalse(NotchScreenHelper.hasNotchScreen());
        assertNotEquals(LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, cutoutMode(activity));
        View decor = activity.getWindow().getDecorView();
        NotchScreenHelper.hideStatusBar();
        // hideStatusBar and showStatusBar toggle the decor view between the fullscreen and visible
        // flags.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
        NotchScreenHelper.showStatusBar();
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());

        // Destroying the activity must drop the HeContext activity, the Teddy context and every
        // Lua state.
        engine.destroy();
        assertNull(HeContext.getActivity());
        assertNull(TeddyContext.getAndroidContext());
        assertNull(LuaStateFactory.getExistingState(0));
    }

    @Test
    public void notchedScreenGetsShortEdgeCutoutMode() {
        // A Xiaomi manufacturer is expected to count as notched, so the window gets the
        // short-edges cutout mode.
        ShadowBuild.setManufacturer("Xiaomi");
        ActivityController<UnityPlayerActivity> engine = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertTrue(NotchScreenHelper.hasNotchScreen());
        assertEquals(LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, cutoutMode(engine.get()));
        engine.destroy();
    }

    @Test
    public void crashReportGoesToTheFirstLuaStateWhichAnswers() {
        // The call returns true whenever Lua gives no boolean: no state, no function, a
        // non-boolean result or a Lua error.
        assertTrue(LuaHelper.callOnCrashOccurredHandler("no state"));
        Globals lua = JsePlatform.standardGlobals();
        // CPtr wraps these same globals, so each later redefinition of onAnimalCrashOccurred is
        // what the next call sees.
        LuaHelper.setLuaState(new CPtr(lua));
        assertTrue(LuaHelper.callOnCrashOccurredHandler("no function"));
        lua.load("function onAnimalCrashOccurred() return 'yes' end").call();
        assertTrue(LuaHelper.callOnCrashOccurredHandler("not boolean"));
        lua.load("function onAnimalCrashOccurred() error('lua broke') end").call();
        assertTrue(LuaHelper.callOnCrashOccurredHandler("lua error"));
        lua.load("function onAnimalCrashOccurred(report, handled) got = report return handled end").call();
        // The handler receives the report and returns its second argument, and the call then
        // yields false.
        assertFalse(LuaHelper.callOnCrashOccurredHandler("report 1"));
        assertEquals("report 1", lua.get("got").tojstring());
        LuaHelper.clearLuaStateList();
        // Once the list is cleared, calls are back to the no-state answer, true.
        assertTrue(LuaHelper.callOnCrashOccurredHandler("cleared"));

        // Each array helper returns an array of exactly the requested length.
        assertEquals(2, LuaHelper.createIntArray(2).length);
        assertEquals(3, LuaHelper.createDoubleArray(3).length);
        assertEquals(4, LuaHelper.createFloatArray(4).length);
        assertEquals(5, LuaHelper.createStringArray(5).length);
    }
}
