/*
 * Single callback receiving a changed state as one int.
 */
package com.hpplay.sdk.sink.feature;

public interface IWrStateCallback {
    void onWrStateChange(int state);
}
