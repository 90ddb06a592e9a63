/*
 * Tracks remote IPs in a concurrent map keyed by IP, each holding its last join time and a
 * lifetime in milliseconds. The map is capped at maxCount by evicting the entry with the earliest
 * join time. A one-minute timer sweep drops entries whose lifetime has passed, both from the map
 * and from the bridge's broadcast list. addIp records or refreshes an IP and starts the timer
 * lazily. removeExpired cancels the timer once the map is empty, so the next addIp starts a new
 * one. The single instance is created with double-checked locking.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.bean.JoinTime;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.util.SinkLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class DirectionPublishManager {
    private static final String TAG = "DirectionPublishManager";
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile DirectionPublishManager instance;
    /**
     * ConcurrentHashMap lets the timer thread remove entries while callers add, and lets
     * removeExpired remove during keySet iteration without a ConcurrentModificationException.
     */
    ConcurrentHashMap<String, JoinTime> joinTimes = new ConcurrentHashMap<>();
    private String oldestIp;
    private Timer timer = null;
    private int maxCount = 5;
    /**
     * Read only in createJoin, so a change affects entries created afterwards; refreshed entries
     * keep the duration they were created with.
     */
    private long durationHours = 8;

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setDurationHours(long durationHours) {
        this.durationHours = durationHours;
    }

    private DirectionPublishManager() {

    }

    public static DirectionPublishManager getInstance() {
        if (null == instance) {
            synchronized (DirectionPublishManager.class) {
                if (null == instance) {
                    instance = new DirectionPublishManager();
                }
            }
        }
        return instance;
    }

    /**
     * A new IP gets a fresh JoinTime after any eviction; a known IP only has its time reset.
     * Either way the cleanup timer is ensured.
     */
    public void addIp(String ip) {
        Bridge bridge = ProtocolManager.getInstance().bridge;
        long currentTime = System.currentTimeMillis();
        if (!joinTimes.containsKey(ip)) {
            // Lowering maxCount below the current size still evicts one entry per new join.
            if (joinTimes.size() >= maxCount) {
                // The scan starts at now, so any earlier entry wins: with entries at 100, 50 and
                // 80 and now 200, the entry at 50 becomes oldestIp.
                long startJoinTime = currentTime;
                for (String key : joinTimes.keySet()) {
                    JoinTime joinTime = joinTimes.get(key);
                    long itemTime = joinTime.getCurrentTime();
                    if (itemTime < startJoinTime) {
                        startJoinTime = itemTime;
                        oldestIp = key;
                    }
                }
                // The evicted IP is removed from the bridge and from joinTimes.
                bridge.removeBroadcastIp(oldestIp);
                if (oldestIp != null) {
                    joinTimes.remove(oldestIp);
                }
            }
            // The duration is fixed here from durationHours; 8 hours gives 28,800,000 ms.
            joinTimes.put(ip, createJoin(currentTime));
        } else {
            // Refreshing resets only the time, not the duration, and re-puts the same object.
            JoinTime joinTime = joinTimes.get(ip);
            joinTime.setCurrentTime(currentTime);
            joinTimes.put(ip, joinTime);
        }
        // Called on every add, but it creates the timer only when none exists.
        scheduleCleanup();
    }

    private void scheduleCleanup() {
        if (timer == null) {
            // First sweep runs immediately (delay 0), then every 60,000 ms on the Timer's own
            // thread.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    removeExpired();
                }
            }, 0, 1 * 60 * 1000);
        }
    }

    /**
     * Runs on the timer thread: an entry joined at time 0 with 8 hours expires once now passes
     * 28,800,000 ms, so it is dropped at the first sweep after that.
     */
    final void removeExpired() {
        for (String ip : joinTimes.keySet()) {
            JoinTime joinTimeItem = joinTimes.get(ip);
            boolean isExpire = joinTimeItem.getCurrentTime() + joinTimeItem.getDuration() < System.currentTimeMillis();
            if (isExpire) {
                ProtocolManager.getInstance().bridge.removeBroadcastIp(ip);
                joinTimes.remove(ip);
            }
        }
        // Stops sweeping once nothing is tracked; the timer is recreated by the next addIp.
        if (joinTimes.size() == 0) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Removes only the map entry and does not call the bridge.
     */
    public void removeIp(String ip) {
        SinkLog.i(TAG, "delIp:" + ip);
        joinTimes.remove(ip);
    }

    /**
     * The timer is left running here and stops at its next sweep, when it finds the map empty.
     */
    public void clearAll() {
        joinTimes.clear();
    }

    private JoinTime createJoin(long when) {
        // Hours to milliseconds: hours × 60 × 60 × 1000.
        return new JoinTime(when, durationHours * 60 * 60 * 1000);
    }
}
