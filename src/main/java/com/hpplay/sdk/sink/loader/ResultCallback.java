/*
 * Single-method callback whose result method receives one boolean value.
 */
package com.hpplay.sdk.sink.loader;

public interface ResultCallback {
    void result(boolean result);
}
