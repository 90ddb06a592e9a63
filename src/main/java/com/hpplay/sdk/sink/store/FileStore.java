package com.hpplay.sdk.sink.store;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * String values kept in one file, for data that must outlive the app's own preferences (e.g. on the
 * sdcard). The file holds key=value lines; each put rewrites it.
 */
public class FileStore {
    private static final String TAG = "FileStore";
    private static final Map<String, FileStore> sStores = new HashMap<>();
    private final File mFile;

    private FileStore(File file) {
        mFile = file;
    }

    /** One store per file path. */
    public static synchronized FileStore getInstance(File file) {
        String key = file.getAbsolutePath();
        FileStore store = sStores.get(key);
        if (store == null) {
            store = new FileStore(file);
            sStores.put(key, store);
        }
        return store;
    }

    private Properties load() {
        Properties properties = new Properties();
        if (!mFile.isFile()) {
            return properties;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(mFile);
            properties.load(is);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            close(is);
        }
        return properties;
    }

    /** The value, or null when the file or the key is missing. */
    public synchronized String getString(String key) {
        return load().getProperty(key);
    }

    /** False when the file can't be written. */
    public synchronized boolean putString(String key, String value) {
        Properties properties = load();
        properties.setProperty(key, value == null ? "" : value);
        OutputStream os = null;
        try {
            File parent = mFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            os = new FileOutputStream(mFile);
            properties.store(os, null);
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return false;
        } finally {
            close(os);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }
}
