package com.hpplay.sdk.sink.api;

/**
 * Result of a screenshot: 3 with the image, other codes (1, 2, 4, 5) without.
 */
public interface ISnapShotListener {
    void onSnapShot(int result, byte[] data);
}
