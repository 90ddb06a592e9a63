/*
 * Keeps an IP-to-MAC cache filled from the ARP device list and answers MAC lookups for an IP. One
 * static instance owns a main-looper LBHandler, on which a runnable refreshes the cache and
 * reposts itself every 60 seconds. startTask creates the instance and starts that loop, stopTask
 * cancels it, and updateMacList forces an immediate refresh and restarts the interval. The refresh
 * itself runs through AsyncManager, so cache writes happen off the caller's thread. getArpMac
 * serves cached entries and, on a miss, reads /proc/net/arp directly.
 */
package com.hpplay.sdk.sink.util;

import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.bean.PraDeviceInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacTask {
    private static final String TAG = "MacTask";
    private static MacTask sMacTask;
    /**
     * 60,000 ms, one minute between refreshes.
     */
    private final int INTERVAL_TASK = 1000 * 60;

    LBHandler mHandler;
    private Runnable mTaskRunnable;
    /**
     * Written by the AsyncManager job and read by getArpMac; entries are added or overwritten but
     * never removed.
     */
    Map<String, String> mMacMap = new HashMap<>();

    private MacTask() {
        // The cast selects the Handler.Callback constructor over the ICallback one, which a bare
        // null would make ambiguous; with a null callback, messages are dropped and only posted
        // runnables do work.
        mHandler = new LBHandler(Looper.getMainLooper(), "MacTask", (android.os.Handler.Callback) null);
        mTaskRunnable = new Runnable() {
            @Override
            public void run() {
                getMacList();
                // Reposting this runnable forms the loop; removeCallbacks on the same runnable
                // ends it.
                mHandler.postDelayed(this, INTERVAL_TASK);
            }
        };
    }


    public static void startTask() {
        // Cancelling first stops a repeated startTask from running two refresh chains on the same
        // handler.
        stopTask();
        SinkLog.i(TAG, "startTask");
        if (sMacTask == null) {
            sMacTask = new MacTask();
        }
        sMacTask.startInnerTask();
    }

    public static void stopTask() {
        if (sMacTask != null) {
            SinkLog.i(TAG, "stopTask");
            sMacTask.stopInnerTask();
        }
    }

    public static void updateMacList() {
        if (sMacTask == null) {
            SinkLog.i(TAG, "updateMacList ignore, task already stopped");
            return;
        }
        sMacTask.updateInnerMacList();
    }

    /**
     * A cache hit returns at once; a miss costs a shell read, and its duration is logged.
     */
    public static String getArpMac(String ip) {
        if (sMacTask == null) {
            SinkLog.i(TAG, "getArpMac ignore, task already stopped");
            return "";
        }
        String mac = sMacTask.getMac(ip);
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        long start = System.currentTimeMillis();
        // Starts as the cache result, so when no ARP row matches, the return is null for an IP
        // that was never cached, not an empty string.
        String bssid = mac;
        InputStream arp = null;
        InputStreamReader ir = null;
        LineNumberReader input = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/net/arp ");
            arp = process.getInputStream();
            ir = new InputStreamReader(arp);
            input = new LineNumberReader(ir);
            String line;
            while ((line = input.readLine()) != null) {
                // Rows are split on runs of spaces, with column 0 holding the IP and column 3 the
                // hardware address; the header row fails the six colon-separated pairs pattern and
                // is skipped.
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    String address = splitted[3];
                    if (address.matches("..:..:..:..:..:..") && splitted[0].trim().equals(ip.trim())) {
                        SinkLog.i(TAG, "bssid=" + EncryptUtil.logEncode(address));
                        bssid = address;
                        break;
                    }
                }
            }
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            SinkLog.w(TAG, "arp exp:" + e.getClass().getSimpleName());
        } finally {
            try {
                if (arp != null) {
                    arp.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            try {
                if (ir != null) {
                    ir.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        long stop = System.currentTimeMillis();
        SinkLog.w(TAG, "arp cost " + (stop - start));
        return bssid;
    }

    private void startInnerTask() {
        mHandler.post(mTaskRunnable);
    }

    /**
     * Cancels the pending run so the next periodic refresh comes a full interval after this one;
     * because getMacList is asynchronous, the cache may not be updated when this returns.
     */
    public void updateInnerMacList() {
        mHandler.removeCallbacks(mTaskRunnable);
        getMacList();
        mHandler.postDelayed(mTaskRunnable, INTERVAL_TASK);
    }

    private void stopInnerTask() {
        mHandler.removeCallbacks(mTaskRunnable);
    }


    /**
     * Only schedules work: the ARP list is fetched on AsyncManager's thread and merged into
     * mMacMap, and a null or empty list leaves the cache unchanged.
     */
    final void getMacList() {
        AsyncManager.getInstance().exeRunnable("macTsk", new Runnable() {
            @Override
            public void run() {
                List<PraDeviceInfo> deviceInfos = DeviceUtils.getArpDeviceList();
                if (deviceInfos != null && deviceInfos.size() > 0) {
                    for (PraDeviceInfo item : deviceInfos) {
                        mMacMap.put(item.ip, item.mac);
                    }
                }
            }
        }, null);
    }

    private String getMac(String ip) {
        return mMacMap.get(ip);
    }

    /**
     * Drops the instance; until startTask runs again, updateMacList and getArpMac log and return
     * early, and getArpMac returns an empty string.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
        sMacTask = null;
    }
}
