/*
 * On application create, sets up the analytics environment with fixed server and channel settings.
 * Once per install, it then reports a first-open event and records a boolean flag in the GspUtils
 * preference file so the event is not sent again.
 */
package com.galvodex.gsp;

import android.app.Application;
import android.util.Log;

import com.galvodex.android.AppListener;
import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.exception.GspException;

public class GspAppListener extends AppListener {

    public static final String TAG = "GspAppListener";

    public GspAppListener() {
    }

    @Override
    public void onCreate(Application application) {
        super.onCreate(application);
        Log.i(TAG, "onCreate: ");
        try {
            // A second create throws GspException, which is only printed, so startup continues.
            BasicEnvironment.create(application, DcServerNode.TW, "YOUR_DC_APP_ID", "googleplay", "");
        } catch (GspException e) {
            e.printStackTrace();
        }

        // 首次启动时上报安装
        if (!GspUtils.read_boolean_preference(application.getApplicationContext(), GspUtils.PREFERENCE_KEY_GAME_INSTALL_11)) {
            GspDcAction.game_install_11();
            GspUtils.write_bool_preference(application.getApplicationContext(), GspUtils.PREFERENCE_KEY_GAME_INSTALL_11, true);
        }
    }

    @Override
    public void onTerminate(Application application) {
        super.onTerminate(application);
        Log.i(TAG, "onTerminate: ");
    }
}
