/*
 * Starts the Adjust attribution SDK when the application is created. The development flag from
 * GameConfig picks the sandbox or production environment and the log level, the config goes to
 * Adjust.onCreate, and an AdjustLifecycleCallbacks instance is registered for activity lifecycle
 * events. GameConfig.init must already have run, because getInstance is read here.
 */
package com.galvodex.adjust;

import android.app.Application;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.galvodex.android.AppListener;
import com.galvodex.android.GameConfig;

public class AdjustAppListener extends AppListener{
    public static final String TAG = "AdjustAppListener";

    @Override
    public void onCreate(Application application) {
        super.onCreate(application);

        Log.i(TAG, "onCreate: ");

        String environment = GameConfig.getInstance().isDevelopment() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = null;

        if(GameConfig.getInstance().isDevelopment()) {
            config = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", environment);
            config.setLogLevel(LogLevel.VERBOSE);
        } else {
            // The fourth constructor argument lets the SUPRESS log level set below take effect.
            config = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", environment, true);
            config.setLogLevel(LogLevel.SUPRESS);
        }

        config.setAppSecret(1L, 0L, 0L, 0L, 0L);

        Adjust.onCreate(config);

        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    @Override
    public void onTerminate(Application application) {
        super.onTerminate(application);
        Log.i(TAG, "onTerminate: ");
    }
}
