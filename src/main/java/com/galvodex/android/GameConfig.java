/*
 * Game settings are loaded once from config.json into a process-wide singleton. A copy in the
 * app's files directory takes precedence; otherwise the APK asset is read. The known keys of the
 * parsed JSON are copied into fields that the getters expose. getInstance returns null until init
 * has run, so init must come before any reader, such as the Adjust listener.
 */
package com.galvodex.android;

import android.content.Context;
import android.util.Log;

import com.galvodex.android.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;

public class GameConfig {
    static final String TAG = GameConfig.class.getName();
    static final String GAME_CONFIG_FILENAME = "config.json";

    boolean enableExternalLibrary;
    String screenOrientation;
    String channelName;
    String staticURL;
    String server;
    String dcUniqeKey;
    String ciURL;
    String preloadPayment;
    boolean development;
    boolean landscape;
    JSONObject config = null;

    private static GameConfig instance;

    public static GameConfig getInstance(){
        return instance;
    }

    /**
     * The instance is replaced before reading, so after any failure the getters return false or
     * null. If the files-directory copy exists but fails to load, the asset is not tried.
     */
    public static void init(Context context) {
        instance = new GameConfig();

        try{
            File file = new File(context.getFilesDir(), GAME_CONFIG_FILENAME);
            if(file.exists()){
                String configJson = FileUtils.readFileToString(file);
                if(configJson != null) {
                    instance.initConfig(new JSONObject(configJson));
                    return;
                }

                Log.e(TAG, "config.json file in sdcard broken");
                return;
            }

            String configJson = ApplicationHelper.getAssetFileContent(context, GAME_CONFIG_FILENAME);
            if(configJson != null) {
                instance.initConfig(new JSONObject(configJson));
                return;
            }

            Log.e(TAG, "config.json file in apk broken");

        }catch(Exception e){
            Log.e(TAG, "unable to read game config", e);
        }
    }


    /**
     * Missing keys give "" from optString and false from optBoolean. landscape is set
     * case-insensitively, so "LANDSCAPE" gives true, and "portrait" or a missing key gives false.
     */
    private void initConfig(JSONObject configObj) {
        config = configObj;

        if(configObj != null) {
            enableExternalLibrary = configObj.optBoolean("enable_external_library");
            screenOrientation = configObj.optString("screen_orientation");
            landscape = "landscape".equalsIgnoreCase(screenOrientation);
            channelName = configObj.optString("channel");
            staticURL = configObj.optString("static_url");
            server = configObj.optString("server");
            dcUniqeKey = configObj.optString("dc_unique_key");
            development = configObj.optBoolean("development");
            preloadPayment = configObj.optString("preload_payment");
            ciURL = configObj.optString("ci_url");
        }
    }

    public boolean isEnableExternalLibrary() {
        return enableExternalLibrary;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getStaticURL() {
        return staticURL;
    }

    public String getServer() {
        return server;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public String getPreloadPayment() {
        return preloadPayment;
    }

    public String getDcUniqeKey() {
        return dcUniqeKey;
    }

    public String getCiURL() {
        return ciURL;
    }

    public JSONObject getConfig() {
        return config;
    }

    public boolean isDevelopment(){
        return development;
    }
}
