/*
 * Reads and writes single string, int and boolean values in one private preferences file, and can
 * clear them all. The file is looked up by name on each call. Missing keys read as an empty
 * string, 0 or false.
 */
package com.galvodex.gsp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values share one preferences file in private mode. commit writes synchronously, so every
 * write blocks on disk.
 */
public class GspUtils {
    public static final String PREFERENCE_FILE_NAME = "gsp_preference";
    public static final String PREFERENCE_KEY_GAME_INSTALL_11 = "game_install_11";

    public static void write_string_preference(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void write_int_preference(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void write_bool_preference(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String read_string_preference(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        // All typed getters share one key space, so reading a key stored under another type throws
        // ClassCastException.
        return sp.getString(key, "");
    }

    public static int read_int_preference(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static boolean read_boolean_preference(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key gives false, which GspAppListener takes to mean the install report has not
        // yet been sent.
        return sp.getBoolean(key, false);
    }

    public static void clear_preference(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key, including the install flag, so the next onCreate reports first open
        // again.
        editor.clear();
        editor.commit();
    }
}
