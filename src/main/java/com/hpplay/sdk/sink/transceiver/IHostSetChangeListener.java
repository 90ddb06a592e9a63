package com.hpplay.sdk.sink.transceiver;

/**
 * Host settings changed by a sender (value), from the sender with uid tu.
 */
public interface IHostSetChangeListener {
    void onCastSetting(String value);

    void onReverseCastSetting(String value);

    void onNotifyMirror(String value, String tu);

    void onChangeHost(String value, String tu);

    void onShowPaint(boolean show);

    void onShowLaser(boolean show);
}
