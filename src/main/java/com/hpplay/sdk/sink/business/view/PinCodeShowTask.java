/*
 * Sets the pin code text view to a fixed label, two spaces and the code; it touches a view, so it
 * must run on the UI thread.
 */
package com.hpplay.sdk.sink.business.view;

class PinCodeShowTask implements Runnable {
    final PinCodeManager manager;
    final String pinCode;

    PinCodeShowTask(PinCodeManager manager, String pinCode) {
        this.manager = manager;
        this.pinCode = pinCode;
    }

    @Override
    public void run() {
        manager.mPinCodeTextView.setText("投屏码  " + pinCode);
    }
}
