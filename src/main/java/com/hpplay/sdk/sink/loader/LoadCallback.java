/*
 * Single-method callback that receives one boolean result.
 */
package com.hpplay.sdk.sink.loader;

public interface LoadCallback {
    void load(boolean result);
}
