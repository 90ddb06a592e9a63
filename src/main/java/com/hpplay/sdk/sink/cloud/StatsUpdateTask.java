/*
 * Takes one quality sample for the owning collector: CPU rates, used and free memory and gateway
 * round-trip time are written into the owner, then a record built from them is queued under the
 * write lock.
 */
package com.hpplay.sdk.sink.cloud;

import org.json.JSONObject;

class StatsUpdateTask implements Runnable {
    final QualityCollector owner;

    StatsUpdateTask(QualityCollector owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Index 0 holds the app's CPU rate and index 1 the system's.
        int[] cpuRates = owner.helper.getCpuRates();
        owner.appCpuRate = cpuRates[0];
        owner.osCpuRate = cpuRates[1];
        owner.setUsedMemory((double) owner.getAppMemoryPss());
        owner.freeMemory = MemoryInfo.getMemAvailable();
        owner.gatewayRtt = owner.pingGateway();
        JSONObject data = owner.buildRecord();
        // A null record is skipped, but the lag counter below is still reset.
        if (data != null) {
            owner.dataLock.writeLock().lock();
            owner.pendingRecords.put(data);
            owner.dataLock.writeLock().unlock();
        }
        // The counter restarts from 0 after every sample.
        owner.videoLagTimes = 0L;
    }
}
