// Stand-in for a fresh Android process: Robolectric creates this class (named "Test" + the manifest
// application's name) in place of MainApplication for every app start in the one JVM.
package com.galvodex.android;

import android.content.Context;

import com.galvodex.android.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;

public class TestMainApplication extends MainApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // Statics a new process would not have.
        reset("com.misarel.gsp.android.BasicEnvironment", "instance");
        reset("com.galvodex.android.CIServiceHelper", "instance");
        reset("com.galvodex.android.ApplicationHelper", "apkSource");
        super.attachBaseContext(base);

        // The app's own setting: a files-folder config.json wins over the asset.
        String ciUrl = System.getProperty("crazycell.ci_url");
        if (ciUrl != null) {
            try {
                JSONObject config = new JSONObject(ApplicationHelper.getAssetFileContent(this, "config.json"));
                config.put("ci_url", ciUrl);
                FileUtils.writeStringToFile(new File(getFilesDir(), "config.json"), config.toString());
            } catch (Exception e) {
                throw new IllegalStateException("unable to write config.json", e);
            }
        }
    }

    private static void reset(String className, String fieldName) {
        try {
            java.lang.reflect.Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
