/*
 * Relays Application lifecycle calls to startup code. attachBaseContext installs the crash handler
 * and MetaInfo only in the main process. onCreate runs in every process: it loads GameConfig
 * first, because the listeners read it, then creates the Gsp and Adjust listeners and notifies
 * them in that order. onTerminate forwards to the same list.
 */
package com.galvodex.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.galvodex.adjust.AdjustAppListener;
import com.galvodex.gsp.GspAppListener;

import java.util.ArrayList;
import java.util.List;

public class MainAppWrapper {
    static final String LOG_TAG = "MainAppContext";
    private long startTime;
    private ArrayList<AppListener> listeners;
    Application app;

    private boolean isMainProc;

    public MainAppWrapper(Application application){
        this.listeners = new ArrayList<AppListener>();

        this.app = application;

        int pid = android.os.Process.myPid();
        String processName = getProcessName(application, pid);
        // An unknown process name is treated as the main process, so startup is not skipped.
        isMainProc = processName == null || application.getPackageName().equals(processName);

    }

    /**
     * Looks up the pid among the running app processes and returns null when the list is
     * unavailable or has no match.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Logs the milliseconds since the previous mark and then resets the mark.
     */
    private void logTime(String text){
        long nowTime = System.currentTimeMillis();
        Log.i(LOG_TAG, "MainApplication " + text + " "+(nowTime-startTime));
        startTime = nowTime;
    }

    public void attachBaseContext(Context base) {
        if(!isMainProc) return ;

        Log.i(LOG_TAG, "MainApplication attachBaseContext begin");
        startTime = System.currentTimeMillis();

        ApplicationHelper.initJavaCrashHandler(app);

        logTime("initJavaCrashHandler...");

        MetaInfo.init(app);

        logTime("MetaInfo init...");
    }
    public void onCreate() {
        GameConfig.init(app);

        listeners.add(new GspAppListener());


        listeners.add(new AdjustAppListener());

        for (AppListener appListener : listeners){
            appListener.onCreate(app);
        }
    }

    public void onTerminate() {
        for (AppListener appListener : listeners){
            appListener.onTerminate(app);
        }
    }
}
