package com.hpplay.sdk.sink.api;

import android.view.ViewGroup;

/**
 * The app shows its own pay page in container and reports the outcome through callback.
 */
public interface IHotelPayListener {
    void onStart(ViewGroup container, PayResultCallback callback);

    interface PayResultCallback {
        void onPaySuccess();

        void onPayExit();
    }
}
