/*
 * Single callback receiving the new lock state as an int.
 */
package com.hpplay.sdk.sink.feature;

public interface IRotateLockCallback {
    void onLockStateChange(int state);
}
