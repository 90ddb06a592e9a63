/*
 * Single callback that hands each TelecontrolDevice to the app.
 */
package com.hpplay.sdk.sink.feature.telecontrol;

public interface ITelecontrolCallBack {
    void onTelecontrolCallBack(TelecontrolDevice device);
}
