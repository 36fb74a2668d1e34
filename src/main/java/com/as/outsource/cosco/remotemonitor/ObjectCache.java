/*
 * Stores each value by Java serialization in its own file named after the key. After every
 * successful write it trims the folder, deleting files in order of oldest modification first. The
 * methods lock on the instance, so one ObjectCache runs its own reads and writes one at a time.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Serializable objects kept on disk, one file a key, in a folder of the app's cache. When the
 * folder passes maxBytes or maxCount, the least recently written entries go first.
 */
public class ObjectCache {

    private final File dir;
    private final long maxBytes;
    private final int maxCount;

    private ObjectCache(File dir, long maxBytes, int maxCount) {
        this.dir = dir;
        this.maxBytes = maxBytes;
        this.maxCount = maxCount;
    }

    public static ObjectCache create(Context context, String name, long maxBytes, int maxCount) {
        File dir = new File(context.getCacheDir(), name);
        // An existing folder is left as it is, so a cache created again with the same name sees
        // the earlier entries.
        dir.mkdirs();
        return new ObjectCache(dir, maxBytes, maxCount);
    }

    /**
     * Returns the stored object, or null when there is none or it can't be read.
     */
    public synchronized Object get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        // Any failure yields null and leaves the file in place, including a class that no longer
        // matches the stored bytes.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void put(String key, Serializable value) {
        File file = fileFor(key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            // A partly written file is removed so a later get cannot read it, and trimming is
            // skipped.
            file.delete();
            return;
        }
        trim();
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        int count = files.length;
        // Stops before the last, most recently modified file, so at least one entry always
        // remains. Example: with maxCount 3 and five files under maxBytes, the two oldest are
        // deleted.
        for (int i = 0; i < files.length - 1 && (count > maxCount || total > maxBytes); i++) {
            total -= files[i].length();
            count--;
            files[i].delete();
        }
    }

    private File fileFor(String key) {
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            // Each byte becomes two hex digits, so the key "a/b" gives "612f62" and no key can
            // reach another folder.
            name.append(String.format("%02x", b));
        }
        return new File(dir, name.toString());
    }
}
