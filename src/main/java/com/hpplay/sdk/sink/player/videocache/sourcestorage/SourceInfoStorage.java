/*
 * Declares storage of SourceInfo keyed by url, with lookup, save and release.
 */
package com.hpplay.sdk.sink.player.videocache.sourcestorage;

import com.hpplay.sdk.sink.player.videocache.SourceInfo;

/**
 * SourceInfo storage.
 *
 */
public interface SourceInfoStorage {
    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void release();
}
