/*
 * Robolectric tests of ApplicationHelper's bundle-version marker, asset extraction, cache cleaning
 * and APK-source lookup, each run against the test Application's real private folders.
 */
package com.galvodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvodex.android.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bundleVersionIsChangedUntilWrittenAndAgainAfterClear() {
        // A fresh app has no stored bundle version, so it reads as changed; writing marks it
        // current and clearing makes it changed again.
        assertTrue(ApplicationHelper.isVersionChanged(app));
        ApplicationHelper.writeBundleVersion(app);
        assertFalse(ApplicationHelper.isVersionChanged(app));
        ApplicationHelper.clearBundleVersion(app);
        assertTrue(ApplicationHelper.isVersionChanged(app));
    }

    @Test
    public void assetsAreExtractedAndMissingOnesFail() throws Exception {
        // config.json must exist among the test assets; the extracted copy in the files folder
        // must match the asset's text.
        assertTrue(ApplicationHelper.extractAsset(app, "config.json"));
        assertEquals(ApplicationHelper.getAssetFileContent(app, "config.json"),
                FileUtils.readFileToString(new File(app.getFilesDir(), "config.json")));
        // For a missing asset, extractAsset reports false while getAssetFileContent throws
        // IOException.
        assertFalse(ApplicationHelper.extractAsset(app, "missing.txt"));
        assertThrows(IOException.class, () -> ApplicationHelper.getAssetFileContent(app, "missing.txt"));
    }

    @Test
    public void cleanCachesKeepsTheNamedFoldersAndEmptiesCaches() throws Exception {
        // The app data root, parent of the files folder, where cleanCaches works.
        File data = app.getFilesDir().getParentFile();
        File kept = new File(app.getFilesDir(), "save.dat");
        File stray = new File(data, "stray.txt");
        File strayTree = new File(data, "patch/lua/main.lua");
        File cached = new File(data, "Caches/img/a.png");
        // Lays out a file to keep under files, a loose file at the root, a nested stray tree and a
        // file under Caches.
        for (File file : new File[] {kept, stray, strayTree, cached}) {
            FileUtils.ensureFolder(file.getParentFile());
            FileUtils.writeStringToFile(file, "x");
        }

        // The expected result: files survives, stray files and whole stray trees go, and Caches
        // stays but is emptied.
        assertTrue(ApplicationHelper.cleanCaches(app));
        assertTrue(kept.exists());
        assertFalse(stray.exists());
        assertFalse(strayTree.exists());
        assertEquals(0, new File(data, "Caches").list().length);

        // With true, deleteFile removes the folder itself as well as its contents.
        ApplicationHelper.deleteFile(new File(data, "Caches"), true);
        assertFalse(new File(data, "Caches").exists());
    }

    @Test
    public void apkSourceIsTheZipCommentOfTheApkOrNull() throws Exception {
        assertEquals("googleplay,gp1", apkSourceOf("googleplay,gp1"));
        assertNull(apkSourceOf(null));
    }

    /** The answer is kept for the process, which the app start already read: each call here starts anew. */
    private String apkSourceOf(String comment) throws Exception {
        File apk = new File(app.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // An entry makes the archive a valid zip; only the zip comment is expected back from
            // getApkSource.
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[100]);
            zip.setComment(comment);
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        Field cached = ApplicationHelper.class.getDeclaredField("apkSource");
        cached.setAccessible(true);
        // Clears the kept apkSource by reflection so getApkSource reads this zip instead of the
        // value stored at app start.
        cached.set(null, null);
        return ApplicationHelper.getApkSource(app);
    }
}
