package com.hpplay.sdk.sink.player.videocache.headers;

import java.util.Map;

/**
 * Injector for {@link HttpUrlSource} to provide any additional headers (such as Authorization if required) to remote source.
 * Simply inject headers (just add to the map).
 *
 */
public interface HeaderInjector {
    /**
     * Returns extra request headers for the url; an empty map means no extra headers.
     */
    Map<String, String> addHeaders(String url);
}
