/*
 * Receives whether a module load finished successfully.
 */
package com.hpplay.sdk.sink.proxy;

public interface LoadCallback {
    void onLoad(boolean isSuccess);
}
