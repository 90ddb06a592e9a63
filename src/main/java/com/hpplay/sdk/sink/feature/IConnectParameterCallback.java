/*
 * Passes a connection's parameters to the app as string key-value pairs.
 */
package com.hpplay.sdk.sink.feature;

import java.util.Map;

public interface IConnectParameterCallback {
    void onNotifyParameter(Map<String, String> params);
}
