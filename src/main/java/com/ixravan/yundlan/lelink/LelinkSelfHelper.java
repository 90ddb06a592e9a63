/*
 * Supplies the cast SDK helper with a serial read once from DeviceUtil.getAID, and registers a
 * rights listener when the SDK hands over its LelinkCast instance for setup.
 */
package com.ixravan.yundlan.lelink;

import android.content.Context;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.api.IRightsListener;
import com.hpplay.sdk.sink.api.LelinkCast;
import com.ixravan.baseleink.ILelinkConfigListener;

public class LelinkSelfHelper extends AbstractLelinkHelper {

    private final String TAG = "LelinkSelfHelper";

    private String mTsn;

    private LelinkSelfHelper() {
    }

    /**
     * mTsn is assigned before init, so getDeviceSn already has a value if it is asked for during
     * initialisation.
     */
    LelinkSelfHelper(Context context, String appId, String appSecret, ILelinkConfigListener listener) {
        mTsn = DeviceUtil.getAID(context);
        init(context, appId, appSecret, listener);
    }

    @Override
    protected void onLelinkSetting(LelinkCast lelinkCast) {
        //设置授权回调
        if (null != lelinkCast){
            // The listener is registered only when a cast instance is supplied; a null instance
            // leaves nothing registered.
            lelinkCast.setOption(65689, mIRightsListener);
        }
    }

    private IRightsListener mIRightsListener = new IRightsListener() {
        @Override
        public void onRightsCallback(String result) {

        }
    };

    @Override
    protected String getDeviceSn(ILelinkConfigListener configListener) {
        // Ignores the config listener and always returns the value captured in the constructor.
        return mTsn;
    }
}
