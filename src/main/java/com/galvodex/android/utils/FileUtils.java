package com.galvodex.android.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File helpers; text is read and written as UTF-8.
 */
public class FileUtils {

    public static String readFileToString(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    public static void writeStringToFile(File file, String data) throws IOException {
        org.apache.commons.io.FileUtils.writeStringToFile(file, data, StandardCharsets.UTF_8);
    }

    /** Creates the folder (and its parents) when missing. */
    public static void ensureFolder(File folder) throws IOException {
        org.apache.commons.io.FileUtils.forceMkdir(folder);
    }

    /** Renames from to to, replacing to; throws when that can't be done. */
    public static void ensureRename(File from, File to) throws IOException {
        if (!from.renameTo(to) && !(to.delete() && from.renameTo(to))) {
            throw new IOException("Unable to rename " + from + " to " + to);
        }
    }
}
