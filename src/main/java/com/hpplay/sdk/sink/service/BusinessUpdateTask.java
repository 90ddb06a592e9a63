/*
 * Runnable that has the current play controller refresh its UI for the language setting; it does
 * nothing when UILife holds no controller.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.business.UILife;

class BusinessUpdateTask implements Runnable {
    final LelinkCastImpl castImpl;

    BusinessUpdateTask(LelinkCastImpl impl) {
        castImpl = impl;
    }

    @Override
    public void run() {
        if (UILife.getInstance().getPlayController() != null) {
            UILife.getInstance().getPlayController().updateUiByLanguage();
        }
    }
}
