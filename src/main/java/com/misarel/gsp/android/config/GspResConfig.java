package com.misarel.gsp.android.config;

import android.content.Context;
import android.util.Log;

/**
 * GSP settings from the app's string resources, read by name; "" when a string is missing.
 */
public final class GspResConfig {
    private static final String TAG = "GspResConfig";

    private GspResConfig() {
    }

    public static String getGspAppId(Context context) {
        return getString(context, "gsp_app_id");
    }

    public static String getNotificationKey(Context context) {
        return getString(context, "gsp_notification_key");
    }

    /**
     * The system property gsp.push.url, when set, wins over the resource.
     */
    public static String getNotificationPushUrl(Context context) {
        String url = System.getProperty("gsp.push.url");
        return url != null && !url.isEmpty() ? url : getString(context, "gsp_notification_push_url");
    }

    /**
     * @return The asset name of the DC schema.
     */
    public static String getDcFile(Context context) {
        return getString(context, "gsp_dc_file");
    }

    private static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            Log.w(TAG, "string resource missing: " + name);
            return "";
        }
        return context.getString(id);
    }
}
