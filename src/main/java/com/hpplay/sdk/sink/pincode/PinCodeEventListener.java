package com.hpplay.sdk.sink.pincode;

/**
 * Result of a pin code source. nextTime tells which source answered (1 net, 2 local), so the
 * owner can fall back from one to the other.
 */
public interface PinCodeEventListener {
    void onSuccess(String pinCode, int nextTime);

    void onError(int errorCode, int statusCode, int nextTime);
}
