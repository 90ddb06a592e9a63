package com.hpplay.sdk.sink.player.videocache.file;

import java.io.File;

/**
 * Implementation of {@link DiskUsage} based on Lru.
 * If total count of all files exceed some limit then file with the most oldest lastModifiedDate will be starting delete.
 *
 */
public class TotalCountLruDiskUsage extends LruDiskUsage {
    private final int maxCount;

    /**
     * maxCount must be at least 1, because a limit of zero would accept no files at all.
     */
    public TotalCountLruDiskUsage(final int maxCount) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("Max count must be positive number!");
        }
        this.maxCount = maxCount;
    }

    /**
     * Keeps files while their number stays within maxCount; the free space argument plays no part
     * in this rule.
     */
    @Override
    protected boolean accept(File cacheDir, long available, int count) {
        return count <= maxCount;
    }
}
