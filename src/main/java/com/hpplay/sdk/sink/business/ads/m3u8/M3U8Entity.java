package com.hpplay.sdk.sink.business.ads.m3u8;

/**
 * Carries one playlist's body text and its rounded longest segment duration.
 */
public class M3U8Entity {
    String content;
    int targetPosition;
}
