/*
 * Callback for two failures: an expiry time check and a MAC check.
 */
package com.hpplay.sdk.sink.api;

public interface IHotelStatusListener {
    void onExpireTimeFail(int customerTime, int time);

    void onMacFail(int type, String mac);
}
