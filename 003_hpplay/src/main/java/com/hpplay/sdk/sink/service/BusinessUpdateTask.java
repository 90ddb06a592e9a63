package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.business.UISession;

class BusinessUpdateTask implements Runnable {
    final LelinkCastImpl castImpl;

    BusinessUpdateTask(LelinkCastImpl impl) {
        castImpl = impl;
    }

    @Override
    public void run() {
        if (UISession.getInstance().getPlayController() != null) {
            UISession.getInstance().getPlayController().update();
        }
    }
}
