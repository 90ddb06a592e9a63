/*
 * Base for pin-code creators: it holds the listener that results are reported to, requires create
 * and release, and leaves check, stop and reset as no-ops unless overridden.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;

public abstract class PinCodeCreatorBase {
    protected PinCodeEventListener listener;

    public void setListener(PinCodeEventListener listener) {
        this.listener = listener;
    }

    public abstract void createPinCode(Context context, int port);

    public abstract void release();

    public void checkPinCode() {
    }

    public void stopRefresh() {
    }

    public void resetPinCode(int port) {
    }
}
