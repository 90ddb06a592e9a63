package com.hpplay.sdk.sink.feature;

/**
 * Directed (hotel room) casting: the QR codes to show and the result of a broadcast to a sender.
 */
public interface IDirectionListener {
    void onDirectionQRReady(String qrString);

    void onDirectionH5QRReady(String h5Url);

    void onBroadcastResult(int result, String ip, int type);
}
