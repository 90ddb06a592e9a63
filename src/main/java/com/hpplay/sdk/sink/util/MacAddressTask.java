/*
 * Keeps an IP-to-MAC cache built from the device's ARP table. start posts MacRefreshTask on the
 * handler; each run starts MacTableLoadTask on an AsyncManager thread to fill ipToMac and reposts
 * itself a minute later. On a cache miss, getArpMac parses /proc/net/arp itself without storing
 * the result. stop only removes pending refreshes and keeps the instance, while release drops the
 * instance without removing them.
 */
package com.hpplay.sdk.sink.util;

import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class MacAddressTask {
    private static final String TAG = "MacTask";
    private static MacAddressTask instance;
    /**
     * Delay used by restartRefresh; MacRefreshTask repeats with its own literal 60000 ms, so
     * change both together.
     */
    private final int scanIntervalMs = 60 * 1000;

    /**
     * MacTableLoadTask only adds or overwrites entries here; no code removes them.
     */
    Map<String, String> ipToMac = new HashMap<>();
    private Runnable refreshTask;
    LBHandler handler;
    private MacAddressTask() {
        handler = new LBHandler(Looper.getMainLooper(), TAG, (android.os.Handler.Callback) null);
        refreshTask = new MacRefreshTask(this);
    }


    /**
     * Calling stop first removes any pending refresh, so repeated start calls do not stack
     * periodic loops. An existing instance is reused, and the first refresh is posted without
     * delay.
     */
    public static void start() {
        stop();
        SinkLog.i(TAG, "startTask");
        if (instance == null) {
            instance = new MacAddressTask();
        }
        instance.postRefresh();
    }


    public static void stop() {
        if (instance != null) {
            SinkLog.i(TAG, "stopTask");
            instance.cancelRefresh();
        }
    }

    /**
     * Forces an immediate reload and restarts the one-minute cycle; it does nothing after release
     * or before the first start.
     */
    public static void updateMacList() {
        if (instance == null) {
            SinkLog.i(TAG, "updateMacList ignore, task already stopped");
        } else {
            instance.restartRefresh();
        }
    }


    /**
     * Checks the cache first and reads /proc/net/arp directly only on a miss; returns "" when
     * stopped or not found.
     */
    public static String getArpMac(String ip) {
        String mac = "";
        if (instance == null) {
            SinkLog.i(TAG, "getArpMac ignore, task already stopped");
            return mac;
        }
        mac = instance.lookupMac(ip);
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        mac = "";
        //缓存没找到
        InputStream ins = null;
        InputStreamReader inputStreamReader = null;
        LineNumberReader lineNumberReader = null;
        long t1 = System.currentTimeMillis();
        try {
            Process process = Runtime.getRuntime().exec("cat /proc/net/arp ");
            ins = process.getInputStream();
            inputStreamReader = new InputStreamReader(ins);
            lineNumberReader = new LineNumberReader(inputStreamReader);
            String str;

            while ((str = lineNumberReader.readLine()) != null) {


                // Fields are split on runs of spaces, with field 0 as the IP and field 3 as the
                // hardware address. The header line splits into IP, address, HW, type, and "type"
                // fails the MAC pattern, so that line is skipped.
                String[] ss = str.split(" +");

                if (ss == null || ss.length < 4) {
                    continue;
                }
                String mac1 = ss[3];


                // Each dot matches any character, so this only checks for six colon-separated
                // two-character groups.
                if (mac1.matches("..:..:..:..:..:..")) {
                    String ip1 = ss[0];
                    if (ip1.trim().equals(ip.trim())) {
                        SinkLog.i(TAG, "bssid=" + EncryptUtil.logEncode(mac1));
                        mac = mac1;
                        break;
                    }
                }
            }
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            SinkLog.w(TAG, "arp exp:" + e.getClass().getSimpleName());
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        SinkLog.w(TAG, "arp cost " + (System.currentTimeMillis() - t1));

        return mac;
    }

    private void postRefresh() {
        handler.post(refreshTask);
    }

    public void restartRefresh() {
        handler.removeCallbacks(refreshTask);
        refreshMacTable();
        handler.postDelayed(refreshTask, scanIntervalMs);
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * 刷新ip-mac映射
     */
    final void refreshMacTable() {
        // Each call starts a separate background load, so overlapping loads all write into
        // ipToMac.
        MacTableLoadTask loadTask = new MacTableLoadTask(this);
        AsyncManager.getInstance().exeRunnable("macTsk", loadTask, null);
    }

    private String lookupMac(String ip) {
        return ipToMac.get(ip);
    }

    public static void release() {
        SinkLog.i(TAG, "release");
        instance = null;
    }

}
