package com.misarel.gsp.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galvodex.android.ApplicationHelper;
import com.galvodex.android.MetaInfo;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Device and app values for the DC events. A value the device won't give is "".
 */
public class GspMetaInfo {
    private static final String TAG = "GspMetaInfo";

    /**
     * One session id per process; seq_id counts the events within it.
     */
    private static final String SESSION_UUID = UUID.randomUUID().toString();
    private static final AtomicLong SEQ_ID = new AtomicLong();

    private final Application app;
    private final String apkPlatform;
    private final String apkSubPlatform;

    /**
     * @param env The environment, whose application is already set.
     */
    public GspMetaInfo(BasicEnvironment env) {
        this.app = env.getApplication();
        // The APK comment reads "platform,sub_platform"; the sub part is optional.
        String comment = ApplicationHelper.getApkSource(app);
        String[] parts = comment == null ? new String[0] : comment.split(",", 2);
        this.apkPlatform = parts.length > 0 ? parts[0].trim() : "";
        this.apkSubPlatform = parts.length > 1 ? parts[1].trim() : "";
    }

    public String getApkCommentPlatform() {
        return apkPlatform;
    }

    public String getApkCommentSubPlatform() {
        return apkSubPlatform;
    }

    /**
     * @return Now in UTC+8, e.g. 2024-01-31 20:15:00.
     */
    public String getBeijingTimeStr() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date());
    }

    /**
     * @return Display size in pixels, "w*h".
     */
    public String getResolution() {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public String getDeviceModel() {
        return MetaInfo.getDeviceModel();
    }

    public String getOsVersion() {
        return MetaInfo.getOsVersion();
    }

    public String getApkVersion() {
        return MetaInfo.getApkVersion();
    }

    public String getMacAddress() {
        return MetaInfo.getMacAddress();
    }

    public String getCountry() {
        return MetaInfo.getCountry();
    }

    public String getLanguage() {
        return MetaInfo.getLanguage();
    }

    public String getSessionUuid() {
        return SESSION_UUID;
    }

    /**
     * @return 1 on the first call of the process, one more on each later call.
     */
    public long getSeq_id() {
        return SEQ_ID.incrementAndGet();
    }

    public String getUdid() {
        return getAndoridId();
    }

    public String getAndoridId() {
        try {
            return orEmpty(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return A UUID made on the first call ever and kept in local storage.
     */
    public synchronized String getInstallKey() {
        String key = GspLocalStorage.getStringValueByKey(app, GspLocalStorage.KEY.installKey);
        if (key.isEmpty()) {
            key = UUID.randomUUID().toString();
            GspLocalStorage.setStringValueByKey(app, GspLocalStorage.KEY.installKey, key);
        }
        return key;
    }

    /**
     * @return The hardware address of the wifi interface (wlan0), "" when there is none.
     */
    public String getWifiMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Needs READ_PHONE_STATE; "" without it or where the system refuses it.
     */
    @SuppressWarnings("deprecation")
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            return orEmpty(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId());
        } catch (Exception e) {
            Log.d(TAG, "imei not available: " + e);
            return "";
        }
    }

    /**
     * Needs READ_PHONE_STATE from API 26; "" where the system refuses it.
     */
    @SuppressWarnings("deprecation")
    public String getSerialNumber() {
        try {
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            return Build.UNKNOWN.equals(serial) ? "" : orEmpty(serial);
        } catch (Exception e) {
            Log.d(TAG, "serial not available: " + e);
            return "";
        }
    }

    /**
     * @return The physical screen diagonal in inches, one decimal, e.g. "6.1".
     */
    public String getClientsize() {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return String.format(Locale.US, "%.1f", Math.sqrt(w * w + h * h));
    }

    public String getEquipment() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * @return Milliseconds since boot.
     */
    public long getBootTimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    public String getBrowserUserAgent() {
        return System.getProperty("http.agent", "");
    }

    public boolean isAndroidEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    /**
     * @return Hours east of UTC now, e.g. 8 in Beijing.
     */
    public int getTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    /**
     * @return The network operator name, "" without one.
     */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : orEmpty(tm.getNetworkOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGoogleAid() {
        return MetaInfo.getGoogleAid();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
