/*
 * Controller that reports load, start and an end of 0 seconds at once in showAD, so the dispatcher
 * moves past this ad without anything being drawn; skipping is never allowed.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;

public class NoPlayADController extends BaseADController {


    public NoPlayADController(Context context) {
        super(context);
    }

    @Override
    public int getADType() {
        return mEffectiveBean.adType;
    }

    @Override
    public void showAD() {
        if (mADCallback != null) {
            mADCallback.onADLoad(this);
            mADCallback.onADStart(this);
            mADCallback.onADEnd(this, 0);
        }
    }

    @Override
    public boolean canSkipAD() {
        return false;
    }


}
