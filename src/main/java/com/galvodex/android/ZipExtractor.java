/*
 * Wraps one ZipFile, opened by either constructor, and copies the bytes of an entry to a file on
 * disk or into a String. The methods that take a name resolve it through getEntry, which turns a
 * missing name into FileNotFoundException, and then call the ZipEntry overloads. The archive stays
 * open until close is called.
 */
package com.galvodex.android;

import android.util.Log;

import com.galvodex.android.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {

    ZipFile zipFile;

    public ZipExtractor(String filename) throws IOException {
        zipFile = new ZipFile(new File(filename));
    }

    public ZipExtractor(File file) throws IOException {
        zipFile = new ZipFile(file);
    }

    public int size() {
        return zipFile.size();
    }

    /**
     * Unlike the name-based extract methods, this reports a missing entry as false rather than
     * throwing.
     */
    public boolean exists(String filename) {
        return zipFile.getEntry(filename) != null;
    }

    private ZipEntry getEntry(String filename) throws FileNotFoundException {
        ZipEntry entry = zipFile.getEntry(filename);
        if (entry == null) {
            throw new FileNotFoundException("Entry " + filename + " not found in " + zipFile.getName());
        }
        return entry;
    }

    public Enumeration<? extends ZipEntry> entries() {
        return zipFile.entries();
    }

    /**
     * Copies the entry into destFile plus ".tmp" in 4096-byte chunks, syncs and closes it, and
     * only then hands it to FileUtils.ensureRename, so destFile is never written part-way. fos is
     * set to null after the explicit close so the finally block does not close it a second time.
     */
    public void extractFile(ZipEntry entry, String destFile) throws IOException {
        byte[] buf = new byte[4096];
        InputStream is;
        int len;
        is = zipFile.getInputStream(entry);
        File tmp = new File(destFile + ".tmp");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmp);
            while ((len = is.read(buf)) >= 0) {
                fos.write(buf, 0, len);
            }
            fos.getFD().sync();
            fos.close();
            fos = null;
            FileUtils.ensureRename(tmp, new File(destFile));
        } finally {
            try {
                is.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Log.e("ZipExtractor", e.getMessage(), e);
            }
        }
    }

    public void extractFile(String filename, String destFile) throws IOException {
        extractFile(getEntry(filename), destFile);
    }

    String extractFileToString(ZipEntry entry) throws IOException {
        InputStream is;
        byte[] buf = new byte[4096];
        int len;
        is = zipFile.getInputStream(entry);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((len = is.read(buf)) >= 0) {
                bytes.write(buf, 0, len);
            }
            // ByteArrayOutputStream.toString with no argument decodes with the platform default
            // charset.
            return bytes.toString();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                Log.e("ZipExtractor", e.getMessage(), e);
            }
        }
    }

    public String extractFileToString(String filename) throws IOException {
        return extractFileToString(getEntry(filename));
    }

    public void close() throws IOException {
        zipFile.close();
    }

}
