/*
 * Calls clickAgree on the AgreementLayout it was given whenever it runs.
 */
package com.hpplay.sdk.sink.business.view;

class HideRunnable implements Runnable {
    private final AgreementLayout target;

    HideRunnable(AgreementLayout target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.clickAgree();
    }
}
