package com.hpplay.sdk.sink.business.view;

/**
 * Clears the pending flag before hiding, so hidePinCodeView() runs as a real hide.
 */
class PinCodeResetTask implements Runnable {
    final PinCodeManager manager;

    PinCodeResetTask(PinCodeManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.isHaveDelayMsg = false;
        manager.hidePinCodeView();
    }
}
