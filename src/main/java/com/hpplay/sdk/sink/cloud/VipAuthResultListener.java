/*
 * Handles VIP auth callbacks. A success refreshes the video patch ad UI and the USB trial count
 * from RightsManager, and a token refresh request asks AuthSdkManager to retry auth.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.auth.RightsManager;
import com.hpplay.sdk.sink.auth.VipAuthListener;
import com.hpplay.sdk.sink.enterprise.AuthData;
import com.hpplay.sdk.sink.enterprise.AuthInfo;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.VideoPatchADProcessor;
import com.hpplay.sdk.sink.business.usb.UsbRightsManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

class VipAuthResultListener implements VipAuthListener {

    final private AuthSdkManager authSdkManager;

    VipAuthResultListener(AuthSdkManager authSdkManager) {
        this.authSdkManager = authSdkManager;
    }

    @Override
    public void success(AuthData _authData) {
        SinkLog.i("AuthSDK", "setVipAuthListener success");
        // Work goes on only for a zero code with a non-empty authinfo list. The list only gates
        // the work; the features themselves are read from RightsManager.
        if (_authData.code != 0) {
            return;
        }
        List<AuthInfo> _list = _authData.authinfo;
        if (_list == null || _list.isEmpty()) {
            return;
        }
        if (RightsManager.getInstance().hasVipFeature("LEBO_MAD")) {
            VideoPatchADProcessor ad = ADProcessor.getInstance().getVideoPatchAD();
            if (ad != null) {
                ad.notifyRefreshVipAuthUI();
            }
        }
        // The USB trial count comes from that feature's limitTime, and it is set only when the
        // feature exists.
        AuthInfo _usb = RightsManager.getInstance().getFeature("LEBO_USBJX");
        if (_usb != null) {
            UsbRightsManager.getInstance().setTrialCount(_usb.limitTime);
        }
    }

    @Override
    public void refreshToken() {
        SinkLog.i("AuthSDK", "setVipAuthListener refreshToken");
        authSdkManager.retryAuth();
    }
}
