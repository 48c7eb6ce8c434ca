/*
 * Keeps each entry in one file named by its key, in a length-prefixed format. Entries are written
 * to a temporary file and then renamed into place, and a file's modification time serves as its
 * last-use time. open checks the limits, wipes the directory on a version mismatch, and trims
 * once. get and edit read entries under the cache lock, and an Editor writes its values back
 * through the private commit, which trims again. close only stops further calls, since no files
 * are held open.
 */
package com.calterio.wengweng.common.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * A small disk cache of string values: one file per key in the directory, holding valueCount
 * strings. Reading an entry marks it as used; after each commit the least recently used entries
 * are deleted until the total size is at most maxSize bytes and there are at most maxFileCount
 * entries. A cache opened with another appVersion or valueCount than the one that wrote the
 * directory starts empty.
 */
public final class DiskLruCache implements Closeable {

    /**
     * Keys double as file names. Because "." is not allowed, this pattern also keeps version.txt
     * and the key.tmp files out of trimming.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,120}");
    /** holds "<appVersion> <valueCount>"; the dot keeps it apart from the entry files */
    private static final String VERSION_FILE = "version.txt";
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final int maxFileCount;
    /**
     * Once set, checkState and commit make get, edit and commit throw IllegalStateException.
     */
    private boolean closed;

    private DiskLruCache(File directory, int valueCount, long maxSize, int maxFileCount) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.maxFileCount = maxFileCount;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize, int maxFileCount)
            throws IOException {
        if (valueCount <= 0 || maxSize <= 0 || maxFileCount <= 0) {
            throw new IllegalArgumentException("valueCount, maxSize and maxFileCount must be > 0");
        }
        if (directory == null) {
            throw new IOException("no cache directory");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        String version = appVersion + " " + valueCount;
        File versionFile = new File(directory, VERSION_FILE);
        String[] stored = versionFile.exists() ? readValues(versionFile) : null;
        // A missing version file or a different line deletes every file directly in the directory
        // before the new line is written. Example: appVersion 3 with valueCount 2 stores "3 2".
        // Reopening with valueCount 1 compares "3 1" and starts empty.
        if (stored == null || stored.length != 1 || !version.equals(stored[0])) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            writeValues(versionFile, new String[] { version });
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize, maxFileCount);
        // Trimming at once brings a directory left over from larger limits under the new ones.
        cache.trimToSize();
        return cache;
    }

    /**
     * The values stored under key, or null when there are none.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkState(key);
        File file = new File(directory, key);
        if (!file.isFile()) {
            return null;
        }
        String[] values = readValues(file);
        // Reading refreshes the modification time, which is the recency order that trimToSize
        // sorts by.
        file.setLastModified(System.currentTimeMillis());
        return new Snapshot(values);
    }

    /**
     * An editor for key; the entry is written on commit.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkState(key);
        File file = new File(directory, key);
        // An entry stored with another value count is ignored, and the editor starts with all
        // values null.
        String[] values = file.isFile() ? readValues(file) : new String[valueCount];
        return new Editor(key, values.length == valueCount ? values : new String[valueCount]);
    }

    @Override
    public synchronized void close() throws IOException {
        closed = true;
    }

    private void checkState(String key) {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
        if (key == null || !KEY_PATTERN.matcher(key).matches()) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    private synchronized void commit(String key, String[] values) throws IOException {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
        // Every index must be set. A null left in an editor for a new entry fails here, before
        // anything is written.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                throw new IOException("no value set for index " + i);
            }
        }
        // Values go to key.tmp first and are then renamed over the entry, so the entry file
        // changes only once they are fully written. If the rename fails, the temporary file is
        // removed.
        File tmp = new File(directory, key + TMP_SUFFIX);
        writeValues(tmp, values);
        File file = new File(directory, key);
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot write " + file);
        }
        // Stamped now so the new entry sorts as newest for the trim that follows.
        file.setLastModified(System.currentTimeMillis());
        trimToSize();
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        ArrayList<File> entries = new ArrayList<File>();
        long size = 0;
        for (File f : files) {
            // entry files are the ones named like a key
            if (f.isFile() && KEY_PATTERN.matcher(f.getName()).matches()) {
                entries.add(f);
                size += f.length();
            }
        }
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Compared by sign instead of casting the long difference to int, which could
                // overflow.
                long d = a.lastModified() - b.lastModified();
                return d < 0 ? -1 : (d > 0 ? 1 : 0);
            }
        });
        int count = entries.size();
        // Oldest entries go first, and the loop stops as soon as both limits hold. Example:
        // maxSize 100, maxFileCount 2, files of 50, 40 and 30 bytes, oldest first. The total of
        // 120 bytes in 3 files removes the 50-byte file, leaving 70 bytes in 2 files.
        for (File oldest : entries) {
            if (size <= maxSize && count <= maxFileCount) {
                break;
            }
            size -= oldest.length();
            count--;
            oldest.delete();
        }
    }

    private static String[] readValues(File file) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            // Layout: an int count, then for each value an int byte length followed by that many
            // UTF-8 bytes. A truncated file ends in an EOFException from readInt or readFully.
            String[] values = new String[in.readInt()];
            for (int i = 0; i < values.length; i++) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                values[i] = new String(bytes, "UTF-8");
            }
            return values;
        } finally {
            in.close();
        }
    }

    private static void writeValues(File file, String[] values) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeInt(values.length);
            for (String value : values) {
                // commit rejects null values before calling this, so value.getBytes never sees
                // null here.
                byte[] bytes = value.getBytes("UTF-8");
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        } finally {
            out.close();
        }
    }

    /**
     * The values of one entry as they were when it was read.
     */
    public final class Snapshot {
        private final String[] values;

        private Snapshot(String[] values) {
            this.values = values;
        }

        /**
         * The index must be below the number of values the entry held, or an
         * ArrayIndexOutOfBoundsException is thrown.
         */
        public String getString(int index) throws IOException {
            return values[index];
        }
    }

    /**
     * Collects the values of one entry; unset values keep what the entry held.
     */
    public final class Editor {
        private final String key;
        private final String[] values;

        private Editor(String key, String[] values) {
            this.key = key;
            this.values = Arrays.copyOf(values, values.length);
        }

        public void set(int index, String value) throws IOException {
            values[index] = value;
        }

        /**
         * This may be called more than once. Each call writes the current values and trims again.
         */
        public void commit() throws IOException {
            DiskLruCache.this.commit(key, values);
        }
    }
}
