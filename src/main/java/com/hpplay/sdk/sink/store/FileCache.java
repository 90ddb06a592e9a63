/*
 * Keeps a directory of cached files within a byte limit and a file-count limit, using an in-memory
 * map from file to last-use time to pick which file to evict. Counting of files already on disk is
 * handed to CacheCountTask on a background thread, and the constructor does not wait for it.
 * Eviction deletes the entry with the smallest timestamp and returns its size so the caller can
 * lower the counters.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 计算缓存文件夹的目录大小与数量的类
 *
 */
public class FileCache {
    final DiskCache owner;
    final Map<File, Long> fileTimes;
    protected File cacheDir;
    private final long maxSize;
    private final int maxCount;
    final AtomicLong totalSize;
    final AtomicInteger fileCount;

    FileCache(DiskCache cache, File cacheDir, long maxSize, int maxCount) {
        owner = cache;
        // Synchronized map; iterating it still needs a lock on the map itself, which evictOldest
        // takes.
        fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
        totalSize = new AtomicLong();
        fileCount = new AtomicInteger();
        countExistingFiles();
    }

    /**
     * 计算文件大小与数量
     */
    private void countExistingFiles() {
        AsyncManager.getInstance().exeRunnable("cachCunt", new CacheCountTask(this), null);
    }

    /**
     * 新增文件后将总数与总大小重新计算
     */
    private void admitFile(File file) {
        int curCount = fileCount.get();
        // Remove the eldest entries until there's a empty space
        while (++curCount > maxCount) {
            long size = evictOldest();
            totalSize.addAndGet(-size);
            curCount = fileCount.addAndGet(-1);
        }
        fileCount.addAndGet(1);
        // Remove the eldest entries until there's enough space
        long size = fileSize(file);
        long curSize = totalSize.get();
        // Example with maxSize 100, totalSize 90 and a 20-byte file: oldest files are evicted
        // until the sum is at most 100.
        while (curSize + size > maxSize) {
            long deleteSize = evictOldest();
            curSize = totalSize.addAndGet(-deleteSize);
        }
        // Add a new entry
        totalSize.addAndGet(size);
        Long timeNow = System.currentTimeMillis();
        // A null file still counts toward fileCount, but with size 0 and no timestamp.
        if (file != null) {
            file.setLastModified(timeNow);
            fileTimes.put(file, timeNow);
        }
    }

    private File getFile(String key) {
        File file = fileFor(key);
        Long timeNow = System.currentTimeMillis();
        file.setLastModified(timeNow);
        fileTimes.put(file, timeNow);
        return file;
    }

    private File fileFor(String key) {
        // The file name is the decimal hash code of the key, so key "a" gives file "97".
        int keyHash = key.hashCode();
        String strHashCode = "" + keyHash;
        return new File(cacheDir, strHashCode);
    }

    public File[] getAll() {
        File[] result = null;
        try {
            // listFiles() returns null when cacheDir is not a directory or cannot be read.
            result = cacheDir.listFiles();
            return result;
        } catch (Exception e) {
            SinkLog.w("ACache", e);
        }
        return result;
    }

    private boolean removeKey(String key) {
        File file = getFile(key);
        return file.delete();
    }

    private boolean deleteFile(File file) {
        return file.delete();
    }

    final void clear() {
        fileTimes.clear();
        totalSize.set(0);
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * 删除最老的文件，用于达到最大缓存数量时
     */
    private long evictOldest() {
        // With no tracked files nothing is deleted and 0 is returned.
        if (fileTimes.isEmpty()) {
            return 0;
        }
        Set<Map.Entry<File, Long>> entries = fileTimes
                .entrySet();
        File leastRecentlyUsed = null;
        Long eldestValue = null;
        synchronized (fileTimes) {
            for (Map.Entry<File, Long> entry : entries) {
                if (leastRecentlyUsed == null) {
                    leastRecentlyUsed = entry.getKey();
                    eldestValue = entry.getValue();
                } else {
                    Long entryValue = entry.getValue();
                    if (entryValue < eldestValue) {
                        leastRecentlyUsed = entry.getKey();
                        eldestValue = entryValue;
                    }
                }
            }
        }

        // Measured before delete(), because length() of a deleted file reads 0.
        long fileSize = fileSize(leastRecentlyUsed);
        if (leastRecentlyUsed != null) {
            if (leastRecentlyUsed.delete()) {
                fileTimes.remove(leastRecentlyUsed);
            }
        }
        return fileSize;
    }

    private long fileSize(File file) {
        return file == null ? 0 : file.length();
    }
}
