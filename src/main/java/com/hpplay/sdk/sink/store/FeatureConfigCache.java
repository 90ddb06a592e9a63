/*
 * Holds the cloud-delivered function list and watermark config in a lazily created singleton and
 * looks up single entries in them. Each lookup uses the in-memory bean when it is set, and
 * otherwise parses the JSON saved in PreferenceStore. The parsed result is not stored back, so it
 * is parsed again on each call until the field is assigned. reset drops the singleton, so the next
 * getInstance starts with both fields null.
 */
package com.hpplay.sdk.sink.store;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class FeatureConfigCache {
    private static final String TAG = "Function";
    private static FeatureConfigCache instance = null;
    public WaterMarkBean waterMark;
    public FunctionListBean functionList;

    /**
     * Locked on the class, so concurrent first calls create a single instance.
     */
    public static synchronized FeatureConfigCache getInstance() {
        synchronized (FeatureConfigCache.class) {
            if (instance == null) {
                instance = new FeatureConfigCache();
            }
        }
        return instance;
    }

    private FeatureConfigCache() {
    }

    /**
     * Returns the first entry whose functionId equals the argument ignoring case. Returns null
     * when no list can be had, when the list is empty, or when nothing matches. A null functionId
     * never matches, because equalsIgnoreCase returns false for null.
     */
    public static FunctionListBean.FunctionDataEntity.FuncInfo getFunctionInfo(String functionId) {
        FunctionListBean bean = getInstance().functionList;
        if (bean == null) {
            bean = JsonWrapper.fromJson(PreferenceStore.getDeviceFunclistInfo(), FunctionListBean.class);
        }
        if (bean == null || bean.data == null || bean.data.funcList == null || bean.data.funcList.isEmpty()) {
            SinkLog.i(TAG, "getFunctionListBean ignore");
            return null;
        }
        for (FunctionListBean.FunctionDataEntity.FuncInfo item : bean.data.funcList) {
            SinkLog.i(TAG, "getFunctionListBean " + item.functionId);
            if (!TextUtils.isEmpty(item.functionId) && item.functionId.equalsIgnoreCase(functionId)) {
                return item;
            }
        }
        return null;
    }


    /**
     * Never returns null: with no matching entry a new FuncInfo with default field values is
     * returned, so callers can read isavailable directly.
     */
    public static FunctionListBean.FunctionDataEntity.FuncInfo getUsbMirrorBean() {
        FunctionListBean.FunctionDataEntity.FuncInfo bean = getFunctionInfo("FEATURE_USBMIRROR");
        if (bean == null) {
            bean = new FunctionListBean.FunctionDataEntity.FuncInfo();
        }
        SinkLog.i(TAG, "getUsbMirrorBean isavailable: " + bean.isavailable);
        return bean;
    }

    /**
     * Unlike getUsbMirrorBean, returns null when no entry matches, so callers must check for null.
     */
    public static FunctionListBean.FunctionDataEntity.FuncInfo getDingMirrorBean() {
        FunctionListBean.FunctionDataEntity.FuncInfo bean = getFunctionInfo("FEATURE_DINGMIRROR");
        if (bean != null) {
            SinkLog.i(TAG, "getDindMirrorBean isavailable: " + bean.isavailable);
        }
        return bean;
    }

    /**
     * Picks a mark name from the cast and media type and returns the first mark whose markNumber
     * equals it ignoring case, or null. Example: castType 1 with mediaType 103 gives
     * LBSY_TVSDK_PIC, and any media type other than 101 or 103 gives LBSY_TVSDK_VIDEO.
     */
    public static WaterMarkBean.DataEntity.MarkBean getWaterMarkBean(int castType, int mediaType) {
        WaterMarkBean bean = getInstance().waterMark;
        if (bean == null) {
            bean = JsonWrapper.fromJson(PreferenceStore.getAutoWaterMarkInfo(), WaterMarkBean.class);
        }
        if (bean == null || bean.data == null || bean.data.makes == null || bean.data.makes.isEmpty()) {
            SinkLog.i(TAG, "getWaterMarkBean ignore");
            return null;
        }
        String markNumber;
        // cast type 2 is mirroring; otherwise the media type picks the mark
        if (castType == 2) {
            markNumber = "LBSY_TVSDK_MIRROR";
        } else {
            switch (mediaType) {
                case 101:
                    markNumber = "LBSY_TVSDK_MUSIC";
                    break;
                case 103:
                    markNumber = "LBSY_TVSDK_PIC";
                    break;
                default:
                    markNumber = "LBSY_TVSDK_VIDEO";
                    break;
            }
        }

        for (WaterMarkBean.DataEntity.MarkBean item : bean.data.makes) {
            if (!TextUtils.isEmpty(item.markNumber) && item.markNumber.equalsIgnoreCase(markNumber)) {
                SinkLog.i(TAG, "getWaterMarkBean " + markNumber);
                return item;
            }
        }
        return null;
    }

    /**
     * Not synchronized; code still holding the old instance keeps reading its fields.
     */
    public static void reset() {
        instance = null;
    }
}
