/*
 * Ad controller that adds no views; it only reports the bean's ad type and never claims full
 * screen.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class EmptyADController extends BaseADController {
    private final String tag = "EmptyADController";

    public EmptyADController(Context context) {
        super(context);
    }

    @Override
    public int getADType() {
        // Without a bean the type is -1 rather than a null dereference.
        if (effectiveBean == null) {
            SinkLog.w(tag, "getADType null EffectiveBean, never should be here");
            return -1;
        }
        return effectiveBean.adType;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
