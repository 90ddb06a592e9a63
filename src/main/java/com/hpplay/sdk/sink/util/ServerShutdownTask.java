/*
 * Runnable that has CreateUtils notify the regular QR code and then the mini-program QR code. It
 * then asks the ServerBusiness to create a PIN code, skipping that step when the business is null.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;

import com.hpplay.sdk.sink.service.ServerBusiness;

final class ServerShutdownTask implements Runnable {

    final Context appContext;
    final ServerBusiness serverBusiness;

    ServerShutdownTask(Context context, ServerBusiness business) {
        this.appContext = context;
        this.serverBusiness = business;
    }

    @Override
    public void run() {
        CreateUtils.notifyQRReady(appContext);
        CreateUtils.notifyMiniProgramQRReady(appContext);
        if (serverBusiness != null) {
            serverBusiness.createPinCode();
        }
    }
}
