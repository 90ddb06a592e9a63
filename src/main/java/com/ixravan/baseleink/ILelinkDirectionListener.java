/*
 * Callbacks that report broadcast results and ready QR codes; implementers may ignore the H5 QR
 * callback, since it has an empty default.
 */
package com.ixravan.baseleink;

public interface ILelinkDirectionListener {
    void onBroadcastResult(int what, String ip, int state);

    void onDirectionQRReady(String appQr);

    default void onDirectionH5QRReady(String h5QR) {
    }
}
