/*
 * Callback that receives the mini program QR string once it is ready.
 */
package com.hpplay.sdk.sink.api;

public interface IMiniProgramQRListener {
    void onMiniProgramQRReady(String qrString);
}
