/*
 * Controller that displays nothing: showAD is inherited as a no-op, so no callback fires, skipping
 * is never allowed, and the type comes from the bean when one is set.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class EmptyADController extends BaseADController {
    private final String TAG = "EmptyADController";

    public EmptyADController(Context context) {
        super(context);
    }

    @Override
    public int getADType() {
        if (mEffectiveBean != null) {
            return mEffectiveBean.adType;
        } else {
            SinkLog.w(TAG, "getADType null EffectiveBean, never should be here");
            return -1;
        }
    }

    @Override
    public boolean canSkipAD() {
        return false;
    }
}
