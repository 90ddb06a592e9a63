/*
 * Delivers a pin code with nextTime, or error and status codes.
 */
package com.hpplay.sdk.sink.feature;

public interface IPinCodeCallback {
    void onSuccess(String pinCode, int nextTime);

    void onError(int errorCode, int statusCode);
}
