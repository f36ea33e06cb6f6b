// Stand-in for the engine's launcher activity (the Unity player with the game's scripts): a plain
// Activity that makes the calls the engine and its scripts make into the Java layer, and no more.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;

import com.galvodex.android.ApplicationHelper;
import com.galvodex.android.CIServiceHelper;
import com.galvodex.android.GameConfig;
import com.galvodex.android.HeContext;
import com.galvodex.crazycell.NotchScreenHelper;

import org.keplerproject.luajava.CPtr;
import org.keplerproject.luajava.LuaHelper;
import org.luaj.vm2.Globals;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.File;

import teddy.TeddyContext;

public class UnityPlayerActivity extends Activity {
    static final String TAG = "UnityPlayerActivity";

    /** The game's Lua crash handler. */
    static final String GAME_LUA =
            "function onAnimalCrashOccurred(report, handled)\n"
            + "  print('game lua: crash reported: ' .. string.match(report, '[^\\n]*'))\n"
            + "  return true\n"
            + "end\n";

    /** The native library binds to one class loader, so it is loaded once. */
    private static boolean nativeLoaded;

    private HandlerThread glThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeContext.initialize(this);
        glThread = new HandlerThread("UnityMain");
        glThread.start();
        HeContext.setUnityLooper(glThread.getLooper());

        String lib = System.getProperty("teddy.native.lib");
        if (lib != null && !nativeLoaded) {
            System.load(new File(lib).getAbsolutePath());
            nativeLoaded = true;
        }
        TeddyContext.setAndroidContext(this);
        TeddyContext.initNativeAndroidContext();
        NotchScreenHelper.InitHelper(this);

        HeContext.runOnGLThread(new Runnable() {
            public void run() {
                Globals globals = JsePlatform.standardGlobals();
                globals.load(GAME_LUA, "game").call();
                LuaHelper.setLuaState(new CPtr(globals));
                Log.i(TAG, "game lua ready");

                String ciUrl = GameConfig.getInstance().getCiURL();
                if (ciUrl != null && !ciUrl.isEmpty()) {
                    ApplicationHelper.startCiService(ciUrl);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The game's Lua lives on the GL thread; quitSafely runs what is queued there first.
        HeContext.runOnGLThread(new Runnable() {
            public void run() {
                LuaHelper.clearLuaStateList();
            }
        });
        if (CIServiceHelper.getInstance() != null) {
            CIServiceHelper.getInstance().stopService();
        }
        TeddyContext.onDestroy();
        HeContext.onDestroy();
        glThread.quitSafely();
        try {
            glThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onDestroy();
    }
}
