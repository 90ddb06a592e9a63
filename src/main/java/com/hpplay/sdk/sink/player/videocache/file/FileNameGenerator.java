package com.hpplay.sdk.sink.player.videocache.file;

/**
 * Generator for file cache name.
 */
public interface FileNameGenerator {
    /**
     * Maps a source url to the name of its cache file; the same url must always give the same
     * name, or cached data is not found again.
     */
    String generate(String url);
}
