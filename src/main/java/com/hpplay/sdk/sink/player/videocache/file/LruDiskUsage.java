package com.hpplay.sdk.sink.player.videocache.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@link DiskUsage} that keeps the most recently used files: touching a file marks it used now,
 * then, on a background thread, the oldest files of its folder are deleted until accept says the
 * rest may stay.
 */
public abstract class LruDiskUsage implements DiskUsage {
    private final ExecutorService workerThread = Executors.newSingleThreadExecutor();

    @Override
    public void touch(final File file) throws IOException {
        workerThread.submit(new Runnable() {
            @Override
            public void run() {
                touchInBackground(file);
            }
        });
    }

    private void touchInBackground(File file) {
        if (file.exists() && !file.setLastModified(System.currentTimeMillis())) {
            throw new IllegalStateException("Error set last modified date to " + file);
        }
        File cacheDir = file.getParentFile();
        if (cacheDir == null) {
            return;
        }
        File[] listed = cacheDir.listFiles();
        List<File> files = listed == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(listed));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = files.size();
        for (File oldest : files) {
            if (accept(cacheDir, cacheDir.getUsableSpace(), count)) {
                break;
            }
            if (oldest.delete()) {
                count--;
            }
        }
    }

    /**
     * Whether the folder may keep its files as they are: its free space and its file count are
     * given.
     */
    protected abstract boolean accept(File cacheDir, long available, int count);
}
