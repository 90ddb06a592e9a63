/*
 * Runnable that requests focus for the AgreementLayout's focusView when run, with no null check on
 * that view.
 */
package com.hpplay.sdk.sink.business.view;

class ViewFocusRunnable implements Runnable {
    final AgreementLayout layout;

    ViewFocusRunnable(AgreementLayout agreementLayout) {
        layout = agreementLayout;
    }

    @Override
    public void run() {
        layout.focusView.requestFocus();
    }
}
