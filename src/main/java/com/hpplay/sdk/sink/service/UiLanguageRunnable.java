/*
 * Asks the current play controller, if UILife has one, to refresh its UI for the current language;
 * with no controller it does nothing.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.business.UILife;

class UiLanguageRunnable implements Runnable {
    final LelinkCastImpl impl;

    UiLanguageRunnable(LelinkCastImpl impl) {
        this.impl = impl;
    }

    @Override
    public void run() {
        if (UILife.getInstance().getPlayController() != null) {
            UILife.getInstance().getPlayController().updateUiByLanguage();
        }
    }
}
