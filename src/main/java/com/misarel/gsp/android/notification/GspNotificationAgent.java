package com.misarel.gsp.android.notification;

import android.util.Log;

import com.misarel.gsp.android.dc.DataHelper;
import com.misarel.gsp.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a game user to its push token on the GSP push server.
 */
public final class GspNotificationAgent {
    private static final String TAG = "GspNotificationAgent";
    private static final GspNotificationAgent INSTANCE = new GspNotificationAgent();

    private GspNotificationAgent() {
    }

    public static GspNotificationAgent getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the binding on a new thread and logs the answer or the failure.
     */
    public void registerGsp(final String bindUrl, String gspAppId, String gameUserId, String token, String gcmKey) {
        final Map<String, String> params = new HashMap<>();
        params.put("app_id", StringUtils.urlEnocdeUtf8(gspAppId));
        params.put("user_id", StringUtils.urlEnocdeUtf8(gameUserId));
        params.put("token", StringUtils.urlEnocdeUtf8(token));
        params.put("key", StringUtils.urlEnocdeUtf8(gcmKey));
        params.put("platform", "android");
        new Thread(() -> {
            try {
                Log.i(TAG, "push bind answer: " + DataHelper.respFromPostDeflate(bindUrl, params));
            } catch (Exception e) {
                Log.e(TAG, "push bind failed: " + bindUrl, e);
            }
        }, "GspPushBind").start();
    }
}
