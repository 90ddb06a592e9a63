/*
 * Reports a request's outcome: a room id on success, nothing on failure.
 */
package com.hpplay.sdk.sink.feature;

public interface IDingServerCallback {
    void onSuccess(String roomId);

    void onFailed();
}
