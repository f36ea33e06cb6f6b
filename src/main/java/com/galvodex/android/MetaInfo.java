package com.galvodex.android;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;

import java.io.File;
import java.util.Locale;

/**
 * Device and app values, computed here for the whole app (GspMetaInfo asks this class too).
 */
public class MetaInfo {
    static final String TAG = MetaInfo.class.getName();
    static final String[] SU_FOLDERS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"
    };

    private static Application app;
    private static volatile String googleAid = "";

    /**
     * Keeps the application and starts reading the Google advertising id in the background. The
     * read is posted to the main thread because the application context is still null while
     * attachBaseContext runs, and Adjust asks the context for it.
     */
    public static void init(Application application) {
        app = application;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Adjust.getGoogleAdId(app, new OnDeviceIdsRead() {
                    public void onGoogleAdIdRead(String id) {
                        Log.i(TAG, "google aid read: " + id);
                        if (id != null) googleAid = id;
                    }
                });
            }
        });
    }

    public static String getPackageName() {
        return app.getPackageName();
    }

    public static String getApkVersion() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(TAG, "unable to read versionName", e);
            return "";
        }
    }

    /** The Wi-Fi MAC address, or "" when the device won't give it. */
    public static String getMacAddress() {
        try {
            WifiInfo info = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            Log.e(TAG, "unable to read mac address", e);
            return "";
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getMachineType() {
        return Build.HARDWARE;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** A rooted device: an su binary in one of the usual folders. */
    public static boolean isJailbreak() {
        for (String folder : SU_FOLDERS) {
            if (new File(folder + "su").exists()) return true;
        }
        return false;
    }

    public static String getFilesDir() {
        return app.getFilesDir().getAbsolutePath();
    }

    /** The Google advertising id, or "" until read or where the device has none. */
    public static String getGoogleAid() {
        return googleAid;
    }
}
