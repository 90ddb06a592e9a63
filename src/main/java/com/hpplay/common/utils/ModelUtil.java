package com.hpplay.common.utils;

import android.os.Build;
import android.text.TextUtils;

public class ModelUtil {

    /** The device model; some boxes leave Build.MODEL empty and give it in ro.product.model. */
    public static String getMode() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = DeviceUtil.getProperty("ro.product.model");
        }
        return model == null ? "" : model.trim();
    }
}
