/*
 * Single callback receiving a recognition state as a plain string.
 */
package com.hpplay.sdk.sink.feature;

public interface IRecognitionCallback {
    void onRecognitionState(String state);
}
