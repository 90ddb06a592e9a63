/*
 * Keeps the cloud-supplied function list and watermark list in one process-wide cache and looks
 * entries up by identifier. Each lookup reads the cached bean first. If that is null, it parses
 * the JSON stored by PreferenceStore on the spot without saving the result, so repeated misses
 * parse again each time. load() fills the cache and clearInstance() drops it. A lookup that finds
 * no list, an empty list or no match returns null.
 */
package com.hpplay.sdk.sink.store;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ConfigCache {

    private static final String TAG = "Function";
    private static ConfigCache instance;
    /**
     * Set by load(); null until then, or when the stored JSON can't be parsed.
     */
    public FunctionListBean functionListBean;
    public WaterMarkBean waterMarkBean;

    private ConfigCache() {
    }

    public static ConfigCache getInstance() {
        synchronized (ConfigCache.class) {
            synchronized (ConfigCache.class) {
                if (instance == null) {
                    instance = new ConfigCache();
                }
                return instance;
            }
        }
    }

    /**
     * Reloads both lists from the JSON the cloud last stored, so later lookups see current
     * settings; an entry that can't be parsed becomes null and lookups fall back to the store again.
     */
    public static void load() {
        ConfigCache cache = getInstance();
        cache.functionListBean = JsonWrapper.fromJson(PreferenceStore.getDeviceFunclistInfo(), FunctionListBean.class);
        cache.waterMarkBean = JsonWrapper.fromJson(PreferenceStore.getAutoWaterMarkInfo(), WaterMarkBean.class);
    }

    /**
     * Returns the first entry whose functionId equals funName ignoring case, so
     * "feature_usbmirror" finds an entry with id "FEATURE_USBMIRROR"; entries with an empty id are
     * skipped.
     */
    public static FunctionListBean.FunctionDataEntity.FuncInfo getFunctionInfo(String funName) {
        FunctionListBean bean = getInstance().functionListBean;
        if (bean == null) {
            String str = PreferenceStore.getDeviceFunclistInfo();
            bean = JsonWrapper.fromJson(str, FunctionListBean.class);
        }
        if (bean == null || bean.data == null || bean.data.funcList == null || bean.data.funcList.isEmpty()) {
            SinkLog.i(TAG, "getFunctionListBean ignore");
            return null;
        }
        for (FunctionListBean.FunctionDataEntity.FuncInfo info : bean.data.funcList) {
            SinkLog.i(TAG, "getFunctionListBean " + info.functionId);
            if (!TextUtils.isEmpty(info.functionId) && info.functionId.equalsIgnoreCase(funName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Never returns null: with no matching entry it returns a new FuncInfo built by its
     * no-argument constructor, so callers can read isavailable without a null check.
     */
    public static FunctionListBean.FunctionDataEntity.FuncInfo getUsbMirrorInfo() {
        FunctionListBean.FunctionDataEntity.FuncInfo bean = getFunctionInfo("FEATURE_USBMIRROR");
        if (bean == null) {
            bean = new FunctionListBean.FunctionDataEntity.FuncInfo();
        }
        SinkLog.i(TAG, "getUsbMirrorBean isavailable: " + bean.isavailable);
        return bean;
    }

    /**
     * Unlike getUsbMirrorInfo, this returns null when no entry matches, so callers must check.
     */
    public static FunctionListBean.FunctionDataEntity.FuncInfo getDingMirrorInfo() {
        FunctionListBean.FunctionDataEntity.FuncInfo bean = getFunctionInfo("FEATURE_DINGMIRROR");
        if (bean != null) {
            SinkLog.i(TAG, "getDindMirrorBean isavailable: " + bean.isavailable);
        }
        return bean;
    }

    /**
     * Chooses a mark number from the cast kind, then returns the first watermark entry whose
     * markNumber matches it ignoring case.
     */
    public static WaterMarkBean.DataEntity.MarkBean getWaterMarkBean(int pushType, int type) {
        WaterMarkBean bean = getInstance().waterMarkBean;
        if (bean == null) {
            String str = PreferenceStore.getAutoWaterMarkInfo();
            bean = JsonWrapper.fromJson(str, WaterMarkBean.class);
        }
        if (bean == null || bean.data == null || bean.data.makes == null || bean.data.makes.isEmpty()) {
            SinkLog.i(TAG, "getWaterMarkBean ignore");
            return null;
        }

        // pushType 2 always selects the mirror mark and ignores type. Otherwise type picks the
        // picture mark (103), the music mark (101), or the video mark for any other value:
        // pushType 1 with type 102 looks up "LBSY_TVSDK_VIDEO".
        String markNumber = null;
        if (pushType == 2) {
            markNumber = "LBSY_TVSDK_MIRROR";
        } else {
            switch (type) {
                case 103: //图片投屏
                    markNumber = "LBSY_TVSDK_PIC";
                    break;
                case 101: //音乐投屏
                    markNumber = "LBSY_TVSDK_MUSIC";
                    break;
                default:
                    markNumber = "LBSY_TVSDK_VIDEO";
                    break;

            }
        }
        for (WaterMarkBean.DataEntity.MarkBean markBean : bean.data.makes) {
            if (!TextUtils.isEmpty(markBean.markNumber) && markBean.markNumber.equalsIgnoreCase(markNumber)) {
                SinkLog.i(TAG, "getWaterMarkBean " + markNumber);
                return markBean;
            }
        }
        return null;
    }

    /**
     * Same fallback and empty-list rules as getWaterMarkBean, but the mark number is fixed.
     */
    public static WaterMarkBean.DataEntity.MarkBean getLoadingWaterMarkBean() {
        WaterMarkBean bean = getInstance().waterMarkBean;
        if (bean == null) {
            String str = PreferenceStore.getAutoWaterMarkInfo();
            bean = JsonWrapper.fromJson(str, WaterMarkBean.class);
        }
        if (bean == null || bean.data == null || bean.data.makes == null || bean.data.makes.isEmpty()) {
            SinkLog.i(TAG, "getLoadingWaterMarkBean ignore");
            return null;
        }
        for (WaterMarkBean.DataEntity.MarkBean markBean : bean.data.makes) {
            if (!TextUtils.isEmpty(markBean.markNumber) && markBean.markNumber.equalsIgnoreCase("LBSY_TVSDK_LOADING")) {
                SinkLog.i(TAG, "getLoadingWaterMarkBean " + markBean);
                return markBean;
            }
        }
        return null;
    }

    /**
     * The next getInstance() builds an empty cache, and lookups read from the store until load()
     * runs again.
     */
    public static void clearInstance() {
        instance = null;
    }

}
