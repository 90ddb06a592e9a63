package com.hpplay.sdk.sink.player.videocache.file;

import java.io.File;
import java.io.IOException;

/**
 * Unlimited usage. It does nothing for trimming.
 *
 *
 */
public class UnlimitedDiskUsage implements DiskUsage {

    /**
     * Never trims, so the cache grows without bound.
     */
    @SuppressWarnings({"EmptyMethod", "UnusedParameters"})
    @Override
    public void touch(File file) throws IOException {
        // do nothing
    }
}
