package com.hpplay.sdk.sink.player.videocache.headers;

import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of {@link HeaderInjector} that does nothing by injecting empty headers.
 *
 */
public class EmptyHeadersInjector implements HeaderInjector {

    /**
     * A new empty map is returned on each call, so callers may add to it.
     */
    @Override
    public Map<String, String> addHeaders(String url) {
        return new HashMap<>();
    }

}
