package com.hpplay.common.cls;

/**
 * Told whether an upload handed to the CLS component reached the server.
 */
public interface Callback {
    void onResult(boolean success, String message);
}
