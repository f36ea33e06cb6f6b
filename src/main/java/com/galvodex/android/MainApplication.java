/*
 * Creates a MainAppWrapper in attachBaseContext and forwards the attach, create and terminate
 * lifecycle calls to it. Crash reporting starts in onCreate, before the wrapper's onCreate runs.
 */
package com.galvodex.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.galvodex.crashreport.CrashReporter;

public class MainApplication extends Application {

    private static final String LOG_TAG = "MainApplication";

    private MainAppWrapper appWrapper;

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Built here because attachBaseContext runs before onCreate, and both onCreate and
        // onTerminate dereference appWrapper without a null check.
        appWrapper = new MainAppWrapper(this);
        appWrapper.attachBaseContext(base);
        Log.i(LOG_TAG, "MainApplication super.attachBaseContext init...");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReporter.Init(this);
        appWrapper.onCreate();
        Log.i(LOG_TAG, "MainApplication super.onCreate init...");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        appWrapper.onTerminate();
    }

}
