/*
 * Callback with one no-argument method that returns an int.
 */
package com.hpplay.sdk.sink.feature;

public interface ILockSwitchCallback {
    int onLockSwitch();
}
