/*
 * Detects a display cutout and shows or hides the status bar for one Activity kept in a static
 * field. InitHelper must run first, because every method except isXiaomi reads that field and
 * would throw NullPointerException before it is set. Detection returns false below API 28.
 * Otherwise it tries a reflected system property read and then four device-specific checks, and
 * any one of them is enough. When a cutout is found, InitHelper lets the window lay out into the
 * cutout area.
 */
package com.galvodex.crazycell;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class NotchScreenHelper {

    private static Activity s_ctx;

    public static void InitHelper(Activity activity){
        s_ctx = activity;

        //是否有刘海屏
        if (hasNotchScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams params = s_ctx.getWindow().getAttributes();
            // Short-edges mode lets content extend into the cutout on the screen's short edges, in
            // portrait and landscape alike.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            s_ctx.getWindow().setAttributes(params);
        }
    }

    //显示状态栏
    public static void showStatusBar() {
        // Below API 30 the window flags are used. FLAG_FORCE_NOT_FULLSCREEN overrides
        // FLAG_FULLSCREEN, so adding it keeps the bar shown even if fullscreen is set elsewhere.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            s_ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            s_ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decor = s_ctx.getWindow().getDecorView();
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every visibility flag set through
            // this call, not only fullscreen.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    //隐藏状态栏
    public static void hideStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            s_ctx.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // This flag must be cleared too, because while FLAG_FORCE_NOT_FULLSCREEN remains set
            // the fullscreen flag set above has no effect.
            s_ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            View decor = s_ctx.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static boolean hasNotchScreen() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            return false;
        }

        //MIUI获取方式
        int ro_miui_notch = getInt("ro.miui.notch");
        if (ro_miui_notch == 1) {
            return true;
        }
        // 华为、vivo、oppo、小米判断是否是刘海屏
        if (hasNotchInHuawei() || hasNotchInVivo() || hasNotchInOppo() || hasNotchInXiaomi()) {
            return true;
        }

        return false;
    }

    // 获取刘海屏的DisplayCutout（Android P以上）
    public static DisplayCutout isAndroidP() {
        View decorView = s_ctx.getWindow().getDecorView();
        // Returns null below API 28 or when the root insets are unavailable, as before the view is
        // attached. A non-null insets object can still hold a null cutout.
        if (decorView != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                return windowInsets.getDisplayCutout();
            }
        }
        return null;
    }

    public static int getInt(String key) {
        int result = 0;
        if (isXiaomi()) {
            try {
                Class clz = s_ctx.getClassLoader().loadClass("android.os.SystemProperties");
                // Calls the hidden static SystemProperties.getInt(key, 0) by reflection, where the
                // receiver argument is ignored. Any failure is swallowed, so the result stays 0.
                result = (int) clz.getMethod("getInt", String.class, int.class).invoke(clz, key, 0);
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static boolean hasNotchInXiaomi() {
        if (isXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int resourceId = s_ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = s_ctx.getResources().getDimensionPixelSize(resourceId);
            }
            // Any positive status_bar_height dimension counts as a cutout, so on a matching device
            // from API 26 on this is true whenever that resource resolves.
            if (statusBarHeight > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasNotchInHuawei() {
        boolean ret = false;
        try {
            ClassLoader cl = s_ctx.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                // A static method called by reflection. On devices without this class, a
                // ClassNotFoundException is printed and false is returned.
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean hasNotchInVivo() {
        boolean ret = false;
        try {
            ClassLoader cl = s_ctx.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] ms = ftFeature.getDeclaredMethods();
            if (ms == null) return ret;
            for (int i = 0; i < ms.length; i++) {
                Method m = ms[i];
                // Takes the first declared method whose name matches case-insensitively and
                // returns its result. If none matches, the method returns false.
                if(m != null && m.getName().equalsIgnoreCase("isFeatureSupport")) {
                    return (boolean) m.invoke(ftFeature, 0x00000020);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean hasNotchInOppo() {
        PackageManager pm = s_ctx.getPackageManager();
        return pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean isXiaomi() {
        // Compares Build.MANUFACTURER exactly and case-sensitively. It needs no Activity, so it
        // works before InitHelper.
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }

}
