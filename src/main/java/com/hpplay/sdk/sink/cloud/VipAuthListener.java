/*
 * Receives VIP auth results for AuthManager. A success with code 0 and non-empty authinfo calls
 * onAdEnd when LEBO_MAD is granted, and applies the LEBO_USBJX limitTime through BusinessRouter. A
 * token refresh request becomes AuthManager.onAuthRetry.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.business.ads.bridge.AdBridge;
import com.hpplay.sdk.sink.business.ads.bridge.AdEndProcessor;
import com.hpplay.sdk.sink.business.router.BusinessRouter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.auth.RightsManager;
import com.hpplay.sdk.sink.auth.VipAuthCallback;
import com.hpplay.sdk.sink.auth2.AuthInfo;
import com.hpplay.sdk.sink.auth2.AuthResponse2;

class VipAuthListener implements VipAuthCallback {
    final AuthManager cloudAuth;

    VipAuthListener(AuthManager authManager) {
        this.cloudAuth = authManager;
    }

    @Override
    public void success(AuthResponse2 authResponse2) {
        SinkLog.i("AuthSDK", "setVipAuthListener success");
        // Any other code, or an empty authinfo, is only logged and changes nothing.
        if (authResponse2.code == 0 && authResponse2.authinfo != null && !authResponse2.authinfo.isEmpty()) {
            // The two feature checks run independently. A missing end processor skips the ad step
            // without affecting the limit step.
            if (RightsManager.getInstance().hasVipFeature("LEBO_MAD")) {
                AdEndProcessor adEndProcessor = AdBridge.getInstance().getEndProcessor();
                if (adEndProcessor != null) {
                    adEndProcessor.onAdEnd();
                }
            }
            AuthInfo authInfo = RightsManager.getInstance().findVipFeature("LEBO_USBJX");
            if (authInfo != null) {
                BusinessRouter.getInstance().applyLimitTime(authInfo.limitTime);
            }
        }
    }

    @Override
    public void refreshToken() {
        SinkLog.i("AuthSDK", "setVipAuthListener refreshToken");
        this.cloudAuth.onAuthRetry();
    }
}
