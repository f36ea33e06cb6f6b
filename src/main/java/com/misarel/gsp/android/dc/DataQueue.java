package com.misarel.gsp.android.dc;

import android.app.Application;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The events waiting to be sent, oldest first. flushToFile keeps them in the files folder and the
 * constructor reads them back, so they survive a restart. Used by the dc() caller, the sending
 * thread and the flush timer, hence synchronized.
 */
public class DataQueue {
    private static final String TAG = "DataQueue";
    private static final String FILE_NAME = "gsp_dc_queue.json";
    private static final int BATCH_SIZE = 50;

    public static class Entry {
        public final long index;
        public final String data;

        Entry(long index, String data) {
            this.index = index;
            this.data = data;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final File file;
    private long nextIndex;
    /** Whether entries differ from the file. */
    private boolean changed;

    public DataQueue(Application app) {
        this.file = new File(app.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            }
            JSONArray saved = new JSONArray(new String(bytes, StandardCharsets.UTF_8));
            for (int i = 0; i < saved.length(); i++) {
                push(saved.getString(i));
            }
            changed = false;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Unable to read the saved events from " + file, e);
        }
    }

    public synchronized void push(String data) {
        entries.add(new Entry(nextIndex++, data));
        changed = true;
    }

    public synchronized boolean hasData() {
        return !entries.isEmpty();
    }

    /** The oldest entries, at most BATCH_SIZE, as a copy. */
    public synchronized List<Entry> getSendData() {
        return new ArrayList<>(entries.subList(0, Math.min(BATCH_SIZE, entries.size())));
    }

    /** Drops the entries up to and including index. */
    public synchronized void delSendData(long index) {
        int count = 0;
        while (count < entries.size() && entries.get(count).index <= index) {
            count++;
        }
        entries.subList(0, count).clear();
        changed |= count > 0;
    }

    /** Writes the unsent entries (a JSON array of strings) to the file, through a temp file. */
    public synchronized void flushToFile() {
        if (!changed) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Entry entry : entries) {
            array.put(entry.data);
        }
        File tmp = new File(file.getPath() + ".tmp");
        try {
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Unable to rename " + tmp + " to " + file);
            }
            changed = false;
        } catch (IOException e) {
            Log.e(TAG, "Unable to save the events to " + file, e);
        }
    }
}
