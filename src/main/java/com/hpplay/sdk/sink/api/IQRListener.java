/*
 * Callback that receives the QR string once it is ready.
 */
package com.hpplay.sdk.sink.api;

public interface IQRListener {
    void onQRReady(String qrString);
}
