/*
 * Receives the parsed content post config, or null when the request fails.
 */
package com.hpplay.sdk.sink.business.contentpost;

import com.hpplay.sdk.sink.bean.ContentPostConfig;

public interface ConfigCallback {
    void result(ContentPostConfig config);
}
