/*
 * Keeps a bounded, time-limited set of client IPs whose broadcast entries on the protocol bridge
 * are removed when they are evicted or age out. recordIp adds or refreshes an IP with the current
 * time. When the map already holds maxDevices entries, it evicts the one with the earliest time,
 * and it starts a one-minute cleanup timer if none is running. The timer task calls
 * cleanExpiredIps, which removes lapsed entries from both the map and the bridge and stops the
 * timer once the map is empty.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.bean.JoinTime;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.util.SinkLog;

import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class DirectionPublishManager {

    private static final String TAG = "DirectionPublishManager";

    private static volatile DirectionPublishManager instance;

    /**
     * 有效时间（小时）
     */
    private long expireHours = 8;
    /**
     * 最大记录的设备数
     */
    private int maxDevices = 5;

    /**
     * Keyed by IP; each JoinTime holds the last join time and its validity duration in
     * milliseconds, and the map is package-visible so the cleanup task can log its size.
     */
    ConcurrentHashMap<String, JoinTime> joinTimes = new ConcurrentHashMap<>();

    private String oldestIp;
    private Timer cleanupTimer = null;

    private DirectionPublishManager() {

    }

    public void setMaxDevices(int maxDevices) {
        this.maxDevices = maxDevices;
    }

    public void setExpireHours(long expireHours) {
        this.expireHours = expireHours;
    }

    public static DirectionPublishManager getInstance() {
        if (instance == null) {
            synchronized (DirectionPublishManager.class) {
                if (instance == null) {
                    instance = new DirectionPublishManager();
                }
            }
        }
        return instance;
    }

    /**
     * 记录IP及加入时间
     */
    public void recordIp(String ip) {
        Bridge bridge = BridgeContext.getInstance().bridge;
        long nowTime = System.currentTimeMillis();
        if (!joinTimes.containsKey(ip)) {
            // With the map full, the entry with the smallest join time is found by starting from a
            // probe set to now and keeping any earlier time.
            if (joinTimes.size() == maxDevices) {
                Set<String> set = joinTimes.keySet();
                JoinTime min = new JoinTime(nowTime, 0);
                for (String key : set) {
                    JoinTime jt = joinTimes.get(key);
                    long startTime = jt.getCurrentTime();
                    if (startTime < min.getCurrentTime()) {
                        min = jt;
                        oldestIp = key;
                    }
                }
                // The broadcast IP is removed and the evicted key is dropped from joinTimes.
                bridge.removeBroadcastIp(oldestIp);
                if (oldestIp != null) {
                    joinTimes.remove(oldestIp);
                }
            }
            // The duration is fixed at first join; with the default 8 hours it is 8*60*60*1000 =
            // 28,800,000 ms.
            JoinTime jt = new JoinTime(nowTime, expireHours * 60 * 60 * 1000);
            joinTimes.put(ip, jt);
        } else {
            JoinTime jt = joinTimes.get(ip);
            // A known IP only gets its time refreshed, so a later setExpireHours does not change
            // its duration.
            jt.setCurrentTime(nowTime);
            joinTimes.put(ip, jt);
        }

        if (cleanupTimer == null) {
            startCleanupTimer();
        }
    }

    private void startCleanupTimer() {
        if (cleanupTimer == null) {
            cleanupTimer = new Timer();
            // First run has no delay, then one run every 60,000 ms.
            cleanupTimer.schedule(new DirectionPublishCleanupTask(this), 0, 60 * 1000);
        }
    }

    final void cleanExpiredIps() {
        for (String key : joinTimes.keySet()) {
            JoinTime jt = joinTimes.get(key);
            // An entry lapses when join time plus duration is before now; one joined at T with 8
            // hours lapses after T + 28,800,000 ms.
            if (jt.getCurrentTime() + jt.getDuration() < System.currentTimeMillis()) {
                BridgeContext.getInstance().bridge.removeBroadcastIp(key);
                joinTimes.remove(key);
            }
        }
        // Nulling the field after cancel lets the next recordIp create a fresh Timer, since a
        // cancelled Timer cannot schedule again.
        if (joinTimes.size() == 0) {
            cleanupTimer.cancel();
            cleanupTimer = null;
        }
    }

    /**
     * Removes only the map entry, without calling removeBroadcastIp and without touching the
     * timer.
     */
    public void removeIp(String deviceIp) {
        SinkLog.i(TAG, "delIp:" + deviceIp);
        joinTimes.remove(deviceIp);
    }

    public void clear() {
        joinTimes.clear();
    }
}
