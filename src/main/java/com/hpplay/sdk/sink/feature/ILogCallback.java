package com.hpplay.sdk.sink.feature;

/**
 * Receives the SDK's log lines, set with LEBO_OPTION_9.
 */
public interface ILogCallback {
    void onLogCallback(Object... objects);
}
