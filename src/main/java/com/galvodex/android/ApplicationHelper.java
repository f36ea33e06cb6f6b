/*
 * Static helpers for the app's private storage and startup. A bundle_version asset is compared
 * with a copy in the files directory to detect a new build, and assets are copied out. Entries in
 * the data directory that are not on a keep list are purged, the CI update service is started on
 * the UI thread, and a string is read from the APK's zip comment. A default crash handler writes
 * stack traces into an Error folder. The version check works with writeBundleVersion and
 * clearBundleVersion, which create or remove the stored copy.
 */
package com.galvodex.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.galvodex.android.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class ApplicationHelper {
    static final String TAG = ApplicationHelper.class.getName();
    public static final String BUNDLE_VERSION_FILENAME = "bundle_version";
    public static final String CACHE_FOLDER = "Caches";


    /**
     * Returns true when there is no stored copy, when the asset cannot be read, or when the
     * contents differ. Any exception, such as a missing asset, is logged and also counts as
     * changed.
     */
    public static boolean isVersionChanged(Context context){
        File versionFile = new File(context.getFilesDir(), BUNDLE_VERSION_FILENAME);
        try {
            String buildVersion = getAssetFileContent(context, BUNDLE_VERSION_FILENAME);

            return !versionFile.exists() || buildVersion == null || !buildVersion.equals(FileUtils.readFileToString(versionFile));
        } catch (Exception e) {
            Log.e(TAG, "unable to read bundle version from apk", e);
        }
        return true;
    }

    /**
     * Writes the asset under the same name into the files directory, which is the file
     * isVersionChanged compares against; the success flag is ignored.
     */
    public static void writeBundleVersion(Context context){
        ApplicationHelper.extractAsset(context, BUNDLE_VERSION_FILENAME);
    }

    public static void clearBundleVersion(Context context){
        File versionFile = new File(context.getFilesDir(), BUNDLE_VERSION_FILENAME);
        if(versionFile.exists()){
            versionFile.delete();
        }
    }


    public static String getAssetFileContent(Context context, String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        try {
            return IOUtils.toString(in);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Copies an asset to the same relative path under the files directory, creating parent folders
     * first, so "a/b.txt" lands at filesDir/a/b.txt. Returns false only on an IOException, and
     * both streams are closed in every case.
     */
    public static boolean extractAsset(Context context, String assetPath) {
        Log.i(TAG, "extracting " + assetPath);

        AssetManager assets = context.getAssets();
        InputStream input = null;
        OutputStream output = null;

        try {
            input = assets.open(assetPath);
            File outFile = new File(context.getFilesDir(), assetPath);
            FileUtils.ensureFolder(outFile.getParentFile());
            output = new BufferedOutputStream(new FileOutputStream(outFile));
            IOUtils.copy(input, output);
        } catch (IOException e) {
            Log.e(TAG, "extracting " + assetPath + " error", e);
            return false;
        } finally {
            if (input != null) IOUtils.closeQuietly(input);
            if (output != null) IOUtils.closeQuietly(output);
        }
        return true;
    }

    /**
     * Works on the app data directory, which is the parent of filesDir. Top-level entries not on
     * the keep list are passed to deleteFile with false: a non-empty directory is emptied but
     * kept, and an empty one is removed. Everything inside Caches is then deleted while Caches
     * itself stays. Always returns true.
     */
    public static boolean cleanCaches(Context context) {
        File filesDir = context.getFilesDir();

        File dataFolder = filesDir.getParentFile();

        File[] dataFolderFiles = dataFolder.listFiles();

        boolean isDelete = true;

        // "Error" is on this list, so crash files written by initJavaCrashHandler survive a
        // cleanup.
        String[] exceptFileNames = {
                "lib", "external_lib", "shared_prefs",
                "data", "stats", "Error", "files",
                "databases", "code_cache", CACHE_FOLDER
        };

        if(dataFolderFiles!=null && dataFolderFiles.length > 0) {
            for(int i = 0; i < dataFolderFiles.length; i++){
                isDelete = true;
                for(String exceptName : exceptFileNames){
                    if(dataFolderFiles[i].getName().equals(exceptName)) {
                        isDelete = false;
                        break;
                    }
                }
                if(isDelete == true){
                    deleteFile(dataFolderFiles[i], false);
                }
            }
        }

        String cacheFolderPath = dataFolder.getAbsolutePath() + File.separator + CACHE_FOLDER;

        File cacheFolder = new File(cacheFolderPath);

        File[] cacheFolderFiles = cacheFolder.listFiles();

        if(cacheFolderFiles!=null && cacheFolderFiles.length > 0){
            for(int i = 0; i <cacheFolderFiles.length; i++){
                deleteFile(cacheFolderFiles[i], true);
            }
        }

        return true;
    }

    /**
     * Recursive delete. A missing or null file is ignored. Children are always removed with the
     * flag set to true, so the flag only decides whether the top directory goes. For example,
     * deleteFile(d, false) on d/a/x deletes x and a but keeps d.
     */
    public static void deleteFile(File file, boolean isDeleteEmptyDir)
    {
        if (file == null || !file.exists()){
            return;
        }

        if(file.isFile()){
            file.delete();
        }else if(file.isDirectory()){
            File[] files = file.listFiles();
            // An empty or unlistable directory is removed whatever the flag says.
            if(files == null || files.length == 0){
                file.delete();
                return;
            }

            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i], true);
            }
            if(isDeleteEmptyDir)
                file.delete();
        }
    }

    /**
     * HeContext.initialize must have set the activity first; a null activity makes the call throw,
     * and the outer catch logs it. CIServiceHelper.init keeps its first instance, so later calls
     * reuse the first url.
     */
    public static void startCiService(final String url){
        try {
            HeContext.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        CIServiceHelper.init(HeContext.getActivity(), url).startService();
                    }catch(Exception e){
                        Log.e(TAG, "Unable to initialize ci service", e);
                    }
                }
            });
        }catch(Exception e){
            Log.e(TAG, "Unable to initialize ci service", e);
        }
    }


    /**
     * Cached result. A failed scan leaves it null, so the next call scans again.
     */
    private static String apkSource;

    /**
     * Reads the comment of the zip end-of-central-directory record at the tail of the APK. At most
     * 65535 + 22 bytes are read, enough to hold the largest possible comment plus the record.
     * Returns null when no comment is found or the comment is empty.
     */
    public static String getApkSource(Context context) {
        if (apkSource == null) {
            try {
                String apkPath = context.getApplicationInfo().sourceDir;
                RandomAccessFile raf = new RandomAccessFile(apkPath, "r");
                long fileLength = raf.length();
                // maximum zip comment length plus end-of-central-directory record size
                long scanLength = 0xffff + 22;

                long scanStart = 0;

                if (fileLength > scanLength) {
                    scanStart = fileLength - scanLength;
                }

                long readLength = fileLength - scanStart;
                raf.seek(scanStart);
                byte[] buffer = new byte[(int) readLength];
                int read = raf.read(buffer);
                raf.close();
                // Search tail to get comment
                int findSector = 0;
                int cmtLen = 0;
                // The search runs backwards from the last offset that still leaves room for the
                // 22-byte record.
                int i = read - 22;
                for (; i >= 0; --i) {
                    if (buffer[i] == 0x50 && buffer[i + 1] == 0x4b
                            && buffer[i + 2] == 0x05 && buffer[i + 3] == 0x06) {

                        int tailCmtLen = buffer[i + 20] & 0xff;
                        // The length is little-endian at record offsets 20 and 21; masking with
                        // 0xff00 drops the sign bits that the byte promotion adds.
                        tailCmtLen |= (buffer[i + 21] << 8) & 0xff00;

                        // A record is accepted only if its comment runs exactly to the end of the
                        // file. This rejects signature bytes found inside comment data. Example: a
                        // 1000-byte file with a 10-byte comment has the record at i=968, and
                        // 1000-968-22=10.
                        if (tailCmtLen == readLength - i - 22) {
                            findSector = 1;
                            cmtLen = tailCmtLen;
                            break;
                        }
                    }
                }
                if (findSector == 1) {
                    apkSource = new String(buffer, i + 22, cmtLen, "UTF-8");
                }
            } catch (Exception e) {
                Log.e(TAG, "getApkSource error ...", e);
            }
        }

        if(TextUtils.isEmpty(apkSource)){
            return null;
        }

        return apkSource;
    }

    /**
     * Replaces the process default handler. Each uncaught exception is logged, saved to
     * <dataDir>/Error/ANDROID_JAVA_<unix seconds>.crash, and then the process exits with status 1.
     */
    public static void initJavaCrashHandler(final Context context){
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                File errorFolder = new File(context.getFilesDir().getParentFile(), "Error");
                if(!errorFolder.exists()) {
                    errorFolder.mkdirs();
                }

                StringWriter sw = new StringWriter();

                sw.write(t.getName() + " crashed\n");

                e.printStackTrace(new PrintWriter(sw));
                String message = sw.toString();

                Log.e(TAG, message);

                long timestamp = System.currentTimeMillis() / 1000;
                File crashFile = new File(errorFolder, "ANDROID_JAVA_"+timestamp+".crash");
                try {
                    FileUtils.writeStringToFile(crashFile, message);
                }catch (IOException e1) {
                    Log.e(TAG, "write crash file error", e1);
                }

                System.exit(1);
            }
        });
    }
}
