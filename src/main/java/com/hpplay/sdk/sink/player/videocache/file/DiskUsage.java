package com.hpplay.sdk.sink.player.videocache.file;

import java.io.File;
import java.io.IOException;

/**
 * Interface for calculating disk usage.
 */
public interface DiskUsage {
    /**
     * Called for a cache file after it is used; implementations may trim the cache here, and any
     * failure reaches the caller as IOException.
     */
    void touch(File file) throws IOException;
}
