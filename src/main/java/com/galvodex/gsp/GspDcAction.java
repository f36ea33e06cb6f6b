/*
 * Sends one install event through the data collection agent, with three core fields and an empty
 * extra map.
 */
package com.galvodex.gsp;

import android.util.Log;

import com.galvodex.android.MetaInfo;
import com.misarel.gsp.android.dc.GspDcAgent;

import java.util.HashMap;
import java.util.Map;

public class GspDcAction {
    public static final String TAG = "GspDcAction";


    /**
     * Gsp - 激活
     */
    public static void game_install_11() {
        Map<String, String> core = new HashMap<String, String>();
        Map<String, String> extra = new HashMap<String, String>();

        core.put("_ac_type", "game_install");
        core.put("category", "first_open");
        core.put("google_aid", MetaInfo.getGoogleAid());
        String ret = GspDcAgent.getInstance().dc(core, extra);
        // Any result other than "success" is only logged, so callers cannot detect a failed
        // report.
        if (!ret.equals("success")) {
            Log.e(TAG, "game_install_11 " + ret);
        }
    }
}
