package com.misarel.gsp.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>Local storage util to save external params
 */
public class GspLocalStorage {

    /**
     * This is the default preferences file for the overloads that take no file name.
     */
    private static final String GSPCLIENTCONFIG = "misarel_gsp_local_setting";

    /**
     * Keys are stored under the constant names via toString. Renaming a constant loses values
     * saved under the old name.
     */
    public enum KEY {
        init_orders,
        pay_failed_orders,
        installKey,
        metahive_game_userid,
        metahive_game_partion,
        metahive_game_serverid,
        metahive_game_roleid,
        metahive_game_level,
        dc_game_install,
        dc_game_start,
        gsp_config_info,
        payment_config_info,
        gcm_notification_token
    }

    /**
     * Get by Key
     * @param key       The key
     * @return          The string value
     */
    public static String getStringValueByKey(final Context context, final KEY key) {
        // Absent keys read as empty string here. Pass null as the default to tell absent apart
        // from empty.
        return getStringValueByKey(context, key, "");
    }

    /**
     * Get by Key
     * @param key       The key
     * @param defaultValue  The default value if not found.
     * @return The string value
     */
    public static String getStringValueByKey(
            final Context context, final KEY key, final String defaultValue) {
        return getStringValueByKey(context, GSPCLIENTCONFIG, key, defaultValue);
    }

    /**
     * Set the key
     *
     * @param key   The key
     * @param value The value
     */
    public static void setStringValueByKey(final Context context, final KEY key, final String value) {
        setStringValueByKey(context, GSPCLIENTCONFIG, key, value);
    }

    /**
     * Set value
     * @param preferencName The preference name
     * @param key           The key
     * @param value         The value.
     */
    public static void setStringValueByKey(
            final Context context, final String preferencName, final KEY key, final String value) {
        // Private mode. commit blocks until written, and a null value removes the key instead of
        // storing it.
        SharedPreferences settings = context.getSharedPreferences(preferencName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key.toString(), value);
        editor.commit();
    }

    /**
     * Get the value
     *
     * @param preferencName The preference name
     * @param key           The key
     * @param defaultValue  The defulat value.
     * @return              The value or default value if not found.
     */
    public static String getStringValueByKey(
            final Context context,
            final String preferencName, final KEY key, final String defaultValue) {
        // Throws ClassCastException if the key holds a non-string value.
        SharedPreferences settings = context.getSharedPreferences(preferencName, Context.MODE_PRIVATE);
        return settings.getString(key.toString(), defaultValue);
    }

    /**
     * Get the value.
     *
     * @param preferencName The preference name
     * @param key           The key
     * @return              The value.
     */
    public static String getStringValueByKey(
            final Context context, final String preferencName, final KEY key) {
        return getStringValueByKey(context, preferencName, key, "");
    }
}
