/*
 * Holds one encoded frame buffer together with the count of its valid bytes.
 */
package com.hpplay.sdk.sink.business.audio;

public class AACBean {
    public int size = 0;
    public byte[] frame;
}
