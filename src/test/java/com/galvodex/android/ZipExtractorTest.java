/*
 * Exercises ZipExtractor against a two-entry archive written on the fly. It checks the entry
 * count, lookup by name, entry order, a whole-entry read into a String, and extraction over an
 * existing file. It then reads a missing entry and expects a FileNotFoundException that names the
 * archive.
 */
package com.galvodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipExtractorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void entriesAreListedExtractedAndReadWhole() throws Exception {
        // 4095 ASCII bytes put the first multi-byte character across the 4096-byte read boundary.
        StringBuilder text = new StringBuilder(String.join("", Collections.nCopies(4095, "a")));
        // Each of these characters is three bytes in UTF-8, so the 12000 added bytes span several
        // 4096-byte reads. That gives many chances for a character to be split between reads and
        // break the equality check below.
        for (int i = 0; i < 2000; i++) {
            text.append("细胞");
        }
        File zip = folder.newFile("bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lua/main.lua"));
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("version.txt"));
            out.write("1.0.1".getBytes(StandardCharsets.UTF_8));
        }

        ZipExtractor extractor = new ZipExtractor(zip);
        assertEquals(2, extractor.size());
        assertTrue(extractor.exists("version.txt"));
        assertFalse(extractor.exists("missing.txt"));
        // Entries come back in the order they were written, so the first one is lua/main.lua.
        assertEquals("lua/main.lua", extractor.entries().nextElement().getName());
        assertEquals(text.toString(), extractor.extractFileToString("lua/main.lua"));

        File dest = new File(folder.getRoot(), "version.txt");
        // Giving the destination old content checks that extractFile replaces it. The check after
        // it shows that no .tmp file is left beside the destination.
        Files.write(dest.toPath(), "old".getBytes());
        extractor.extractFile("version.txt", dest.getPath());
        assertEquals("1.0.1", new String(Files.readAllBytes(dest.toPath())));
        assertFalse(new File(dest.getPath() + ".tmp").exists());

        try {
            extractor.extractFileToString("missing.txt");
            throw new AssertionError("a missing entry was read");
        } catch (FileNotFoundException e) {
            // The exception message is required to contain the archive's path.
            assertTrue(e.getMessage().contains(zip.getPath()));
        }
        extractor.close();
    }
}
