/*
 * Creates a casting helper and hands it a config listener that reads the device IP, serial number
 * and projection mode from MyApp. The app type picks which helper class and which credential pair
 * are used.
 */
package com.ixravan.yundlan.lelink;

import android.content.Context;
import android.util.Log;

import com.ixravan.baseleink.ILelinkConfigListener;
import com.ixravan.baseleink.ILelinkHelper;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.constant.ConstantValue;

public class LelinkUtils {
    private static final String TAG = "LelinkUtils";

    public static ILelinkHelper getInstance(Context context, int appType) {
        // Each getter queries MyApp when it is called, so values that change after the helper is
        // built are still picked up.
        ILelinkConfigListener configListener = new ILelinkConfigListener() {
            @Override
            public String getIp() {
                String loIp = MyApp.getDeviceIP();
                // Logs at error level every time the IP is requested.
                Log.e(TAG, "投屏获取ip地址: " + loIp);
                return loIp;
            }

            @Override
            public String getSn() {
                return MyApp.getSn();
            }

            @Override
            public int getProjectionMode(){
                return MyApp.getProjectionMode();
            }
        };
        // 1 投屏到酒店应用，其余投屏到自有应用
        if (appType == 1) {
            return new LelinkHotelHelper(context, ConstantValue.APP_ID, ConstantValue.APP_SECRET, configListener);
        }
        // Any appType other than 1, including 0 or negative values, gets this helper with the
        // second credential pair.
        return new LelinkSelfHelper(context, ConstantValue.APP_ID2, ConstantValue.APP_SECRET2, configListener);
    }
}
