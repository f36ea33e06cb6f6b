/*
 * A process-wide holder, created eagerly as a static singleton, keeps the current Activity, a
 * Unity looper, the platform type, user id and launch data, all reached through static accessors.
 * initialize must run before getActivity or runOnUiThread. onDestroy clears the activity and
 * looper; after that, runOnGLThread drops its work and runOnUiThread throws.
 */
package com.galvodex.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galvodex.android.platform.PlatformType;

public class HeContext {

    private String userId;
    private boolean cmgame;
    private long launchTime;
    /**
     * No setter is shown, so getAppNameType returns "normal".
     */
    private String appNameType = "normal";

    private static HeContext instance = new HeContext();

    public static void initialize(Activity activity){
        instance.activity = activity;
    }

    private PlatformType platformType = PlatformType.HE;
    private Activity activity;
    private Looper unityLooper;

    public static Activity getActivity(){
        return instance.activity;
    }

    public static void setPlatformType(PlatformType platformType) {
        instance.platformType = platformType;
    }

    /**
     * Posts through a new Handler on the stored looper each time; if no looper has been set, the
     * runnable is dropped.
     */
    public static void runOnGLThread(Runnable runnable){
        if(instance.unityLooper!=null){
            (new Handler(instance.unityLooper)).post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable){
        instance.activity.runOnUiThread(runnable);
    }

    public static PlatformType getPlatformType() {
        return instance.platformType;
    }

    public static void setUserId(String userId) {
        instance.userId = userId;
    }

    public static String getUserId() {
        return instance.userId;
    }

    public static void setCmgame(boolean cmgame) {
        instance.cmgame = cmgame;
    }

    public static boolean getCmgame() {
        return instance.cmgame;
    }

    public static void setLaunchTime(long launchTime) {
        instance.launchTime = launchTime;
    }

    public static long getLaunchTime() {
        return instance.launchTime;
    }

    public static String getAppNameType() {
        return instance.appNameType;
    }

    public static void onDestroy() {
        instance.activity = null;
        instance.unityLooper = null;
    }

    public static void setUnityLooper(Looper looper) {
        instance.unityLooper = looper;
    }


}
