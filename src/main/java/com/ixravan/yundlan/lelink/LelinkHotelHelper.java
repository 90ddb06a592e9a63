/*
 * Hotel receiver that takes the authorisation number straight from the config listener, so the SN
 * must be set there before startServer runs. The constructor is package-private, so only code in
 * this package can create the helper.
 */
package com.ixravan.yundlan.lelink;

import android.content.Context;
import android.util.Log;

import com.ixravan.baseleink.ILelinkConfigListener;

/**
 * 酒店版：授权号是认证返回的设备SN
 */
public class LelinkHotelHelper extends AbstractLelinkHelper {

    private static final String TAG = "LelinkHotelHelper";

    LelinkHotelHelper(Context context, String appId, String appSecret, ILelinkConfigListener listener) {
        init(context, appId, appSecret, listener);
    }

    @Override
    protected String getDeviceSn(ILelinkConfigListener configListener) {
        // Without a listener an empty number is used, and the error is logged.
        if (configListener == null) {
            Log.e(TAG, "未设置sn");
            return "";
        }
        return configListener.getSn();
    }
}
