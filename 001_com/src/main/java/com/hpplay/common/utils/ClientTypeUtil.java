package com.hpplay.common.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * The kind of device the receiver runs on, as reported to the cloud: "tv" for a television or
 * set-top box, "pad" for a large screen with touch, "phone" otherwise.
 */
public class ClientTypeUtil {
    public static final String TYPE_TV = "tv";
    public static final String TYPE_PAD = "pad";
    public static final String TYPE_PHONE = "phone";

    public static String getClientType(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return TYPE_TV;
        }
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            return TYPE_TV;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? TYPE_PAD : TYPE_PHONE;
    }
}
