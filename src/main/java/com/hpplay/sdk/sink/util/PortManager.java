/*
 * Holds the server port list from PreferenceStore and splits it. The first JAVA_PORT_SIZE (10)
 * entries are the ports started by the Java layer, and the rest go to the lower layer. mPorts
 * holds the array obtained at the last updatePorts call, so that method must run again after the
 * stored list changes.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PortManager {

    private static PortManager sInstance;

    /**
     * Number of leading entries reserved for the Java layer.
     */
    private final int JAVA_PORT_SIZE = 10;
    private final String TAG = "PortManager";
    private int[] mPorts = null;

    private PortManager() {
        updatePorts();
    }

    public static synchronized PortManager getInstance() {
        if (sInstance == null) {
            sInstance = new PortManager();
        }
        return sInstance;
    }

    public void updatePorts() {
        mPorts = PreferenceStore.getServerPortArray();
    }

    /**
     * @return 获取java层需要启动的端口
     */
    public int[] getJavaPorts() {
        int[] src = mPorts;
        int length = JAVA_PORT_SIZE;
        // Both getters need strictly more than 10 ports; with 10 or fewer, or no array, each
        // returns null. With 14 ports this returns indexes 0–9.
        if (src != null && src.length > length) {
            int[] ret = new int[length];
            System.arraycopy(src, 0, ret, 0, ret.length);
            return ret;
        }
        return null;
    }


    /**
     * @return 获取底层需要启动的端口
     */
    public int[] getBasePorts() {
        int[] src = mPorts;
        int length = JAVA_PORT_SIZE;
        if (src != null && src.length > length) {
            // With 14 ports this copies indexes 10–13 into a 4-element array.
            int[] ret = new int[src.length - length];
            System.arraycopy(src, length, ret, 0, ret.length);
            SinkLog.i(TAG, "getBasePorts length = " + ret.length);
            return ret;
        }
        return null;
    }

}
