/*
 * Base type for pin-code creators: subclasses produce codes and report them through the listener
 * registered by setCallback.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;

public abstract class BaseCodeCreator {
    protected PinCodeEventListener listener;

    public abstract void createPinCode(Context context, int port);

    public abstract void release();

    public void stopRefresh() {
    }

    public void checkPinCode() {
    }

    public void setCallback(PinCodeEventListener listener) {
        this.listener = listener;
    }
}
