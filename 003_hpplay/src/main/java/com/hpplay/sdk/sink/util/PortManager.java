/*
 * Loads the server port list from PreferenceStore when the lazily created singleton is built, then
 * splits it into a head of base ports and a tail of extra ports. loadPorts rereads the stored
 * list, and both getters copy from whatever array it last loaded.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 端口管理器
 */
public class PortManager {

    /**
     * 基础端口数量
     */
    private final int basePortCount = 10;

    private int[] ports = null;

    private static PortManager instance;

    private final String tag = "PortManager";

    public static synchronized PortManager getInstance() {
        if (instance == null) {
            instance = new PortManager();
        }
        return instance;
    }

    private PortManager() {
        loadPorts();
    }

    public void loadPorts() {
        ports = PreferenceStore.getServerPortsArray();
    }

    public int[] getBasePorts() {
        int[] basePorts = null;
        // Ports come back only when the list is longer than basePortCount. With 14 stored ports
        // this returns the first 10; with 10 or fewer, or no stored list, it returns null.
        if (ports != null && ports.length > basePortCount) {
            basePorts = new int[basePortCount];
            System.arraycopy(ports, 0, basePorts, 0, basePorts.length);
        }
        return basePorts;
    }

    public int[] getExtraPorts() {
        int[] extraPorts = null;
        // This uses the same length check as getBasePorts, so extra ports start at index 10. For
        // example, 14 stored ports give the 4 at indices 10 to 13, and exactly 10 give null rather
        // than an empty array.
        if (ports != null && ports.length > basePortCount) {
            extraPorts = new int[ports.length - basePortCount];
            System.arraycopy(ports, basePortCount, extraPorts, 0, extraPorts.length);
            SinkLog.i(tag, "getBasePorts length = " + extraPorts.length);
        }
        return extraPorts;
    }
}
