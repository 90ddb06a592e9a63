/*
 * Supplies the current cast's OutParameters on request.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.protocol.OutParameters;

public interface PlayInfoCallback {
    OutParameters callbackPlayInfo();
}
