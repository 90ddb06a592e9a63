/*
 * Single callback onDlnaStart, which receives one info string.
 */
package com.hpplay.sdk.sink.feature;

public interface IServerInfoListener {
    void onDlnaStart(String info);
}
