/*
 * Runnable that calls dismiss on its BaseToastView, so a task can hide the toast.
 */
package com.hpplay.sdk.sink.business.view;

class ToastDismissRunnable implements Runnable {
    final BaseToastView toast;

    ToastDismissRunnable(BaseToastView baseToastView) {
        toast = baseToastView;
    }

    @Override
    public void run() {
        toast.dismiss();
    }
}
